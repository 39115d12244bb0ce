/*
 * Follows splash images from the home answer to the next launch. Loading the index screen starts
 * IndexImgsService with the image list, and the service is run by hand and saves three files. The
 * launcher's StartActivity then opens SplashIndexImgsActivity, which shows each image for
 * SHOW_TIME before starting IndexActivity and finishing both screens.
 */
package com.veldania.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.AppTestBase;
import com.veldania.mobile_ticket.activity.IndexActivity;
import com.veldania.mobile_ticket.activity.SplashIndexImgsActivity;
import com.veldania.mobile_ticket.activity.StartActivity;
import com.veldania.stub.host.AppDriver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

/** With the start command's native graphics, which decode the kept images for real. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashImagesJobTest extends AppTestBase {

	@Test
	public void splashImagesOfTheHomeAnswerShowAtTheNextStart() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final IndexActivity index = AppDriver.start(new Intent(app, IndexActivity.class));
		assertTrue(AppDriver.waitFor(() -> ((GridView) index.findViewById(R.id.lv_dynamicProducts)).getCount() > 0, 30000));
		Intent kept = shadowOf(app).getNextStartedService();
		// Other services may be started first; intents are skipped until the one carrying
		// INDEX_IMGS.
		while (!kept.hasExtra(StartActivity.INDEX_IMGS)) {
			kept = shadowOf(app).getNextStartedService();
		}
		assertEquals(IndexImgsService.class.getName(), kept.getComponent().getClassName());
		// Robolectric records started services without running them, so the kept intent is
		// delivered to a built service with start id 1.
		Robolectric.buildService(IndexImgsService.class, kept).create().startCommand(0, 1);
		assertTrue(AppDriver.waitFor(() -> app.getDir(StartActivity.INDEX_IMGS_CACHEDIR, 0).list().length == 3, 30000));

		StartActivity start = AppDriver.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// Lets StartActivity's scheduled work run so it starts the splash screen.
		AppDriver.advance(2000);
		SplashIndexImgsActivity splash = AppDriver.start(AppDriver.nextStarted());
		ImageView shown = (ImageView) splash.findViewById(R.id.splash_img);
		Set<Bitmap> images = new HashSet<Bitmap>();
		for (int i = 0; i < 3; i++) {
			Bitmap image = ((BitmapDrawable) shown.getDrawable()).getBitmap();
			assertEquals(800, image.getHeight());
			images.add(image);
			// Nothing may be started while images remain; three distinct bitmaps show that each
			// kept image was shown once.
			assertEquals(null, AppDriver.nextStarted());
			AppDriver.advance(SplashIndexImgsActivity.SHOW_TIME);
		}
		assertEquals(3, images.size());
		assertEquals(IndexActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
		assertTrue(splash.isFinishing() && start.isFinishing());
	}
}
