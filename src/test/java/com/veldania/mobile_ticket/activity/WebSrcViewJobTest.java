/*
 * Starts WebSrcViewActivity with no extras and checks that it loads DEFAULT_PAGE into its WebView
 * with file access off and the loading overlay load_root hidden.
 */
package com.veldania.mobile_ticket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.AppTestBase;
import com.veldania.stub.host.AppDriver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WebSrcViewJobTest extends AppTestBase {

	@Test
	public void loadsItsPageAndBackCloses() throws Exception {
		WebSrcViewActivity web = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), WebSrcViewActivity.class));
		WebView page = (WebView) web.findViewById(R.id.webView);
		assertEquals(WebSrcViewActivity.DEFAULT_PAGE, shadowOf(page).getLastLoadedUrl());
		assertFalse("the page reads no local files", page.getSettings().getAllowFileAccess());
		assertEquals(View.GONE, web.findViewById(R.id.load_root).getVisibility());
		// A freshly loaded page has no forward history, so the forward button starts disabled.
		assertFalse(web.findViewById(R.id.button_forword).isEnabled());
		// On the first page, back finishes the activity instead of navigating within the WebView.
		web.findViewById(R.id.button_back).performClick();
		assertTrue(web.isFinishing());
	}
}
