/*
 * Registers a member by phone number, password, company name and SMS code, then logs in and links
 * the account through a chain of network calls. Every request goes through AQuery to one callback,
 * which tells replies apart by matching the reply URL against the URL field saved for that
 * request. The order is an optional code request with a resend countdown, then registration,
 * login, a user-info lookup for the igid, and the add-member call. Each step starts only from the
 * previous step's success branch. Most steps show a progress dialog that the callback dismisses
 * when the reply arrives.
 */
package com.veldania.mobile_ticket.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.config.UrlConfig;
import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.TickerApplication;
import com.veldania.mobile_ticket.db.AccountTable;
import com.veldania.mobile_ticket.fragment.MenuListFragment;
import com.veldania.model.Account;
import com.veldania.model.LoginUser;
import com.veldania.net.ILoadData;
import com.veldania.ui.help.IntentHelper;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.ui.help.NaviBarHelper;
import com.veldania.ui.help.ToastHelper;
import com.veldania.util.CommonInputMethodManager;
import com.veldania.util.VerifyUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AbstractBaseActivity implements
		NaviBarHelper.OnTopNaviBarClickListener, View.OnClickListener,ILoadData {
	/**
	 * URLs of the latest request of each kind. onloadOrHistoryDataCallback identifies a response
	 * by comparing its URL with these fields, so each one is set before its ajax call is made.
	 */
	private String getCode_url, reg_url, login_url, addMemberUrl, getIgidUrl;
	/**
	 * Captured from the inputs on every click in onClick. The login that follows a successful
	 * registration reuses number and pwd from here rather than reading the fields again.
	 */
	private String number, company_name, pwd, validateCode;

	private AQuery aquery;
	private TickerApplication app;
	private SharedPreferences sp;
	private LoginUser loginUser;
	private EditText reg_number, reg_pwd, validate_code, reg_company;
	private Button get_validecode;
	private TextView validate_code_hint;
	/**
	 * Replaced by each showProgressDialog call, so a dismiss in the callback acts on the most
	 * recently shown dialog.
	 */
	private ProgressDialog progDialog = null;

	private static final int POST_DELAY = 1000;
	/**
	 * Countdown state for the resend button: startGetValideCode sets it to 60 and delayThread
	 * lowers it once per POST_DELAY milliseconds.
	 */
	private int secondsLeft = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_register);
		// Preferences file that later receives the igid under TickerApplication.IGID.
		sp = this.getSharedPreferences("app_trade", Context.MODE_PRIVATE);
		app = TickerApplication.getInstance();
		aquery = new AQuery(this);
		loadingHelp.dismiss();
		navi.setTitle(R.string.text_register);
		initView();
	}

	private void initView() {
		validate_code_hint = (TextView) findViewById(R.id.tv_validate_code_hint);
		reg_number = (EditText) findViewById(R.id.et_register_number);
		reg_pwd = (EditText) findViewById(R.id.et_register_pwd);
		validate_code = (EditText) findViewById(R.id.et_validate_code);
		reg_company = (EditText) findViewById(R.id.et_register_company_name);
		get_validecode = (Button) findViewById(R.id.btn_get_validecode);
		get_validecode.setOnClickListener(this);
		validate_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return false;
			}
		});

		findViewById(R.id.btn_register).setOnClickListener(this);
		findViewById(R.id.tv_user_agreement).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All four inputs are read before dispatch, so the fields hold the current text whichever
		// view was clicked.
		number = reg_number.getText().toString().trim();
		pwd = reg_pwd.getText().toString().trim();
		validateCode = validate_code.getText().toString().trim();
		company_name = reg_company.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btn_get_validecode:
			// The code request and the countdown start only when the phone field validates. The
			// countdown starts at once, before the server replies.
			if (VerifyUtils.isPhoneNum(reg_number)) {
				startGetValideCode(R.string.validate_code_sending);
				loadOrHistoryData(number);
			}
			break;
		case R.id.btn_register:
			new CommonInputMethodManager(RegisterActivity.this).hideSoftInput();
			register();
			break;
		case R.id.tv_user_agreement:
			Intent mIntent=new Intent(RegisterActivity.this, UserAgreementActivity.class);
			IntentHelper.startActivityWithAnim(this, mIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * 注册
	 */
	public void register() {
		// The checks run in order and && stops at the first invalid input. Note that the phone
		// number is sent as nick and the company name as name.
		if (VerifyUtils.isPhoneNum(reg_number) && VerifyUtils.isPassword(reg_pwd)
				&& VerifyUtils.isNick(reg_company) && VerifyUtils.isverifyCode(validate_code, false)) {
			loginUser = new LoginUser().setNick(number).
					setName(company_name).setPassword(pwd).setVerifycode(validateCode);
			loadOrHistoryData(loginUser);
		}
	}

	/**
	 * Logs in with the number and password from the last click. It is called only after the server
	 * reports registration success with code 200.
	 */
	public void loadOrHistoryData() {
		showProgressDialog(getString(R.string.login_loading));
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", number);
		params.put("password", pwd);
		login_url = UrlConfig.buildUrl(UrlConfig.LOGIN_URL, params);
		aquery.ajax(login_url, String.class, this,
				"onloadOrHistoryDataCallback", true);
	}

	/**
	 * Sends the registration request. UrlConfig.buildUrl puts the parameters into the URL kept in
	 * reg_url, which is later used to match the reply.
	 */
	public void loadOrHistoryData(LoginUser user) {
		showProgressDialog(getString(R.string.register_loading));
		Map<String, String> params = new HashMap<String, String>();
		if (user != null) {
			params.put("phonenum", user.getNick());
			params.put("nick", user.getName());
			params.put("pwd", user.getPassword());
			params.put("verifycode", user.getVerifycode());
			reg_url = UrlConfig.buildUrl(UrlConfig.REGISTER_URL, params);
			aquery.ajax(reg_url, String.class, this,
					"onloadOrHistoryDataCallback", true);
		}
	}

	/**
	 * Requests user info for the account that setLogin made current, passing its uid and access
	 * token. With no current account, no request is sent.
	 */
	public void loadIGIDData() {
		Account user=TickerApplication.getInstance().getCurrentAccount();
		Map<String, String> params = new HashMap<String, String>();
		if (user != null) {
			params.put("uids", user.uid);
			params.put("token", user.access_token);
			getIgidUrl = UrlConfig.buildUrl(UrlConfig.USER_INFO, params);
			aquery.ajax(getIgidUrl, String.class, this,
					"onloadOrHistoryDataCallback", true);
		}
	}

	/**
	 * Appends the igid to ADD_MEMBER. The reply's state field decides whether the account is
	 * marked authorized.
	 */
	public void loadAuthorizationData(String igid) {
		showProgressDialog(getString(R.string.auth_loading));
		addMemberUrl = UrlConfig.ADD_MEMBER + igid;
		aquery.ajax(addMemberUrl, String.class, this,
				"onloadOrHistoryDataCallback", true);
	}

	/**
	 * 获取验证码
	 */
	public void loadOrHistoryData(String number) {
		// The code request URL is REGISTER_VALIDTOR followed by the number. No progress dialog is
		// shown, because the countdown hint gives the feedback.
		getCode_url = UrlConfig.REGISTER_VALIDTOR + number;
		aquery.ajax(getCode_url, String.class, this,
				"onloadOrHistoryDataCallback", true);
	}

	@SuppressWarnings("static-access")
	public void onloadOrHistoryDataCallback(String url, String dataStr,
			AjaxStatus status) {
		// Each block below compares the URL with one stored request URL, so a response is handled
		// by the block that owns it.
		if (url.equals(getCode_url)) {
			if (status.getCode() != AjaxStatus.NETWORK_OK) {
				validate_code_hint
						.setText(getString(R.string.validate_code_send_failure));
			} else {
				JSONObject root;
				try {
					root = new JSONObject(dataStr);
					int code = root.getInt("code");
					// Only code 200 means the code was sent. For other codes the server message is
					// shown only when verifyErrorCode accepts the code, and the hint shows failure
					// either way.
					if (code != 200) {
						if (VerifyUtils.verifyErrorCode(code)) {
							ToastHelper.getInstance().show(root.getString("error"));
						}
						validate_code_hint
						.setText(getString(R.string.validate_code_send_failure));
					} else {
						validate_code_hint
								.setText(getString(R.string.validate_code_has_sended));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if (url.equals(reg_url)) {
			progDialog.dismiss();
			JSONObject r;
			try {
				if (status.getCode() != AjaxStatus.NETWORK_OK) {
					ToastHelper.getInstance().show(R.string.register_error);
				} else {
					r = new JSONObject(dataStr);
					int code = r.getInt("code");
					if (code!=200) {
						if (VerifyUtils.verifyErrorCode(code)) {
							ToastHelper.getInstance().show(r.getString("error"));
						}
					}else{
						ToastHelper.getInstance().show(R.string.register_success);
						// A successful registration leads straight into login with the same
						// credentials.
						loadOrHistoryData();
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (url.equals(login_url)) {
			progDialog.dismiss();
			if (status.getCode() != AjaxStatus.NETWORK_OK) {
				ToastHelper.getInstance().show(R.string.login_error);
			} else {
				JSONObject root;
				try {
					root = new JSONObject(dataStr);
					Account user = Account.newInstanceWithStr(root);
					// A login_status of 1 means logged in: the account is saved and the igid
					// lookup starts. Otherwise this screen closes and IndexActivity's tag returns
					// the user to the login fragment with the number.
					if (user.login_status == 1) {
						setLogin(user);
						loadIGIDData();
					}else{
						if (VerifyUtils.verifyErrorCode(user.errnum)) {
							ToastHelper.getInstance().show(user.errmsg);
						}
						IndexActivity.setTag("LoginFragment", number);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		if(url.equals(addMemberUrl)){
			progDialog.dismiss();
			// On a network failure the authorization screen opens but this one stays open. The
			// parsed-reply path below always finishes.
			if (status.getCode() != AjaxStatus.NETWORK_OK) {
				Intent mIntent = new Intent(
						RegisterActivity.this,AuthorizationActivity.class);
				IntentHelper.startActivityWithAnim(this, mIntent);
			}else{
				try {
					JSONObject root = new JSONObject(dataStr);
					// state arrives as a string and is parsed. Both 200 and 400 count as
					// authorized; for example, "400" marks the account authorized and returns to
					// member info.
					int state=Integer.valueOf(root.getString("state"));
					if (state==200 || state==400) {
						changLoginState();
						IndexActivity.setTag("MemberInfoFragment", null);
					}else{
						Intent mIntent = new Intent(
								RegisterActivity.this,AuthorizationActivity.class);
						IntentHelper.startActivityWithAnim(this, mIntent);
					}
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}

		}
		if(url.equals(getIgidUrl)){
			if (status.getCode() != AjaxStatus.NETWORK_OK) {
				Intent mIntent = new Intent(
						RegisterActivity.this,AuthorizationActivity.class);
				IntentHelper.startActivityWithAnim(this, mIntent);
			}else{
				try {
					Account user=app.getCurrentAccount();
					JSONObject root = new JSONObject(dataStr);
					JSONObject igidJson=root.getJSONObject("users");
					// The reply nests the igid under users, then under the account's uid.
					String igid = igidJson.getJSONObject(user.uid).getString("igid");
					// A non-empty igid is saved to preferences and authorization follows. An empty
					// igid sends the user to the authorization screen.
					if (!TextUtils.isEmpty(igid)) {
						SharedPreferences.Editor editor = sp.edit();
						editor.putString(TickerApplication.IGID, igid);
						editor.commit();
						loadAuthorizationData(igid);
					}else{
						Intent mIntent = new Intent(
								RegisterActivity.this,AuthorizationActivity.class);
						IntentHelper.startActivityWithAnim(this, mIntent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns RESULT_OK to the caller and makes the account current. It inserts the account into
	 * AccountTable only when query() returns null, so an account already stored is left as it is.
	 */
	public void setLogin(Account user) {
		Intent intent = new Intent(RegisterActivity.this, MenuListFragment.class);
		setResult(RESULT_OK, intent);
		TickerApplication.getInstance().setCurrentAccount(user);
		AccountTable at = new AccountTable();
		at.open();
		if (at.query() == null) {
			at.insert(user);
		}
		at.close();
	}

	public void onloadOrHistoryDataCallback(String url, File cacheFile,
			AjaxStatus status) {
	}

	public void onLoadFromError(LoadingHelp loadingHelp) {
		loadingHelp.onLoading();
	}

	@Override
	public void onLeftClick(View v) {
		IndexActivity.setTag("LoginFragment", null);
		new CommonInputMethodManager(this).hideSoftInput();
		finish();
		super.onLeftClick(v);
	}

	/**
	 * Restores the code button whenever a message arrives. The countdown itself runs on
	 * delayThread posts, not on messages.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			endGetValideCode();
		}
	};

	/**
	 * 开始获取验证码
	 * 
	 * @param strId
	 */
	public void startGetValideCode(int strId) {
		// Sixty ticks of POST_DELAY keep the button unclickable for about a minute.
		secondsLeft = 60;
		get_validecode.setClickable(false);
		get_validecode.setBackgroundResource(R.drawable.validate_code_bg);
		get_validecode.setTextColor(getResources().getColor(R.color.white));
		validate_code_hint.setText(getString(strId));
		validate_code_hint.setVisibility(View.VISIBLE);
		// The first tick runs right away on the main thread and shows 60.
		handler.post(delayThread);
	}

	/**
	 * 结束获取验证码
	 */
	public void endGetValideCode() {
		get_validecode.setClickable(true);
		get_validecode.setText(R.string.get_validate_code_again);
		get_validecode.setBackgroundResource(R.drawable.btn_frame_blue_selector);
		get_validecode.setTextColor(getResources().getColor(R.color.color_reg_btn_text));
		validate_code_hint.setVisibility(View.INVISIBLE);
	}

	/**
	 * Each tick shows secondsLeft, lowers it and posts itself again. Starting from 60, the button
	 * shows 60 down to 1, and the tick that finds 0 restores the button about 60 seconds later.
	 */
	Runnable delayThread = new Runnable() {
		public void run() {
			if (secondsLeft != 0) {
				get_validecode.setText(String.format(
						getString(R.string.get_validate_code_hint),
						secondsLeft));
				secondsLeft--;
				handler.postDelayed(this, POST_DELAY);
			} else {
				endGetValideCode();
			}
		}
	};
	/**
	 * Marks the current account authorized in memory. It writes the account to AccountTable only
	 * if a row exists for its uid parsed as an integer; a null uid skips the write.
	 */
	private void changLoginState() {
		setResult(RESULT_OK);
		Account account = TickerApplication.getInstance().getCurrentAccount();
		account.isAutorized = true;
		AccountTable at = new AccountTable();
		at.open();
		if (account.uid!=null && at.query(Integer.valueOf(account.uid)) !=null) {
			at.update(account);
		}
		at.close();
	}
	/**
	 * 显示进度loading框
	 */
	public void showProgressDialog(String message) {
		// Builds a new dialog on every call, so progDialog always refers to the latest one.
		progDialog = new ProgressDialog(RegisterActivity.this);
		progDialog.setMessage(message);
		progDialog.setIndeterminate(true);
		progDialog.setCanceledOnTouchOutside(false);
		progDialog.setCancelable(true);
		// Any key, including back, dismisses the dialog and is consumed. So back closes the dialog
		// without leaving the activity.
		progDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				progDialog.dismiss();
				return true;
			}
		});
		progDialog.show();
	}

}
