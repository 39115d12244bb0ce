/*
 * LinearLayout that puts one child per adapter item and rebuilds every child whenever the adapter
 * reports a change. Views are never recycled: each rebuild calls getView with a null convertView.
 * One shared click listener is applied to current and future children.
 */
package com.veldania.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * 每个adapter条目一个子View的LinearLayout，数据变化时重建
 */
public class ExpandLinearLayout extends LinearLayout {
	private Adapter adapter;
	private View.OnClickListener itemClickListener;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public ExpandLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			// Stops changes on the old adapter from rebuilding this layout.
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillViews();
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		this.itemClickListener = listener;
		// Also applied to children that already exist, since they were built before the listener
		// was set.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(listener);
		}
	}

	private void fillViews() {
		// Old children are dropped before rebuilding, so nothing is reused or duplicated.
		removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			View child = adapter.getView(i, null, this);
			if (itemClickListener != null) {
				child.setOnClickListener(itemClickListener);
			}
			addView(child);
		}
	}
}
