/*
 * Network helpers: a WiFi check and a blocking download of a URL into a file that reports success
 * as a boolean. download must run off the main thread.
 */
package com.veldania.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Http {
	/**
	 * 当前是否连着WiFi
	 */
	public static boolean isWifi(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// True only for an active, connected WiFi network.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 下载url到文件，成功返回true
	 */
	public static boolean download(String url, File to) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Both connect and read stop after 15 seconds with an IOException, which takes the
			// failure path.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Any status other than 200 returns false before the file is opened, so no file is
			// created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(to);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return true;
		} catch (IOException e) {
			// Removes a partly written file so a failed download leaves nothing behind.
			to.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
