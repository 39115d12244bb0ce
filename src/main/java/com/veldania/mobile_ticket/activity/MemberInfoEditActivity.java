/*
 * Edits one profile field chosen by the "type" extra (a TYPE_OF_* constant), prefilled with the
 * "text" extra. initView maps the type to the server key, title, hint and input type. Save in the
 * navigation bar validates by type, then sends uid, token, key and value as query parameters to
 * EDIT_PROFILE through AQuery. On code 200 it refreshes MemberInfoFragment, sets RESULT_OK so the
 * caller reloads, and finishes.
 */
package com.veldania.mobile_ticket.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.config.UrlConfig;
import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.TickerApplication;
import com.veldania.mobile_ticket.fragment.MemberInfoFragment;
import com.veldania.model.Account;
import com.veldania.net.ILoadData;
import com.veldania.ui.help.NaviBarHelper;
import com.veldania.ui.help.ToastHelper;
import com.veldania.util.CommonInputMethodManager;
import com.veldania.util.VerifyUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberInfoEditActivity extends AbstractBaseActivity implements NaviBarHelper.OnTopNaviBarClickListener, ILoadData {
	private AQuery aquery;
	private EditText member_info;
	private String token, uid, title, text, key;
	private int type;
	/**
	 * True while no save request is pending; it blocks a second request until the callback
	 * arrives.
	 */
	private boolean isIdel = true;
	public static final int TYPE_OF_COMPANYNAME = 1001;
	public static final int TYPE_OF_CONTACT = 1002;
	public static final int TYPE_OF_TEL = 1003;
	public static final int TYPE_OF_FAX = 1004;
	public static final int TYPE_OF_COMPANY_INTRODUCE = 1005;
	public static final int TYPE_ERROR = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_info_edit);
		aquery = new AQuery(this);
		// A missing type becomes TYPE_ERROR: no key, no title and the default branch of
		// valideInfo.
		type = this.getIntent().getIntExtra("type", TYPE_ERROR);
		text = this.getIntent().getStringExtra("text");
		initView();
		// initView sets the title for known types; other types fall back to the generic member
		// info title.
		if (TextUtils.isEmpty(title)) {
			title = getResources().getString(R.string.member_info);
		}
		Account account = TickerApplication.getInstance().getCurrentAccount();
		if (account != null) {
			uid = account.uid;
    		token = account.access_token;
		}
		navi.showRight(R.string.app_save);
		navi.setTitle(title);
		// Nothing is loaded on open, so the loading overlay is hidden at once.
		loadingHelp.dismiss();
	}

	private void initView() {
		member_info = (EditText) findViewById(R.id.et_member_info);
		if (type == TYPE_OF_COMPANY_INTRODUCE) {
			// The introduction gets a 150px box with top gravity for multi-line text.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150);
			member_info.setLayoutParams(params);
			member_info.setPadding(10, 10, 10, 10);
			member_info.setGravity(Gravity.TOP);
			title = getString(R.string.info_company_cprofile);
			key = "introduction";
		}
		if (type == TYPE_OF_CONTACT) {
			member_info.setHint(R.string.edit_contact_hint);
			title = getString(R.string.info_contact);
			key = "cman";
		}
		if (type == TYPE_OF_COMPANYNAME) {
			key = "nick";
			title = getString(R.string.info_company_name);
		}
		if (type == TYPE_OF_TEL) {
			member_info.setInputType(InputType.TYPE_CLASS_PHONE);
			member_info.setHint(R.string.edit_tel_hint);
			title = getString(R.string.info_tel);
			key = "cpnum";
		}if (type == TYPE_OF_FAX) {
			member_info.setInputType(InputType.TYPE_CLASS_PHONE);
			member_info.setHint(R.string.edit_fax_hint);
			title = getString(R.string.info_fax);
			key = "fax";
		}
		member_info.setText(text);
		member_info.requestFocus();
		new CommonInputMethodManager(this).showSoftInput();
	}
		
	@Override
	protected void onPause() {
		super.onPause();
		// The keyboard shown in initView is hidden when the screen loses focus.
		new CommonInputMethodManager(this).hideSoftInput();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		new CommonInputMethodManager(this).hideSoftInput();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		IndexActivity.setTag("MemberInfoFragment", null);
		finish();
	}

	@Override
	public void onLeftClick(View v) {
		IndexActivity.setTag("MemberInfoFragment", null);
		finish();
		super.onLeftClick(v);
	}

	@Override
	public void loadOrHistoryData() {
	}
	
	public void loadOrHistoryData(String value) {
		// Taps while a request is pending are ignored; the callback sets the flag back.
		if (isIdel) {
			isIdel = false;
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", uid);
			params.put("token", token);
			params.put("key", key);
			params.put("value", value);
			String edit_info = UrlConfig.buildUrl(UrlConfig.EDIT_PROFILE, params);
			// AQuery calls the method named here with the String result, so that three-argument
			// overload must keep this name and signature.
			aquery.ajax(edit_info, String.class, this, "onloadOrHistoryDataCallback", true);
		}
	}

	public void onloadOrHistoryDataCallback(String url, String dataStr, final AjaxStatus status) {
		// Reset before parsing so a retry is possible after any outcome, including a JSON error.
		isIdel = true;
		if (status.getCode() != AjaxStatus.NETWORK_OK) {
			ToastHelper.getInstance().show(R.string.edit_error);
		} else {
			try {
				final JSONObject root = new JSONObject(dataStr);
				final int code = root.getInt("code");
				if (code == 200) {
					ToastHelper.getInstance().show(R.string.edit_success);
					MemberInfoFragment.refresh(true);
					setResult(RESULT_OK);
					finish();
				} else {
					String error = root.getString("error");
					// The server's own message is shown only for codes that verifyErrorCode
					// accepts, and the generic edit_error toast always follows.
					if (VerifyUtils.verifyErrorCode(code)) {
						ToastHelper.getInstance().show(error);
					} 
					ToastHelper.getInstance().show(R.string.edit_error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onloadOrHistoryDataCallback(String url, File cacheFile, AjaxStatus status) {
	}


	@Override
	public void onRightClick(View v) {
		valideInfo();
	}

	/**
	 * A failed check returns early and sends nothing; only tel and fax add a toast here. An
	 * unknown type shows a toast but still sends, and the value is trimmed before it goes out.
	 */
	public void valideInfo() {
		switch (this.type) {
		case TYPE_OF_CONTACT:
			if (!VerifyUtils.validateContact(member_info)) {
				return;
			}
			break;
		case TYPE_OF_COMPANY_INTRODUCE:
			if (!VerifyUtils.validateCompanyIntroduce(member_info)) {
				return;
			}
			break;
		case TYPE_OF_COMPANYNAME:
			if (!VerifyUtils.isNick(member_info)) {
				return;
			}
			break;
		case TYPE_OF_TEL:
			if (!VerifyUtils.validateTelAndFax(member_info)) {
				ToastHelper.getInstance().show(R.string.input_tel_error);
				return;
			}
			break;
		case TYPE_OF_FAX:
			if (!VerifyUtils.validateTelAndFax(member_info)) {
				ToastHelper.getInstance().show(R.string.input_fax_error);
				return;
			}
			break;

		default:
			ToastHelper.getInstance().show("type==0");
			break;
		}
		loadOrHistoryData(member_info.getText().toString().trim());
	}

}
