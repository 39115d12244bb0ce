/*
 * Lets the signed-in user join the app. It first loads the contact information for display. The
 * auth button then sends a join request keyed by igid, taken from the "app_trade" preferences or,
 * if absent, fetched from USER_INFO with the current account's uid and token, saved, and followed
 * by the join. Both network replies arrive at the String overload of onloadOrHistoryDataCallback,
 * which tells them apart by URL; the File overload handles the contact information. On a
 * successful join the account is marked authorized and stored, set again on the application, and a
 * fragment tag chosen by the FROM extra is cleared.
 */
package com.veldania.mobile_ticket.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.config.UrlConfig;
import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.TickerApplication;
import com.veldania.mobile_ticket.db.AccountTable;
import com.veldania.mobile_ticket.fragment.LoginFragment;
import com.veldania.model.Account;
import com.veldania.model.ContactUs;
import com.veldania.net.AQueryHelper;
import com.veldania.net.ILoadData;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.ui.help.NaviBarHelper;
import com.veldania.ui.help.ToastHelper;
import com.veldania.util.FileUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationActivity extends AbstractBaseActivity implements
		NaviBarHelper.OnTopNaviBarClickListener, View.OnClickListener, ILoadData {
	/**
	 * Last join request URL. The String callback compares against it and getIgidUrl to route each
	 * reply.
	 */
	private String addMemberUrl;
	private ProgressDialog progDialog;
	/** 授权按钮 */
	private Button auth;
	private TextView app_name, company_name;
	private ImageView app_logo;
	private TickerApplication app;
	private AQuery aquery;
	/**
	 * Preferences file that keeps the igid between runs.
	 */
	private SharedPreferences sp;
	private String getIgidUrl;

	/**
	 * LoginFragment.FROM extra (default 0). After a successful join, it selects which
	 * IndexActivity tag is cleared.
	 */
	private int from;

	public String getStrings(int id) {
		return getResources().getString(id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sp = getSharedPreferences("app_trade", MODE_PRIVATE);
		app = TickerApplication.getInstance();

		from = getIntent().getIntExtra(LoginFragment.FROM, 0);
		setContentView(R.layout.authorization_join);
		aquery = new AQuery(this);
		// loadOrHistoryData below puts the helper straight back into its loading state.
		loadingHelp.dismiss();
		navi.setTitle(R.string.authorization_join); // 设置结果页标题
		initView();
		loadOrHistoryData();
	}

	private void initView() {
		app_name = (TextView) findViewById(R.id.tv_app_name);
		company_name = (TextView) findViewById(R.id.tv_company_name);
		app_logo = (ImageView) findViewById(R.id.iv_company_logo);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		auth = (Button) findViewById(R.id.btn_auth);
		auth.setOnClickListener(this);
	}

	/**
	 * 通过uid获取igid
	 */
	public void loadIGIDData() {
		Account user = TickerApplication.getInstance().getCurrentAccount();
		Map<String, String> paramsMap = new HashMap<String, String>();
		// With no current account, no request is sent and the button press has no visible effect.
		if (user != null) {
			paramsMap.put("uids", user.uid);
			paramsMap.put("token", user.access_token);
			getIgidUrl = UrlConfig
					.buildUrl(
							UrlConfig.USER_INFO,
							paramsMap);
			// With String.class as the type, AQuery calls the named method on this object with the
			// URL, the body as a String, and the status.
			aquery.ajax(getIgidUrl, String.class, this,
					"onloadOrHistoryDataCallback", true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_auth:
			String igid = sp.getString(TickerApplication.IGID, "");
			// A stored igid skips the lookup and goes straight to the join request.
			if (!TextUtils.isEmpty(igid)) {
				loadAuthorizationData(igid);
			} else {
				loadIGIDData();
			}
			break;
		case R.id.btn_cancel:
			IndexActivity.setTag("IndexFragment", null);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onLeftClick(View v) {
		IndexActivity.setTag("IndexFragment", null);
		finish();
		// This class has already finished. The base call repeats finish and plays right_out.
		super.onLeftClick(v);
	}

	@Override
	public void onBackPressed() {
		IndexActivity.setTag("IndexFragment", null);
		finish();
		super.onBackPressed();
	}

	/**
	 * 显示进度条
	 */
	public void showProgressDialog(String msg) {
		// The dialog is cancelable, and the reference is kept so the callback can dismiss it.
		progDialog = ProgressDialog.show(this, null, msg, true, true);
	}

	@Override
	public void loadOrHistoryData() {
		loadingHelp.onLoading();
		AQueryHelper.loadOrHistoryData(aquery, UrlConfig.CONTACTME_URL, this,
				false);
	}

	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {
		loadOrHistoryData();
	}

	public void loadAuthorizationData(String igid) {
		showProgressDialog(getString(R.string.auth_loading));
		// The igid is appended directly to the ADD_MEMBER URL.
		addMemberUrl = UrlConfig.ADD_MEMBER + igid;
		aquery.ajax(addMemberUrl, String.class, this,
				"onloadOrHistoryDataCallback", true);
	}

	public void onloadOrHistoryDataCallback(String url, String dataStr,
			AjaxStatus status) {
		// The two checks are independent, so a reply whose URL matches neither does nothing.
		if (url.equals(addMemberUrl)) {
			// Non-null here because loadAuthorizationData always shows the dialog before sending.
			progDialog.dismiss();
			if (status.getCode() != HttpURLConnection.HTTP_OK) {
				ToastHelper.getInstance().show(
						getString(R.string.auth_failure));
			} else {
				try {
					//200表示加入成功，400表示已经加入了APP
					JSONObject jsonObject = new JSONObject(dataStr);
					int state = Integer.valueOf(jsonObject
							.getString("state"));
					// A state of 200 means joined and 400 means already joined; both count as
					// success and differ only in the toast.
					if (state == 200
							|| state == 400) {
						ToastHelper.getInstance().show(
								getString(state == 200 ? R.string.auth_success
										: R.string.auth_already));
						changLoginState();
						// The inquiry and member-info flows each clear their own fragment tag. Any
						// other origin clears none.
						if (from == LoginFragment.FROM_INQUIRY) {
							IndexActivity.setTag(
									"InquiryForMeFragment",
									null);
						} else if (from == LoginFragment.FROM_MEMBER_INFO) {
							IndexActivity.setTag(
									"MemberInfoFragment",
									null);
						}
						finish();
					} else {
						ToastHelper.getInstance().show(
								getString(R.string.auth_failure));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					ToastHelper.getInstance().show(
							getString(R.string.auth_failure));
				}

			}

		}
		if (url.equals(getIgidUrl)) {
			// 获取igid时未必显示过进度条
			if (progDialog != null) {
				progDialog.dismiss();
			}
			if (status.getCode() != HttpURLConnection.HTTP_OK) {

				ToastHelper.getInstance().show(getString(R.string.auth_failure));
			} else {
				try {
					Account user = app.getCurrentAccount();
					JSONObject jsonObject = new JSONObject(dataStr);
					// Expects {"users": {"<uid>": {"igid": ...}}}. A missing key throws
					// JSONException and shows the failure toast.
					JSONObject info = jsonObject.getJSONObject("users")
							.getJSONObject(user.uid);
					String igid = info.getString(TickerApplication.IGID);
					if (!TextUtils.isEmpty(igid)) {
						SharedPreferences.Editor editor = sp.edit();
						editor.putString(TickerApplication.IGID, igid);
						// Committed before the join so a later press can skip the lookup.
						editor.commit();
						loadAuthorizationData(igid);
					} else {
						// No igid came back: there is nothing to join. Otherwise the join reply
						// finishes the activity.
						finish();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					ToastHelper.getInstance().show(getString(R.string.auth_failure));
				}
			}
		}
	}

	@Override
	public void onloadOrHistoryDataCallback(String url, File cacheFile,
			AjaxStatus status) {
		// Same contact-information handling as the About screen. A failure here shows the retry
		// view rather than a toast.
		if (status.getCode() != HttpURLConnection.HTTP_OK) {
			loadingHelp.onError();
		} else {
			loadingHelp.dismiss();
			try {
				String dataStr = FileUtils.readDataFromFile(cacheFile);
				JSONObject root = new JSONObject(dataStr);
				ContactUs contactUs = ContactUs.newInstance(root);
				if (!TextUtils.isEmpty(contactUs.companyName)) {
					company_name.setText(contactUs.companyName);
				}
				if (!TextUtils.isEmpty(contactUs.appName)) {
					app_name.setText(contactUs.appName);
				}
				if (!TextUtils.isEmpty(contactUs.logo)) {
					aquery.id(app_logo).image(contactUs.logo, true, true, 0, 0,
							null, AQuery.FADE_IN);
				}
			} catch (JSONException e) {
				loadingHelp.onError();
			}
		}
	}

	/**
	 * 认证加入应用成功后切换成认证用户
	 */
	private void changLoginState() {
		// Returns RESULT_OK to the caller when this activity finishes.
		setResult(RESULT_OK);
		Account account = TickerApplication.getInstance().getCurrentAccount();
		account.isAutorized = true;
		AccountTable at = new AccountTable();
		at.open();
		// Only an account already stored under its numeric uid is updated. Otherwise the
		// authorized flag lives only in memory.
		if (account.uid != null
				&& at.query(Integer.valueOf(account.uid).intValue()) != null) {
			at.update(account);
		}
		at.close();
		// Setting the account again sends the ACTION_LOGIN broadcast.
		TickerApplication.getInstance().setCurrentAccount(account);
	}
}
