/*
 * Hosts a news list fragment declared in the layout, under a navigation bar titled with the
 * caller's TITLE extra. The back key and the left bar button both close the screen with the
 * right_out animation. The right button does nothing here.
 */
package com.veldania.mobile_ticket.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.fragment.NewsCenterFragment;
import com.veldania.ui.help.NaviBarHelper;

public class NewsListActivity extends FragmentActivity implements
		com.veldania.ui.help.NaviBarHelper.OnTopNaviBarClickListener {

	public static final String TAG = "NewsListActivity";
	public static final String TITLE = "TITLE";
	public static final String FLAG = "FLAG";

	private NewsCenterFragment newsFrag;
	private String title;
	private NaviBarHelper navi;
	private String flag;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.news_list);
		title = getIntent().getStringExtra(TITLE);
		newsFrag = (NewsCenterFragment) getSupportFragmentManager()
				.findFragmentById(R.id.news_frag);
		// The title comes straight from the intent, so the caller decides the heading text.
		navi = new NaviBarHelper(this, title);
		navi.showLeft();
		navi.setListener(this);
	}

	@Override
	public void onRightClick(View v) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.right_out);
	}

	@Override
	public void onLeftClick(View v) {
		finish();
		// Overriding the transition right after finish() makes leaving by the bar button look the
		// same as leaving by the back key.
		overridePendingTransition(0, R.anim.right_out);
	}
}
