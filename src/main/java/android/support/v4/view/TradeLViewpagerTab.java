/*
 * A LinearLayout that ViewPager treats as a decor view, so the pager lays it out as a fixed strip
 * beside its pages rather than as a page.
 */
package android.support.v4.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TradeLViewpagerTab extends LinearLayout implements ViewPager.Decor {
    public TradeLViewpagerTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public TradeLViewpagerTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
