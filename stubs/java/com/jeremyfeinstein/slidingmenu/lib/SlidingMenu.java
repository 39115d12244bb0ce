// Stand-in for SlidingMenu's SlidingMenu view: only the members this app calls, written for this project.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu view behind a content view. Showing the menu slides the content right so that only
 * behindOffset pixels of it stay visible; tapping that strip shows the content again.
 */
public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final List<View> ignoredViews = new ArrayList<View>();
	private final int touchSlop;
	private final int marginWidth;

	private boolean menuShowing;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadow;
	private int touchMode = TOUCHMODE_MARGIN;

	private float downX;
	private float downY;
	private boolean tracking;
	private boolean onStrip;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		marginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
		applyState();
	}

	public void setContent(View view) {
		setChild(above, view);
	}

	public void setMenu(View view) {
		setChild(behind, view);
	}

	private static void setChild(FrameLayout frame, View view) {
		frame.removeAllViews();
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		frame.addView(view, lp);
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		menuShowing = true;
		applyState();
	}

	public void showContent() {
		menuShowing = false;
		applyState();
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void setShadowWidthRes(int dimenRes) {
		shadowWidth = getResources().getDimensionPixelSize(dimenRes);
		invalidate();
	}

	public void setShadowDrawable(int drawableRes) {
		shadow = getResources().getDrawable(drawableRes, getContext().getTheme());
		invalidate();
	}

	/** The content keeps this many pixels visible while the menu shows; the menu is that much narrower. */
	public void setBehindOffsetRes(int dimenRes) {
		behindOffset = getResources().getDimensionPixelSize(dimenRes);
		((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
		behind.requestLayout();
		applyState();
	}

	/** The menu is not faded in this stand-in. */
	public void setFadeDegree(float degree) {
	}

	public void setTouchModeAbove(int mode) {
		touchMode = mode;
	}

	/** Drags that start inside v never open or close the menu. */
	public void addIgnoredView(View v) {
		if (!ignoredViews.contains(v)) {
			ignoredViews.add(v);
		}
	}

	private void applyState() {
		above.setTranslationX(menuShowing ? Math.max(0, getWidth() - behindOffset) : 0);
		// an invisible menu receives no touches while the content shows
		behind.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			applyState();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadow != null && shadowWidth > 0) {
			int left = above.getLeft() + (int) above.getTranslationX();
			shadow.setBounds(left - shadowWidth, above.getTop(), left, above.getBottom());
			shadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			onStrip = menuShowing && downX >= above.getLeft() + above.getTranslationX();
			tracking = touchMode != TOUCHMODE_NONE && !inIgnoredView(ev)
					&& (menuShowing || touchMode == TOUCHMODE_FULLSCREEN || downX < marginWidth);
			// taps and drags on the visible strip of the content belong to the menu logic
			return onStrip;
		case MotionEvent.ACTION_MOVE:
			return tracking && isHorizontalDrag(ev);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return tracking || onStrip;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (tracking && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				if (!menuShowing && dx > getWidth() / 4f) {
					tracking = false;
					onStrip = false;
					showMenu();
				} else if (menuShowing && -dx > getWidth() / 4f) {
					tracking = false;
					onStrip = false;
					showContent();
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (onStrip && Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
				showContent();
			}
			tracking = false;
			onStrip = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			onStrip = false;
			return true;
		default:
			return true;
		}
	}

	/** A drag past the touch slop, mostly sideways, in the direction that changes the state. */
	private boolean isHorizontalDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && (menuShowing ? dx < 0 : dx > 0);
	}

	private boolean inIgnoredView(MotionEvent ev) {
		int[] loc = new int[2];
		getLocationInWindow(loc);
		float x = loc[0] + ev.getX();
		float y = loc[1] + ev.getY();
		for (View v : ignoredViews) {
			if (!v.isShown()) {
				continue;
			}
			v.getLocationInWindow(loc);
			if (x >= loc[0] && x < loc[0] + v.getWidth() && y >= loc[1] && y < loc[1] + v.getHeight()) {
				return true;
			}
		}
		return false;
	}
}
