/*
 * Confirmation dialog shown before a download when not on WiFi.
 */
package com.veldania.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.veldania.igupwyw.R;

/**
 * 不是WiFi时下载前的确认框
 */
public class DownloadAlert extends AlertDialog {
	public DownloadAlert(Activity activity, DialogInterface.OnClickListener okListener) {
		super(activity);
		setTitle(R.string.app_tip);
		setMessage(activity.getString(R.string.download_tip));
		// Confirm runs the caller's listener; show() must still be called by the caller.
		setButton(BUTTON_POSITIVE, activity.getString(R.string.confirm), okListener);
		// A null listener means Cancel only dismisses the dialog.
		setButton(BUTTON_NEGATIVE, activity.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
	}
}
