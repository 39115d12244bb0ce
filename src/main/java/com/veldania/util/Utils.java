/*
 * Intent and image helpers. One checks whether any activity resolves an Intent before it is
 * started; the other turns a picked image Uri into a file path.
 */
package com.veldania.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class Utils {
	/**
	 * 是否有应用能处理这个Intent
	 */
	public static boolean isIntentSafe(Context ctx, Intent intent) {
		return !ctx.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/**
	 * 由图片Uri得到文件路径，得不到时返回null
	 */
	public static String getPicPathFromUri(Uri uri, Activity activity) {
		// A file Uri already carries the path. Any other Uri is looked up in the MediaStore DATA
		// column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = activity.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			// An empty cursor or a null cursor both leave the path null.
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
