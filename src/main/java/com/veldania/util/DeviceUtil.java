/*
 * Returns a device identifier. It uses the IMEI from TelephonyInfo when one is available,
 * otherwise ANDROID_ID, and never returns null.
 */
package com.veldania.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceUtil {
	/**
	 * 设备号：IMEI，拿不到时用ANDROID_ID
	 */
	public static String getDeviceId(Context ctx) {
		String id = null;
		try {
			id = TelephonyInfo.getInstance(ctx).getImei();
		} catch (SecurityException e) {
			LogDebugUtil.e("DeviceUtil", e.toString());
		}
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// When neither source gives a value, the result is an empty string.
		return id == null ? "" : id;
	}
}
