/*
 * Shows the signed-in account's inquiries in a fragment declared in the layout, under a top
 * navigation bar whose left button closes the screen. With no current account, it finishes at once
 * and sets no layout. Back and the left button both leave with the right_out exit animation.
 */
package com.veldania.mobile_ticket.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.TickerApplication;
import com.veldania.mobile_ticket.fragment.InquiryForMeFragment;
import com.veldania.model.Account;
import com.veldania.ui.help.NaviBarHelper;

public class InquiryActivity extends FragmentActivity implements
        NaviBarHelper.OnTopNaviBarClickListener {

    private String uid;
    private InquiryForMeFragment inquiryFrag;
    private NaviBarHelper navi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account account = TickerApplication.getInstance().getCurrentAccount();
        // Without an account the activity finishes, and onCreate returns with the layout, fragment
        // and navigation bar unset.
        if (account == null) {
            finish();
        } else {
            uid = account.uid;
            setContentView(R.layout.inquiry_for_me);
            // The fragment comes from the inflated layout, so this must follow setContentView.
            inquiryFrag = (InquiryForMeFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.inquiryForMe_frag);
            // Navigation bar titled with the inquiry string; only the left button is shown, and
            // its clicks come back to this activity.
            this.navi = new NaviBarHelper(this, R.string.inquiry);
            navi.showLeft();
            navi.setListener(this);
        }
    }
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// No enter animation for the screen below; this one leaves with right_out.
    	overridePendingTransition(0, R.anim.right_out);
    }

    @Override
    public void onLeftClick(View v) {
        finish();
        overridePendingTransition(0, R.anim.right_out);
    }

    @Override
    public void onRightClick(View v) {

    }

}
