// Stand-in for android-query's AjaxCallback: only the members this app calls, written for this project.
package com.androidquery.callback;

public class AjaxCallback<T> {
	private static boolean reuseHttpClient;

	private boolean refresh;
	private boolean fileCache;

	public AjaxCallback() {
	}

	/** Called on the main thread with the result; a null object means the request failed. */
	public void callback(String url, T object, AjaxStatus status) {
	}

	/** Stored only: ajax requests always go to the network in this stand-in. */
	public AjaxCallback<T> refresh(boolean refresh) {
		this.refresh = refresh;
		return this;
	}

	/** When set, a File result is written to AQUtility's cache file for the url. */
	public AjaxCallback<T> fileCache(boolean fileCache) {
		this.fileCache = fileCache;
		return this;
	}

	public boolean isFileCache() {
		return fileCache;
	}

	/** Stored only; each request opens its own connection. */
	public static void setReuseHttpClient(boolean reuse) {
		reuseHttpClient = reuse;
	}
}
