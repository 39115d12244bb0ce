/*
 * Follows the start-up path end to end. The launcher activity hands off to the image splash and
 * finishes. The splash hands off to IndexActivity, whose product grid fills from the server, and
 * two back presses close it. A second test starts the video splash with VIDEO_IMGS and checks two
 * hand-offs: video completion leads to the image splash with IMGS, and that leads home.
 * AppDriver.advance moves simulated time so the delayed hand-offs fire without real waiting.
 */
package com.veldania.mobile_ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.activity.IndexActivity;
import com.veldania.mobile_ticket.activity.SplashIndexImgsActivity;
import com.veldania.mobile_ticket.activity.SplashVideoActivity;
import com.veldania.mobile_ticket.activity.StartActivity;
import com.veldania.stub.host.AppDriver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartJobTest extends AppTestBase {

	@Test
	public void launcherShowsSplashThenHomeTabAndBackTwiceLeaves() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The launch Intent comes from the package manager, so the activity declared as launcher
		// is the one tested.
		StartActivity start = AppDriver.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// After 2 simulated seconds, the next activity has been requested.
		AppDriver.advance(2000);
		Intent splash = AppDriver.nextStarted();
		assertEquals(SplashIndexImgsActivity.class.getName(), splash.getComponent().getClassName());
		assertTrue(start.isFinishing());
		AppDriver.start(splash);
		AppDriver.advance(3000);
		final IndexActivity index = AppDriver.start(AppDriver.nextStarted());

		assertEquals(app.getString(R.string.app_name),
				((TextView) index.findViewById(R.id.tv_current_title)).getText().toString());
		// The products load asynchronously, so the test waits up to 10 seconds for at least one
		// row.
		assertTrue(AppDriver.waitFor(() -> ((GridView) index.findViewById(R.id.lv_dynamicProducts)).getCount() > 0, 10000));

		// The first back press only shows the exit toast and leaves the activity open.
		index.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(app.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
		assertFalse(index.isFinishing());
		// After one simulated second, a second back press finishes the activity.
		AppDriver.advance(1000);
		index.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(index.isFinishing());
	}

	@Test
	public void videoSplashPlaysThenShowsTheImagesWhenTheStartTypeSaysSo() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SplashVideoActivity video = AppDriver.start(new Intent(app, SplashVideoActivity.class)
				.putExtra(StartActivity.KEY, StartActivity.VIDEO_IMGS));
		// The VideoView is taken as the first child of the content root.
		VideoView view = (VideoView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
		// The URI ends with the raw resource id, which shows that the bundled splash video is the
		// one set.
		assertTrue(shadowOf(view).getVideoURIString().endsWith("/" + R.raw.splash_video));
		// Calling the completion listener directly plays the video to its end.
		shadowOf(view).getOnCompletionListener().onCompletion(null);
		Intent next = AppDriver.nextStarted();
		assertEquals(SplashIndexImgsActivity.class.getName(), next.getComponent().getClassName());
		// The -1 default makes a missing extra fail the comparison.
		assertEquals(StartActivity.IMGS, next.getIntExtra(StartActivity.KEY, -1));
		assertTrue(video.isFinishing());

		AppDriver.start(next);
		AppDriver.advance(3000);
		assertEquals(IndexActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
	}
}
