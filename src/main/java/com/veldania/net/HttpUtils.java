/*
 * Sends form or multipart POST requests and parses each response body as a JSON object. postJSON
 * builds the request entity and gets a new client from getHttpClient on every call. It wraps
 * encoding and transport failures in NetworkException. getHttpClient sets the timeouts and, when
 * WiFi is off, routes traffic through the preferred APN's proxy. trimBrackets strips one pair of
 * surrounding parentheses.
 */
package com.veldania.net;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.veldania.mobile_ticket.TickerApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

	/**
	 * Both timeouts are in milliseconds, so 60000 means 60 seconds.
	 */
	private static final int CONNECTION_TIMEOUT = 60000;
	private static final int SOCKET_TIMEOUT = 60000;

	public static HttpClient getHttpClient() {
		Context context = TickerApplication.getInstance();

		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
		HttpClient httpClient = new DefaultHttpClient(params);
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			// 未开启 WiFi 时，读取当前 APN 的代理设置
			Uri uri = Uri.parse("content://telephony/carriers/preferapn");
			Cursor mCursor = context.getContentResolver().query(uri, null,
					null, null, null);
			// Only the first row of the preferred-APN query is read. A null or empty cursor leaves
			// the client without a proxy.
			if (mCursor != null && mCursor.moveToFirst()) {
				String proxyStr = mCursor.getString(mCursor
						.getColumnIndex("proxy"));
				if (proxyStr != null && proxyStr.trim().length() > 0) {
					// The proxy port is fixed at 80. A null, empty or whitespace-only proxy value
					// sets no proxy.
					HttpHost proxy = new HttpHost(proxyStr, 80);
					httpClient.getParams().setParameter(
							ConnRoutePNames.DEFAULT_PROXY, proxy);
				}
			}
			// The cursor is closed outside the moveToFirst check, so an empty cursor is released
			// too.
			if (mCursor != null) {
				mCursor.close();
			}

		}
		return httpClient;
	}

	public static JSONObject postJSON(String url, List<NameValuePair> params,
			String partName, String fileName, String mime, byte[] datas)
			throws NetworkException, JSONException {
		// Copies params so the caller's list is never modified. A null params throws
		// NullPointerException here, before any request is built.
		List<NameValuePair> mewParams = new ArrayList<NameValuePair>(params);
		Log.d("HttpUtils", url);
		for (NameValuePair param : mewParams) {
			Log.d("HttpUtils", String.format(" --> %s = %s", param.getName(),
					param.getValue()));
		}
		Log.e("HttpUtils", "******"+String.format(" --> %s: (%s, %s) %d bytes",
				partName, fileName, mime, datas == null ? 0
						: datas.length));

		HttpPost method = new HttpPost(url);
		HttpResponse response = null;
		String result = null;

		try {
			// Multipart is used only when partName is set and datas holds at least one byte.
			// Otherwise every param is sent URL-encoded in UTF-8, and the file arguments are
			// ignored.
			if (partName != null && datas != null && datas.length > 0) {

				Charset charset = Charset.forName("UTF-8");
				MultipartEntity me = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);

				for (NameValuePair param : mewParams) {
					me.addPart(param.getName(), new StringBody(param.getValue(),
							charset));
				}
				mime = mime == null ? "image/jpeg" : mime;
				// fileName defaults to "android-pic.jpg" and mime to "image/jpeg".
				me.addPart(partName, new ByteArrayBody(datas, mime,
						fileName == null ? "android-pic.jpg"
								: fileName));

				method.setEntity(me);
			} else {
				method.setEntity(new UrlEncodedFormEntity(mewParams,
						HTTP.UTF_8));
			}

			response = getHttpClient().execute(method);

			// Reads the whole body as a string. A body that is not a JSON object makes the
			// constructor below throw JSONException, which is not wrapped and reaches the caller.
			result = EntityUtils.toString(response.getEntity());

			Log.e("HttpUtils", method.toString());
			Log.d("HttpUtils", result);

			return new JSONObject(result);

		} catch (UnsupportedEncodingException e) {
			// Checked transport and encoding failures become NetworkException, and so does
			// ParseException, which is a runtime exception. Other runtime exceptions pass through
			// unchanged.
			throw new NetworkException(e);
		} catch (ParseException e) {
			throw new NetworkException(e);
		} catch (ClientProtocolException e) {
			throw new NetworkException(e);
		} catch (IOException e) {
			throw new NetworkException(e);
		}

	}

	/**
	 * Removes at most one leading '(' and one trailing ')', each independently. For example,
	 * "(abc)" and "(abc" both become "abc". A null or empty input is returned as is.
	 */
	private static String trimBrackets(String result) {
		if (!TextUtils.isEmpty(result)) {
			StringBuilder sb = new StringBuilder(result);
			if (sb.charAt(0) == '(') {
				sb.deleteCharAt(0);
			}
			if (sb.charAt(sb.length() - 1) == ')') {
				sb.deleteCharAt(sb.length() - 1);
			}
			result = sb.toString();
		}
		return result;
	}
}
