/*
 * A single preferences holder for the whole application. The instance is created at class load
 * without a Context, and every call looks up the private SharedPreferences named by
 * TickerApplication.PREF_NAME at that moment.
 */
package com.veldania.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldania.mobile_ticket.TickerApplication;

/**
 * 应用级的SharedPreferences，单例在Context存在之前就可以创建，用到时才打开
 */
public class SYSharedPreferences {
	private static final SYSharedPreferences instance = new SYSharedPreferences();

	private SYSharedPreferences() {
	}

	public static SYSharedPreferences getInstance() {
		return instance;
	}

	/**
	 * TickerApplication.getInstance() must already be set whenever a preference is read or
	 * written.
	 */
	private SharedPreferences prefs() {
		return TickerApplication.getInstance().getSharedPreferences(
				TickerApplication.PREF_NAME, Context.MODE_PRIVATE);
	}

	public void putBoolean(String key, boolean value) {
		// commit writes synchronously, so the calling thread waits until the value has been
		// stored.
		prefs().edit().putBoolean(key, value).commit();
	}
}
