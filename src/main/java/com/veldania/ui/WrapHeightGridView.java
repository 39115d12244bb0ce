/*
 * A GridView that shows all of its rows when placed in a scroll container, because onMeasure swaps
 * the incoming height spec for an AT_MOST spec with a very large size.
 */
package com.veldania.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在ScrollView里时显示全部行的GridView
 */
public class WrapHeightGridView extends GridView {
	public WrapHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by two keeps the size inside the 30 bits that MeasureSpec leaves after
		// its two mode bits. AT_MOST then lets the grid grow to the full height of its content.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
