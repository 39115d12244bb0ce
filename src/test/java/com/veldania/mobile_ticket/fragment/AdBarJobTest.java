/*
 * Drives the index screen's ad bar while on a mobile network. It waits for the bar to show and
 * checks that its two-child flipper turns on its own. It then clicks each child: the first opens a
 * browser through ACTION_VIEW. The second asks in an alert before starting DownloadService, and
 * after HomeJobTest.setNetwork(true) switches to WiFi, the same click starts the download at once.
 * Closing the bar hides it and stops the flipping.
 */
package com.veldania.mobile_ticket.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.AppTestBase;
import com.veldania.mobile_ticket.activity.IndexActivity;
import com.veldania.service.DownloadService;
import com.veldania.stub.host.AppDriver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class AdBarJobTest extends AppTestBase {

	@Test
	public void adBarFlipsOpensTheBrowserAsksBeforeADownloadOffWifiAndCloses() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected TYPE_MOBILE network is what makes the download path ask first.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		IndexActivity index = AppDriver.start(new Intent(app, IndexActivity.class));
		View bar = index.findViewById(R.id.rl_longteng_ad);
		ViewFlipper flipper = (ViewFlipper) index.findViewById(R.id.longteng_flipper);
		assertTrue(AppDriver.waitFor(() -> bar.getVisibility() == View.VISIBLE, 10000));
		assertEquals(2, flipper.getChildCount());
		assertTrue(flipper.isFlipping());
		// After 5000 ms, the flipper has moved from child 0 to child 1.
		AppDriver.advance(5000);
		assertEquals(1, flipper.getDisplayedChild());

		// Discards one earlier started activity so the next nextStarted returns the browser
		// intent.
		AppDriver.nextStarted();
		flipper.getChildAt(0).performClick();
		Intent browser = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.shilijixie.example/promo.html", browser.getDataString());

		GridView products = (GridView) index.findViewById(R.id.lv_dynamicProducts);
		// Waits for the home products so that loading has run before the service queue is emptied.
		assertTrue(AppDriver.waitFor(() -> products.getCount() > 0, 10000));
		// Drains every service started so far, so the null check below sees only what the click
		// started.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		flipper.getChildAt(1).performClick();
		assertNull("not on WiFi: nothing downloads before the user agrees", shadowOf(app).getNextStartedService());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(index.getString(R.string.download_tip), shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Advances 10 ms so the work posted by the positive button runs before the queue is read.
		AppDriver.advance(10);
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		assertEquals("http://www.shilijixie.example/download/shili.apk", download.getStringExtra("url"));
		assertEquals("download_app", download.getStringExtra("event"));
		HomeJobTest.setNetwork(true);
		flipper.getChildAt(1).performClick();
		assertEquals("on WiFi it downloads at once", DownloadService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		index.findViewById(R.id.cancel_longteng_led).performClick();
		assertEquals(View.GONE, bar.getVisibility());
		assertFalse(flipper.isFlipping());
	}
}
