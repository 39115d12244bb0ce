/*
 * Chooses between the AQuery file cache and a network fetch for a url, based on whether the cache
 * file exists, its age against DEFAULT_CACHE_TIME, network availability and a force flag. Both
 * loadOrHistoryData overloads make the same choice. One reports through ILoadData; the other calls
 * a public method by name through invokeRealCallback.
 */
package com.veldania.net;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.veldania.mobile_ticket.TickerApplication;
import com.veldania.util.LogDebugUtil;

import java.io.File;
import java.lang.reflect.Method;

public class AQueryHelper {
	/**
	 * 2 * 60 * 60 * 1000 = 7,200,000 ms, which is two hours.
	 */
	public static final long DEFAULT_CACHE_TIME = 2 * 60 * 60 * 1000;

	/**
	 * Returns true when no cache file exists for the url, or when it was written more than
	 * DEFAULT_CACHE_TIME ago.
	 */
	public static boolean isCacheExpire(String url) {
		File cacheDir = AQUtility.getCacheDir(TickerApplication.getInstance());
		File file = AQUtility.getCacheFile(cacheDir, url);
		boolean ret = file.exists();
		if (ret) {
			if (System.currentTimeMillis() - file.lastModified() > DEFAULT_CACHE_TIME) {
				ret = false;
			} else {
				ret = true;
			}
		}
		// ret means a fresh cache file exists, hence the negation. The age test is strict, so a
		// file exactly 7,200,000 ms old is still fresh, while one 10,800,000 ms old is expired.
		return !ret;
	}

	/**
	 * With no cache file and a network, it fetches the url. Offline, it calls back at once with
	 * the nonexistent cache file and status code 100. With a cache file, it refetches only when
	 * online and either expired or isforce. Otherwise it hands back the cached file with
	 * NETWORK_OK, even if the file is stale.
	 */
	public static void loadOrHistoryData(final AQuery aquery, final String url,
			final ILoadData handler, boolean isforce) {
		File cacheDir = AQUtility.getCacheDir(TickerApplication.getInstance());
		File file = AQUtility.getCacheFile(cacheDir, url);
		boolean hasCache = file.exists();
		boolean networkAvailable = AQUtility.isNetworkAvailable();
		if (!hasCache) {
			if (networkAvailable) {
				// refresh(true) makes AQuery skip any cached copy, and fileCache(true) saves the
				// download as the cache file that later exists and lastModified checks find.
				aquery.ajax(url, null, File.class, new AjaxCallback<File>() {
					public void callback(String url, File object,
							AjaxStatus status) {
						handler.onloadOrHistoryDataCallback(url, object, status);
					}

				}.refresh(true).fileCache(true));

			} else {
				handler.onloadOrHistoryDataCallback(url, file, new AjaxStatus(
						100, null));
			}
		} else {
			boolean cacheExpired = System.currentTimeMillis() - file.lastModified() > DEFAULT_CACHE_TIME;
			if (networkAvailable) {
				if (cacheExpired || isforce) {
					aquery.ajax(url, null, File.class,
							new AjaxCallback<File>() {
								public void callback(String url, File object,
										AjaxStatus status) {
									handler.onloadOrHistoryDataCallback(url,
											object, status);
								}
							}.refresh(true).fileCache(true));
				} else {
					handler.onloadOrHistoryDataCallback(url, file,
							new AjaxStatus(AjaxStatus.NETWORK_OK, null));
				}
			} else {
				handler.onloadOrHistoryDataCallback(url, file, new AjaxStatus(
						AjaxStatus.NETWORK_OK, null));
			}
		}
	}

	/**
	 * handler must expose a public method, named by callback, that takes (String, File,
	 * AjaxStatus).
	 */
	public static void loadOrHistoryData(final AQuery aquery, final String url,
			final Object handler, final String callback, boolean isforce) {
		File cacheDir = AQUtility.getCacheDir(TickerApplication.getInstance());
		File file = AQUtility.getCacheFile(cacheDir, url);
		boolean hasCache = file.exists();
		boolean networkAvailable = AQUtility.isNetworkAvailable();
		if (!hasCache) {
			if (networkAvailable) {
				aquery.ajax(url, null, File.class, new AjaxCallback<File>() {
					public void callback(String url, File object,
							AjaxStatus status) {
						invokeRealCallback(handler, callback, url, object,
								status);
					}

				}.refresh(true).fileCache(true));

			} else {
				invokeRealCallback(handler, callback, url, file, new AjaxStatus(
						100, null));
			}
		} else {
			boolean cacheExpired = System.currentTimeMillis() - file.lastModified() > DEFAULT_CACHE_TIME;
			if (networkAvailable) {
				if (cacheExpired || isforce) {
					aquery.ajax(url, null, File.class,
							new AjaxCallback<File>() {
								public void callback(String url, File object,
										AjaxStatus status) {
									invokeRealCallback(handler, callback, url,
											object, status);
								}
							}.refresh(true).fileCache(true));
				} else {
					invokeRealCallback(handler, callback, url, file,
							new AjaxStatus(AjaxStatus.NETWORK_OK, null));
				}
			} else {
				invokeRealCallback(handler, callback, url, file, new AjaxStatus(
						AjaxStatus.NETWORK_OK, null));
			}
		}
	}

	public static void invokeRealCallback(Object handler, String callback,
			String url, File file, AjaxStatus status) {
		try {
			// getMethod matches only public methods with exactly these parameter types. A missing
			// method, a null handler or an exception thrown by the callback all end in the catch,
			// which only logs it.
			Method method = handler.getClass().getMethod(callback,
					new Class[] { String.class, File.class, AjaxStatus.class });
			method.invoke(handler, url, file, status);
		} catch (Exception e) {
			LogDebugUtil.v("error", e.toString());
		}
	}

}
