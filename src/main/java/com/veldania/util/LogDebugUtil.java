/*
 * Wraps android.util.Log so that verbose and error messages are written only in builds where
 * BuildConfig.DEBUG is true.
 */
package com.veldania.util;

import android.util.Log;

import com.veldania.igupwyw.BuildConfig;

/**
 * 调试日志，只在debug包里输出
 */
public class LogDebugUtil {
	public static void v(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			// String.valueOf turns a null tag or message into the text "null" before it reaches
			// Log.
			Log.v(String.valueOf(tag), String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(String.valueOf(tag), String.valueOf(msg));
		}
	}
}
