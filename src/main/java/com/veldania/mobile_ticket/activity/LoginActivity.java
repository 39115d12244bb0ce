/*
 * Login screen that hosts a LoginFragment and closes when a login broadcast finds an authorized
 * account. onCreate registers the receiver and onDestroy unregisters it, so the two must stay
 * paired. The FROM value passed in the Intent is forwarded to the fragment as an argument.
 */
package com.veldania.mobile_ticket.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.TickerApplication;
import com.veldania.mobile_ticket.fragment.LoginFragment;
import com.veldania.model.Account;
import com.veldania.ui.help.NaviBarHelper;

/**
 * 登录页(从产品详情进入)：放一个LoginFragment，FROM由Intent传入；登录并已授权后关闭
 */
public class LoginActivity extends FragmentActivity implements
		NaviBarHelper.OnTopNaviBarClickListener {

	/**
	 * Every ACTION_LOGIN broadcast rechecks the application's current account; an account without
	 * isAutorized leaves the screen open.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Account account = TickerApplication.getInstance().getCurrentAccount();
			if (account != null && account.isAutorized) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		NaviBarHelper navi = new NaviBarHelper(this, R.string.text_login);
		navi.showLeft();
		navi.setListener(this);
		registerReceiver(receiver, new IntentFilter(TickerApplication.ACTION_LOGIN));
		// After recreation the fragment manager restores the fragment, so adding it again would
		// stack a second LoginFragment.
		if (savedInstanceState == null) {
			LoginFragment login = new LoginFragment();
			Bundle args = new Bundle();
			// FROM_PROD is used when the caller put no FROM extra.
			args.putInt(LoginFragment.FROM, getIntent().getIntExtra(LoginFragment.FROM, LoginFragment.FROM_PROD));
			login.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.login_content, login).commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void onLeftClick(View v) {
		finish();
		// Enter animation 0 and right_out exit make the screen slide out to the right.
		overridePendingTransition(0, R.anim.right_out);
	}

	@Override
	public void onRightClick(View v) {
	}
}
