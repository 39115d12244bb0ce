/*
 * Shows a screen with a single button that first opens a login_tip dialog through DialogHelper.
 * Only the dialog's confirm callback opens ContactsListActivity, using the animated start from
 * IntentHelper; tapping the button alone never leaves this screen.
 */
package com.veldania.mobile_ticket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.veldania.igupwyw.R;
import com.veldania.ui.help.DialogHelper;
import com.veldania.ui.help.IntentHelper;

public class ContactsListRequestActivity extends AbstractBaseActivity
		implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_list_request);
		// Nothing is loaded on this screen, so the inherited loading indicator is dismissed at
		// once.
		loadingHelp.dismiss();
		navi.setTitle(R.string.contact_request);
		initView();
	}

	private void initView() {
		findViewById(R.id.btn_open_address).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_open_address:
			DialogHelper.showLoginAlert(this, R.string.login_tip,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent rIntent = new Intent(getApplicationContext(),
									ContactsListActivity.class);
							IntentHelper.startActivityWithAnim(
									ContactsListRequestActivity.this, rIntent);
						}
					});
			break;
		default:
			break;
		}

	}
}
