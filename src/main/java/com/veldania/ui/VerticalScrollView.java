/*
 * A ScrollView that, once given a SlidingMenu through setSlidingIntercept, is added to that menu's
 * ignored views, so dragging on it scrolls the content instead of opening the side menu.
 */
package com.veldania.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 纵向滚动，拖动时不打开侧滑菜单
 */
public class VerticalScrollView extends ScrollView {
	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSlidingIntercept(SlidingMenu sm) {
		if (sm != null) {
			sm.addIgnoredView(this);
		}
	}
}
