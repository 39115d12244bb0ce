/*
 * Checks AQueryHelper.loadOrHistoryData, which answers a URL from AQuery's cache file or by
 * fetching it, reporting through a callback with the URL, the file and an AjaxStatus. load()
 * clears answer and code and routes the callback to onAnswer, so an answer still null just after
 * the call means a fetch is pending. Offline without a cache gives code 100 and no file, and
 * offline with any cache serves it. Online, a fresh cache is served at once, but a stale or forced
 * load fetches.
 */
package com.veldania.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.veldania.config.UrlConfig;
import com.veldania.mobile_ticket.AppTestBase;
import com.veldania.mobile_ticket.TickerApplication;
import com.veldania.mobile_ticket.fragment.HomeJobTest;
import com.veldania.stub.host.AppDriver;
import com.veldania.util.FileUtils;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

public class AQueryHelperTest extends AppTestBase {
	private static final String URL = UrlConfig.CONTACTME_URL;
	private final AQuery aquery = new AQuery(TickerApplication.getInstance());
	private String answer;
	private int code;

	@Test
	public void withoutCacheItFetchesWhenOnlineAndReportsCode100WhenOffline() throws Exception {
		HomeJobTest.setNetwork(false);
		load(false);
		assertEquals(100, code);
		assertNull(answer);
		// No cache file counts as expired.
		assertTrue(AQueryHelper.isCacheExpire(URL));

		HomeJobTest.setNetwork(true);
		load(false);
		assertTrue(AppDriver.waitFor(() -> code == 200, 10000));
		assertTrue(answer.contains("示例精密机械有限公司"));
		assertTrue("the answer is kept as the cache", cache().exists());
	}

	@Test
	public void aCacheIsServedOfflineOrWhileFreshAndRefetchedWhenStaleOrForced() throws Exception {
		// Backdating the modified time by DEFAULT_CACHE_TIME plus 1000 makes the cache stale.
		cache("{\"companyName\":\"kept\"}", System.currentTimeMillis() - AQueryHelper.DEFAULT_CACHE_TIME - 1000);
		assertTrue(AQueryHelper.isCacheExpire(URL));
		HomeJobTest.setNetwork(false);
		load(false);
		assertEquals("offline: the stale cache", 200, code);
		assertTrue(answer.contains("kept"));

		HomeJobTest.setNetwork(true);
		load(false);
		assertNull("stale: fetched, not answered at once", answer);
		assertTrue(AppDriver.waitFor(() -> answer != null, 10000));
		assertTrue(answer.contains("示例精密机械有限公司"));

		cache("{\"companyName\":\"fresh\"}", System.currentTimeMillis() - 1000);
		assertFalse("written a moment ago", AQueryHelper.isCacheExpire(URL));
		load(false);
		assertTrue("fresh: the cache at once", answer.contains("fresh"));
		load(true);
		assertNull("forced: fetched", answer);
		assertTrue(AppDriver.waitFor(() -> answer != null, 10000));
		assertTrue(answer.contains("示例精密机械有限公司"));
	}

	@Test
	public void theNamedCallbackGetsTheSameAnswers() throws Exception {
		HomeJobTest.setNetwork(false);
		// The overload that names a method of this object delivers the same arguments to onAnswer.
		AQueryHelper.loadOrHistoryData(aquery, URL, this, "onAnswer", false);
		assertEquals(100, code);
		cache("{\"companyName\":\"kept\"}", System.currentTimeMillis() - 1000);
		AQueryHelper.loadOrHistoryData(aquery, URL, this, "onAnswer", false);
		assertEquals(200, code);
		assertTrue(answer.contains("kept"));
	}

	public void onAnswer(String url, File file, AjaxStatus status) {
		assertEquals(URL, url);
		code = status.getCode();
		// A null or missing file gives no answer, as in the code-100 case.
		answer = file != null && file.exists() ? FileUtils.readDataFromFile(file) : null;
	}

	private void load(boolean force) {
		answer = null;
		code = 0;
		AQueryHelper.loadOrHistoryData(aquery, URL, new ILoadData() {
			@Override
			public void loadOrHistoryData() {
			}

			@Override
			public void onloadOrHistoryDataCallback(String url, File cacheFile, AjaxStatus status) {
				onAnswer(url, cacheFile, status);
			}
		}, force);
	}

	private static File cache() {
		return AQUtility.getCacheFile(AQUtility.getCacheDir(TickerApplication.getInstance()), URL);
	}

	/**
	 * Writes the text into the URL's cache file and sets its modified time, asserting that it
	 * took, since freshness is judged by that time.
	 */
	private static void cache(String text, long modified) throws Exception {
		FileOutputStream out = new FileOutputStream(cache());
		out.write(text.getBytes("UTF-8"));
		out.close();
		assertTrue(cache().setLastModified(modified));
	}
}
