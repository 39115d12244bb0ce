// Stand-in for SlidingMenu's SlidingFragmentActivity: only the members this app calls, written for this project.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * A FragmentActivity whose window content is a SlidingMenu: setContentView fills its content part
 * and setBehindContentView its menu part, in either order. The SlidingMenu is attached to the
 * window on first use, so findViewById finds views of both layouts right after these calls.
 */
public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu slidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
			super.setContentView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return slidingMenu;
	}

	/** Inflates layoutResID as the menu. */
	public void setBehindContentView(int layoutResID) {
		// Unlike SlidingMenu's SlidingFragmentActivity, which throws IllegalStateException in
		// onPostCreate when setBehindContentView or setContentView was never called, this stub
		// checks nothing.
		SlidingMenu sm = getSlidingMenu();
		sm.setMenu(getLayoutInflater().inflate(layoutResID, sm, false));
	}

	@Override
	public void setContentView(int layoutResID) {
		SlidingMenu sm = getSlidingMenu();
		sm.setContent(getLayoutInflater().inflate(layoutResID, sm, false));
	}

	@Override
	public void setContentView(View view) {
		getSlidingMenu().setContent(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
		getSlidingMenu().setContent(view);
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}

	public void showMenu() {
		getSlidingMenu().showMenu();
	}

	public void showContent() {
		getSlidingMenu().showContent();
	}
}
