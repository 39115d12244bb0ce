// Stand-in for android-query's AQUtility: only the members this app calls, written for this project.
package com.androidquery.util;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AQUtility {
	private static Context context;

	/** Stores the application context of ctx (ctx itself if it has none). */
	public static void setContext(Context ctx) {
		if (ctx == null) {
			context = null;
			return;
		}
		Context app = ctx.getApplicationContext();
		context = app != null ? app : ctx;
	}

	public static Context getContext() {
		return context;
	}

	/** The folder "aquery" under ctx.getCacheDir(), created if missing. */
	public static File getCacheDir(Context ctx) {
		File dir = new File(ctx.getCacheDir(), "aquery");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** A file in dir named by the hex MD5 of the url, so the same url always maps to the same file. */
	public static File getCacheFile(File dir, String url) {
		return new File(dir, md5(url));
	}

	@SuppressWarnings("deprecation")
	public static boolean isNetworkAvailable() {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		android.net.NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static String md5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] hash = md.digest(String.valueOf(s).getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
