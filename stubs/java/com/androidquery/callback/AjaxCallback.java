// Stand-in for android-query's AjaxCallback: only the members this app calls, written for this project.
package com.androidquery.callback;

public class AjaxCallback<T> {
	public AjaxCallback() {
	}

	/** Called on the main thread with the result; a null object means the request failed. */
	public void callback(String url, T object, AjaxStatus status) {
	}

	/** Ajax requests always go to the network in this stand-in, so there is nothing to refresh. */
	public AjaxCallback<T> refresh(boolean refresh) {
		return this;
	}

	/** File results are always kept in AQUtility's cache file for the url in this stand-in. */
	public AjaxCallback<T> fileCache(boolean fileCache) {
		return this;
	}

	/** Each request opens its own connection, so there is nothing to reuse. */
	public static void setReuseHttpClient(boolean reuse) {
	}
}
