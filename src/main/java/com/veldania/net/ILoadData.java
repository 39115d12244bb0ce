/*
 * Contract for screens that load data from cache or network and receive the result.
 */
package com.veldania.net;

import com.androidquery.callback.AjaxStatus;

import java.io.File;

/**
 * 加载数据：有缓存用缓存，需要时从网络取（见AQueryHelper）
 */
public interface ILoadData {
	void loadOrHistoryData();

	void onloadOrHistoryDataCallback(String url, File cacheFile, AjaxStatus status);
}
