/*
 * Hosts a product list fragment declared in the layout, under a navigation bar titled with the
 * caller's TITLE extra. The back key and the left bar button both close the screen with the
 * right_out animation. The right button has no action.
 */
package com.veldania.mobile_ticket.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.fragment.ProductCenterFragment;
import com.veldania.ui.help.NaviBarHelper;

public class ProductsListActivity extends FragmentActivity implements
		com.veldania.ui.help.NaviBarHelper.OnTopNaviBarClickListener {

	public static final String TAG = "ProductsListActivity";
	public static final String TITLE = "TITLE";
	public static final String CID = "CID";

	private ProductCenterFragment productsFrag;
	private String cid;
	private String title;
	private NaviBarHelper navi;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.products_list);
		title = getIntent().getStringExtra(TITLE);
		productsFrag = (ProductCenterFragment) getSupportFragmentManager()
				.findFragmentById(R.id.products_frag);
		// The bar's heading is exactly the text the caller passed, so a missing extra leaves the
		// title to NaviBarHelper.
		navi = new NaviBarHelper(this, title);
		navi.showLeft();
		navi.setListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Passing 0 as the enter animation means the screen underneath appears without animation,
		// while this one slides out with right_out.
		overridePendingTransition(0, R.anim.right_out);
	}

	@Override
	public void onLeftClick(View v) {
		finish();
		// Overriding the transition right after finish() makes leaving by the bar button look the
		// same as leaving by the back key.
		overridePendingTransition(0, R.anim.right_out);
	}

	/**
	 * The body is empty. It exists only because the navigation bar listener interface requires the
	 * method.
	 */
	@Override
	public void onRightClick(View v) {

	}
}
