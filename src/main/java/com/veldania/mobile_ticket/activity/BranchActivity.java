/*
 * Hosts a BranchFragment in branch_content under a navigation bar titled with the branch string.
 * It extends FragmentActivity rather than AbstractBaseActivity, so it sets up its own
 * NaviBarHelper and has no swipe-to-close. The left button clears IndexActivity's
 * "ContactUsFragment" tag and finishes with the right_out animation; back plays the same
 * animation.
 */
package com.veldania.mobile_ticket.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.fragment.BranchFragment;
import com.veldania.ui.help.NaviBarHelper;

public class BranchActivity extends FragmentActivity implements
        NaviBarHelper.OnTopNaviBarClickListener{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.branch_fragment_content);

        NaviBarHelper navi = new NaviBarHelper(this, getString(R.string.branch));
        navi.showLeft();
        navi.setListener(this);

        // A recreated activity gets its BranchFragment back from the saved state.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            BranchFragment bf = new BranchFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.branch_content, bf);
            // The transaction is committed before onCreate returns.
            fragmentTransaction.commit();
        }
    }

	/**
	 * Clears the tag and then finishes with right_out.
	 */
	@Override
	public void onLeftClick(View v) {
		// 获取对应的Tag，保证Fragmnet保持住关闭状态
		IndexActivity.setTag("ContactUsFragment", null);
		finish();
		overridePendingTransition(0, R.anim.right_out);
	}

    /**
     * Left empty, so the right button does nothing on this screen.
     */
    @Override
    public void onRightClick(View v) {

    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Called after super.onBackPressed has finished the activity, so right_out replaces the
		// default exit animation.
		overridePendingTransition(0, R.anim.right_out);
	}
}
