/*
 * TextView with text and colour setters named for characters; both pass straight to the TextView.
 */
package com.veldania.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示一段文字的TextView
 */
public class CharTextView extends TextView {
	public CharTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChars(String chars) {
		setText(chars);
	}

	public void setCharsColor(int color) {
		setTextColor(color);
	}
}
