package com.veldania.stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Stand-in for the device that runs the app: drives it inside Robolectric, the host here. It lets
 * the main looper run what the app's background work posted, starts the activity the app asked
 * for, and reads the screen (visible text, a PNG picture).
 */
public final class AppDriver {
	private AppDriver() {
	}

	/** Runs posted main-thread work until cond holds or about timeoutMs of real time has passed. */
	public static boolean waitFor(Callable<Boolean> cond, long timeoutMs) throws Exception {
		for (long waited = 0; waited <= timeoutMs; waited += 20) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Lets the app's clock run on by ms, running what falls due. */
	public static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The intent of the last activity the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity an intent names, as Android does, and brings it to the front. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Text of the TextViews (buttons and edits included) on screen under root, one per line. */
	public static String visibleText(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/** Draws root as it is laid out into a PNG file. */
	public static void screenshot(View root, File png) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
