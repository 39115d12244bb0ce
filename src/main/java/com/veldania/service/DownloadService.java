/*
 * Downloads the file named by the "url" extra on the IntentService worker thread, then opens it
 * with any app that views its MIME type. Progress toasts are posted to the main looper because
 * this thread has none. Intents are handled one at a time.
 */
package com.veldania.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.veldania.igupwyw.R;
import com.veldania.net.Http;
import com.veldania.ui.help.ToastHelper;

import java.io.File;

/**
 * 下载广告的文件(extra "url")，下完后打开它
 */
public class DownloadService extends IntentService {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing Intent or url ends the work quietly, with no toast.
		String url = intent == null ? null : intent.getStringExtra("url");
		if (TextUtils.isEmpty(url)) {
			return;
		}
		toast(R.string.download_start);
		// Falls back to the internal cache directory when external storage is unavailable.
		File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = getCacheDir();
		}
		String name = Uri.parse(url).getLastPathSegment();
		// The file is named after the URL's last path segment, or "download" when there is none; a
		// file of the same name is overwritten.
		File file = new File(dir, TextUtils.isEmpty(name) ? "download" : name);
		if (!Http.download(url, file)) {
			toast(R.string.download_fail);
			return;
		}
		toast(R.string.download_done);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				MimeTypeMap.getFileExtensionFromUrl(file.getName()));
		Intent open = new Intent(Intent.ACTION_VIEW);
		open.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		// Needed because the activity is started from a service, not an activity.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(open);
	}

	private void toast(final int msgId) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ToastHelper.getInstance().show(msgId);
			}
		});
	}
}
