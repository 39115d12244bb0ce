/*
 * Horizontal strip of adapter item views that the user drags sideways, with a tap reporting the
 * touched item as an item click. A data change only sets a flag and requests layout; onLayout then
 * rebuilds the children, measures their total width, clamps the scroll offset and places them from
 * -offsetX. Touch handling turns finger movement into offset changes and relayouts.
 */
package com.veldania.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 横向排列adapter条目的列表，可以左右拖动，点击条目时回调OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * True until onLayout next rebuilds the children from the adapter.
	 */
	private boolean dataChanged = true;
	/**
	 * Pixels scrolled from the left; onLayout keeps it between 0 and content width minus view
	 * width.
	 */
	private int offsetX;
	private int contentWidth;
	/**
	 * downX is where the gesture started, for the slop test; lastX is the previous x, for step
	 * deltas.
	 */
	private float downX, lastX;
	private boolean dragging;
	/**
	 * Movement in pixels that turns a touch into a drag instead of a tap.
	 */
	private final int touchSlop;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 拖动列表时不打开侧滑菜单
	 */
	public void setSlidingIntercept(SlidingMenu sm) {
		if (sm != null) {
			// Stops the sliding menu from taking horizontal drags that start on this list.
			sm.addIgnoredView(this);
		}
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// A new adapter starts scrolled fully left.
		offsetX = 0;
		observer.onChanged();
	}

	@Override
	public View getSelectedView() {
		// There is no selection, so setSelection does nothing and this stays null.
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (dataChanged) {
			dataChanged = false;
			removeAllViewsInLayout();
			int count = adapter == null ? 0 : adapter.getCount();
			for (int i = 0; i < count; i++) {
				View child = adapter.getView(i, null, this);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					// Items with no layout params are as wide as their content and as tall as the
					// list.
					lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
				}
				// Adding in layout avoids requesting another layout during this one.
				addViewInLayout(child, -1, lp, true);
			}
		}
		int height = b - t;
		contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Width is unspecified so each item takes its natural width; height is fixed to the
			// list's.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			contentWidth += child.getMeasuredWidth();
		}
		// Content 500 wide in a 300-wide view allows 0..200; content narrower than the view makes
		// the upper bound negative, so the offset becomes 0.
		offsetX = Math.max(0, Math.min(offsetX, contentWidth - (r - l)));
		int left = -offsetX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), height);
			left += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = lastX = ev.getX();
			dragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - downX) > touchSlop) {
			dragging = true;
			// Keeps parents such as scroll views from taking the rest of a horizontal drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Children keep taps; the gesture is taken only once it moves beyond the slop.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (dragging) {
				// A finger moving from 100 to 80 adds 20, shifting the content left.
				offsetX += (int) (lastX - ev.getX());
				requestLayout();
			}
			lastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
			// A tap picks the child whose left and right edges span the touch x.
			if (!dragging) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (ev.getX() >= child.getLeft() && ev.getX() < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						break;
					}
				}
			}
			dragging = false;
			return true;
		default:
			// Cancel and other actions end any drag.
			dragging = false;
			return true;
		}
	}
}
