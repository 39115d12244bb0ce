/*
 * Wraps one Activity to control its soft keyboard, and every method reads the activity given to
 * the constructor. Hiding asks the input method service to close the keyboard for the focused
 * view's window. Showing either sets the window's soft input mode to visible or asks the service
 * to open the keyboard for a given view.
 */
package com.veldania.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * 
 * 输入法显示控制器
 * 
 */
public class CommonInputMethodManager {
	/** 上下文 */
	private Activity activity;

	/**
	 * 输入法显示控制器
	 * 
	 * @param activity
	 * 
	 */
	public CommonInputMethodManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 隐藏输入法
	 */
	public boolean hideSoftInput() {
		// 隐藏输入法
		InputMethodManager im = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no focused view there is no window token to pass, so nothing is hidden, yet true is
		// still returned.
		if (activity.getCurrentFocus() != null)
			im.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		return true;
	}

	/**
	 * 显示输入法
	 */
	public void showSoftInput() {

		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * 自动显示输入法
	 * 
	 * @param vi
	 */
	public void autoShowSoftInput(View vi) {
		((InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(vi, InputMethodManager.SHOW_IMPLICIT);
	}
}
