/*
 * Shows the static user agreement layout under its title; the inherited loading overlay is
 * dismissed at once because nothing is fetched.
 */
package com.veldania.mobile_ticket.activity;

import android.os.Bundle;

import com.veldania.igupwyw.R;

public class UserAgreementActivity extends AbstractBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_agreement);
		loadingHelp.dismiss();
		navi.setTitle(R.string.user_agreement);
	}
}
