/*
 * Saves the start-up images sent in a JSON array: it downloads at most INDEX_IMGS_MAX of them into
 * a staging directory, then clears the cache directory and moves the files in. If nothing
 * downloads, the old cached images stay.
 */
package com.veldania.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.veldania.mobile_ticket.activity.StartActivity;
import com.veldania.net.Http;
import com.veldania.util.LogDebugUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 保存首页返回的启动图(最多StartActivity.INDEX_IMGS_MAX张)，下次启动时由SplashIndexImgsActivity显示。
 * 先下载到INDEX_IMGS_RECDIR，全部下完后再替换INDEX_IMGS_CACHEDIR里的旧图。
 */
public class IndexImgsService extends IntentService {

	public IndexImgsService() {
		super("IndexImgsService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String imgs = intent == null ? null : intent.getStringExtra(StartActivity.INDEX_IMGS);
		if (TextUtils.isEmpty(imgs)) {
			return;
		}
		try {
			JSONArray array = new JSONArray(imgs);
			File recDir = getDir(StartActivity.INDEX_IMGS_RECDIR, MODE_PRIVATE);
			// Leftovers from an earlier run must go so only this run's files are moved.
			clearDir(recDir);
			int kept = 0;
			// File names use the count of successes, so they stay contiguous: with MAX 3 and url1
			// failing, url0, url2 and url3 become suffixes 0, 1 and 2, and url4 is never tried.
			for (int i = 0; i < array.length() && kept < StartActivity.INDEX_IMGS_MAX; i++) {
				if (Http.download(array.getString(i), new File(recDir, StartActivity.INDEX_IMGS_PREF + kept))) {
					kept++;
				}
			}
			// Keeps the previous images rather than emptying the cache.
			if (kept == 0) {
				return;
			}
			File cacheDir = getDir(StartActivity.INDEX_IMGS_CACHEDIR, MODE_PRIVATE);
			clearDir(cacheDir);
			for (File f : recDir.listFiles()) {
				f.renameTo(new File(cacheDir, f.getName()));
			}
		} catch (JSONException e) {
			// A malformed array is logged and nothing is changed.
			LogDebugUtil.e("IndexImgsService", e.toString());
		}
	}

	private static void clearDir(File dir) {
		for (File f : dir.listFiles()) {
			f.delete();
		}
	}
}
