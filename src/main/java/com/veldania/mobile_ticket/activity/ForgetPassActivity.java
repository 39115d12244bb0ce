/*
 * Resets a forgotten password in two server round trips: one asks for a verification code for the
 * entered phone number, the other submits the new password with that code. Both requests go
 * through AQuery and report to the same callback. The callback tells them apart by comparing the
 * response URL with the last URL stored for each kind of request. Asking for a code starts a
 * 60-second countdown on the button, driven by a Runnable that reposts itself every second. After
 * a successful reset the phone number is passed to IndexActivity under the LoginFragment tag;
 * leaving the screen any other way clears that tag.
 */
package com.veldania.mobile_ticket.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.config.UrlConfig;
import com.veldania.igupwyw.R;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.ui.help.NaviBarHelper;
import com.veldania.ui.help.ToastHelper;
import com.veldania.util.CommonInputMethodManager;
import com.veldania.util.LogDebugUtil;
import com.veldania.util.VerifyUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassActivity extends AbstractBaseActivity implements
		NaviBarHelper.OnTopNaviBarClickListener, View.OnClickListener {

	/**
	 * Countdown tick interval in milliseconds.
	 */
	private final static int POST_DELAY = 1000;

	/**
	 * Seconds left before the code button works again; set to 60 on each request and counted down
	 * by delayThread.
	 */
	private int secondsLeft = 0;

	/**
	 * Tracks whether the new password is shown as plain text; the show/hide link flips it.
	 */
	boolean isShow = false;

	private TextView tvShowPwd, validate_code_hint;

	private Button get_validecode;

	private AQuery aquery;

	/**
	 * Holds the last URL sent for each kind of request; the shared callback matches the response
	 * URL against these two fields to choose its branch.
	 */
	private String getCode_url;

	private String reset_pwd_url;

	private ProgressDialog progDialog;

	private String number;

	private String newPwd;

	private String validateCode;

	private EditText new_pwd, phone_number, validate_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_forget_pwd);
		aquery = new AQuery(this);
		loadingHelp.dismiss();
		navi.setTitle(R.string.forget_password);
		initView();
	}

	private void initView() {
		tvShowPwd = (TextView) findViewById(R.id.tv_show_pwd);
		tvShowPwd.setOnClickListener(this);
		get_validecode = (Button) findViewById(R.id.btn_get_validecode);
		validate_code_hint = (TextView) findViewById(R.id.tv_validate_code_hint);
		get_validecode.setOnClickListener(this);
		phone_number = (EditText) findViewById(R.id.et_forget_pwd_number);
		new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		validate_code = (EditText) findViewById(R.id.et_validate_code);

		findViewById(R.id.btn_forget_pwd_commit).setOnClickListener(this);
		validate_code
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					// Any editor action on the code field, such as the keyboard's done key,
					// submits the form; returning false lets the default action handling continue.
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						LogDebugUtil.v("mticket", String.valueOf(actionId));
						commit();
						return false;
					}

				});

	}

	@Override
	public void onClick(View v) {
		// The number is read on every click; a commit started from the editor action does not pass
		// through here, so number keeps its value from the last click.
		number = phone_number.getText().toString().trim();
		switch (v.getId()) {
		// 是否显示密码
		case R.id.tv_show_pwd:
			if (isShow) {
				// TYPE_CLASS_TEXT with the PASSWORD variation masks the characters; the
				// VISIBLE_PASSWORD variation below shows them.
				new_pwd.setInputType(
						InputType.TYPE_TEXT_VARIATION_PASSWORD
								| InputType.TYPE_CLASS_TEXT);
				tvShowPwd.setText(getString(R.string.show_password));
				isShow = false;
			} else {
				new_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
						| InputType.TYPE_CLASS_TEXT);
				tvShowPwd.setText(getString(R.string.hide_password));
				isShow = true;
			}
			break;

		// 获取验证码发送验证码
		case R.id.btn_get_validecode:
			// Only a number that passes VerifyUtils starts the countdown and sends the code
			// request.
			if (VerifyUtils.isPhoneNum(phone_number)) {
				startGetValideCode(R.string.validate_code_sending);
				// 加载网络数据
				loadOrHistoryData(number);
			}
			break;

		case R.id.btn_forget_pwd_commit:
			commit();
			break;
		default:
			break;
		}

	}

	public void commit() {
		newPwd = new_pwd.getText().toString().trim();
		validateCode = validate_code.getText().toString().trim();
		// All three fields must pass their checks before the reset is sent; only the password and
		// the code go into the request.
		if (VerifyUtils.isPhoneNum(phone_number)
				&& VerifyUtils.isPassword(new_pwd)
				&& VerifyUtils.isverifyCode(validate_code, true)) {
			// 加载网络数据
			loadOrHistoryData(newPwd, validateCode);
		}
	}

	public void startGetValideCode(int strId) {
		// Locks the button and starts the countdown; handler.post runs delayThread at once, so 60
		// is shown before the first one-second wait.
		secondsLeft = 60;
		get_validecode.setClickable(false);
		get_validecode.setBackgroundResource(R.drawable.validate_code_bg);
		get_validecode
				.setTextColor(getResources().getColor(R.color.white));
		validate_code_hint.setText(getString(strId));
		handler.post(delayThread);
	}

	/**
	 * Makes the button usable again for another code request and clears the status hint.
	 */
	public void endGetValideCode() {
		get_validecode.setClickable(true);
		get_validecode.setText(R.string.get_validate_code_again);
		get_validecode
				.setBackgroundResource(R.drawable.btn_frame_blue_selector);
		get_validecode.setTextColor(getResources().getColor(
				R.color.color_reg_btn_text));
		validate_code_hint.setText("");
	}

	public void loadOrHistoryData(String pwd, String code) {
		showProgressDialog(getString(R.string.reset_pwd_loading));
		Map<String, String> params = new HashMap<String, String>();
		params.put("pwd", pwd);
		params.put("verifycode", code);
		// buildUrl adds pwd and verifycode to the RESET_PWD address; the result is stored so the
		// callback can recognize this response.
		reset_pwd_url = UrlConfig.buildUrl(UrlConfig.RESET_PWD, params);
		aquery.ajax(reset_pwd_url, String.class, this,
				"onloadOrHistoryDataCallback", true);
	}

	public void loadOrHistoryData(String number) {
		// The number is appended directly to the validator address, and the stored URL identifies
		// the response.
		getCode_url = UrlConfig.FORGET_PWD_VALIDTOR + number;
		aquery.ajax(getCode_url, String.class, this,
				"onloadOrHistoryDataCallback", true);
	}

	public void onloadOrHistoryDataCallback(String url, String dataStr,
			AjaxStatus status) {
		// In the code-request branch, a network failure or any JSON code other than 200 shows the
		// send-failure hint. The server's error text is toasted only when verifyErrorCode accepts
		// the code, and the countdown keeps running in every case.
		if (getCode_url != null && getCode_url.equals(url)) {
			if (status.getCode() != AjaxStatus.NETWORK_OK) {
				validate_code_hint
						.setText(getString(R.string.validate_code_send_failure));
			} else {
				JSONObject root;
				try {
					root = new JSONObject(dataStr);

					int code = root.getInt("code");
					if (code != 200) {
						if (VerifyUtils.verifyErrorCode(code)) {
							ToastHelper.getInstance().show(
									root.getString("error"));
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
		} else if (reset_pwd_url != null && reset_pwd_url.equals(url)) {
			// progDialog is created by showProgressDialog just before the reset request, so it
			// exists whenever this branch runs.
			progDialog.dismiss();
			if (status.getCode() != AjaxStatus.NETWORK_OK) {
				ToastHelper.getInstance().show(
						getString(R.string.reset_pwd_failure));
			} else {
				JSONObject root;
				try {
					root = new JSONObject(dataStr);
					int code = root.getInt("code");
					if (code == 200) {
						// On code 200 the phone number is handed to IndexActivity under the
						// LoginFragment tag before the screen closes.
						IndexActivity.setTag("LoginFragment", number);
						finish();
					} else {
						if (VerifyUtils.verifyErrorCode(code)) {
							ToastHelper.getInstance().show(
									root.getString("error"));
						}
					}
				} catch (JSONException e) {
					// An unparseable reset response is shown through loadingHelp's error state.
					loadingHelp.onError();
				}
			}
		}

	}

	public void showProgressDialog(String message) {
		progDialog = new ProgressDialog(this);
		progDialog.setMessage(message);
		progDialog.setIndeterminate(true);
		progDialog.setCanceledOnTouchOutside(false);
		progDialog.setCancelable(true);
		// Any key, including back, dismisses the dialog, and returning true consumes it so the
		// activity's back handling does not also run; the response may still arrive later.
		progDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				progDialog.dismiss();
				return true;
			}
		});
		progDialog.show();
	}

	Runnable delayThread = new Runnable() {
		@Override
		public void run() {
			// Starting at 60, the button shows 60, 59 and so on down to 1 over about sixty
			// seconds; at 0 the button is restored instead of reposted.
			if (secondsLeft != 0) {
				get_validecode
						.setText(String.format(
								getString(R.string.get_validate_code_hint),
								secondsLeft));
				secondsLeft--;
				handler.postDelayed(delayThread, POST_DELAY);
			} else {
				endGetValideCode();
			}
		}
	};

	/**
	 * Runnables posted with handler.post run directly and never reach handleMessage; only a
	 * message sent to this handler restores the button here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			endGetValideCode();
		}
	};

	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {
		// Retrying after a load error just puts loadingHelp back into its loading state.
		loadingHelp.onLoading();

	}

	@Override
	public void onLeftClick(View v) {
		new CommonInputMethodManager(this).hideSoftInput();
		IndexActivity.setTag("LoginFragment", null);
		finish();
	}

	@Override
	public void onRightClick(View v) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The back key also clears the tag, then plays the right_out exit animation.
		IndexActivity.setTag("LoginFragment", null);
		overridePendingTransition(0, R.anim.right_out);
		finish();
	}
}
