/*
 * Carousel pager that can be registered with a sliding menu so its drags don't open the menu.
 */
package com.veldania.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 首页轮播，拖动时不打开侧滑菜单
 */
public class IndexViewPager extends ViewPager {
	public IndexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSlidingIntercept(SlidingMenu sm) {
		if (sm != null) {
			sm.addIgnoredView(this);
		}
	}
}
