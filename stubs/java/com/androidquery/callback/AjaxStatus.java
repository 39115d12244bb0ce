// Stand-in for android-query's AjaxStatus: only the members this app calls, written for this project.
package com.androidquery.callback;

public class AjaxStatus {
	public static final int NETWORK_OK = 200;

	private final int code;
	private final String message;

	public AjaxStatus(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
