/*
 * Shows two favorites lists, products and news, that are declared as fragments in the layout. The
 * two tab buttons swap which list is visible. The navigation bar's right button switches both
 * lists into or out of editing mode together. That button's own label holds the current mode.
 * Leaving by the back key or the left bar button plays the right_out exit animation.
 */
package com.veldania.mobile_ticket.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.fragment.FavoriteFragment;
import com.veldania.ui.help.NaviBarHelper;

public class MyFavoActivity extends FragmentActivity implements
		View.OnClickListener,
		com.veldania.ui.help.NaviBarHelper.OnTopNaviBarClickListener {

	private NaviBarHelper navi;
	private FavoriteFragment frag_news;
	private FavoriteFragment frag_prod;

	private View btn_prod_favo;
	private View btn_news_favo;

	/**
	 * Both labels are loaded once in onCreate so that onRightClick can compare them with the
	 * button's current text.
	 */
	private String right_edit;
	private String right_finish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_favo);
		right_edit = getString(R.string.app_edit);
		right_finish = getString(R.string.app_finish);

		btn_prod_favo = findViewById(R.id.btn_prod_favo);
		btn_prod_favo.setOnClickListener(this);
		btn_news_favo = findViewById(R.id.btn_news_favo);
		btn_news_favo.setOnClickListener(this);

		navi = new NaviBarHelper(this, R.string.my_favo);
		navi.setListener(this);
		navi.showLeft();
		navi.showRight(R.string.app_edit);
		// Both fragments come from the layout rather than being created here, and onClick and
		// onRightClick use these references directly.
		frag_news = (FavoriteFragment) getSupportFragmentManager()
				.findFragmentById(R.id.favo_news);
		frag_prod = (FavoriteFragment) getSupportFragmentManager()
				.findFragmentById(R.id.favo_prod);

	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_prod_favo:
			FragmentTransaction action = getSupportFragmentManager()
					.beginTransaction();
			// Hide and show are committed in one transaction, so the swap to the product list is
			// applied as a single change.
			action.hide(frag_news);
			action.show(frag_prod);
			action.commit();
			break;
		case R.id.btn_news_favo:
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			// This mirrors the product case with the roles reversed, so the news list becomes the
			// shown one.
			transaction.hide(frag_prod);
			transaction.show(frag_news);
			transaction.commit();
			break;
		}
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
		overridePendingTransition(0, R.anim.right_out);
	}

	@Override
	public void onRightClick(View v) {
		// The label is the mode. While it reads the edit text, a tap turns editing on in both
		// lists and relabels the button to finish. Any other text turns editing off and restores
		// the edit label, so the two lists never differ in mode.
		String currText = (String) navi.getRightBtn().getText();
		if (right_edit.equals(currText)) {
			frag_news.setEditing(true);
			frag_prod.setEditing(true);
			navi.showRight(R.string.app_finish);
		} else {
			frag_news.setEditing(false);
			frag_prod.setEditing(false);
			navi.showRight(R.string.app_edit);
		}
	}
}
