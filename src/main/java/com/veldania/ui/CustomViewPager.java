/*
 * ViewPager whose touch paging can be switched off; while off it neither intercepts nor consumes
 * touches, so events go to the children and parents.
 */
package com.veldania.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以关闭手势滑动的ViewPager
 */
public class CustomViewPager extends ViewPager {
	private boolean touchAble = true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchAble(boolean touchAble) {
		this.touchAble = touchAble;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When disabled this returns false without calling super, so touches pass through;
		// setCurrentItem still works.
		return touchAble && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return touchAble && super.onTouchEvent(ev);
	}
}
