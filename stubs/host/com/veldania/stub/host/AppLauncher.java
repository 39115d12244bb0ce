package com.veldania.stub.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.veldania.config.UrlConfig;
import com.veldania.mobile_ticket.activity.IndexActivity;
import com.veldania.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Stand-in for a phone's launcher: starts the server stand-in, then the app's launcher activity
 * in Robolectric, follows the screens it opens until IndexActivity, lets the home tab load, prints
 * the visible text and writes a picture of the screen (target/screen.png, or -Dscreen=path).
 * Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		StubServer.ensureStarted(UrlConfig.SERVER);
		Context app = RuntimeEnvironment.getApplication();
		Activity current = AppDriver.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		for (int step = 0; step < 20 && !(current instanceof IndexActivity); step++) {
			AppDriver.advance(1000);
			Intent next = AppDriver.nextStarted();
			if (next != null) {
				current = AppDriver.start(next);
			}
		}
		AppDriver.waitFor(() -> false, 3000);
		View screen = current.getWindow().getDecorView();
		System.out.println("== " + current.getClass().getSimpleName());
		System.out.print(AppDriver.visibleText(screen));
		File png = new File(System.getProperty("screen", "target/screen.png"));
		AppDriver.screenshot(screen, png);
		System.out.println("== screenshot: " + png.getAbsolutePath());
	}
}
