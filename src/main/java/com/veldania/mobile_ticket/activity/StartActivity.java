/*
 * Shows a splash layout for two seconds, then opens the video or the image splash screen chosen by
 * the integer resource start_type, and finishes itself. A delayed message posted in onCreate
 * drives the switch, and onDestroy withdraws it so that a screen closed early does not launch the
 * next one. The back key follows a press-twice-to-exit rule that ends the whole process.
 */
package com.veldania.mobile_ticket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.Toast;

import com.veldania.igupwyw.R;

public class StartActivity extends Activity {
	public static final String INDEX_IMGS_PREF = "index_imgs_";
	public static final String INDEX_IMGS_CACHEDIR = "index_imgs_cache";
	public static final String INDEX_IMGS_RECDIR = "index_imgs_recdir";
	public static final String INDEX_IMGS = "index_imgs";
	public static final int INDEX_IMGS_MAX = 6;
	/**
	 * Extra name under which the launched splash screen receives type.
	 */
	public static final String KEY = "type";
	public static final int IMGS = 0;
	public static final int VIDEO = 1;
	public static final int VIDEO_IMGS = 2;
	public static final int IMGS_VIDEO = 3;
	public static final float IMG_HEIGHT = 0.7F;
	public static final float IMG_ADS_HEIGHT = 1.0F;
	/**
	 * Read once from resources in onCreate; it selects the next screen and is passed on under KEY.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_common);
		this.type = getResources().getInteger(R.integer.start_type);
		// Message code 0 is the only one posted, and onDestroy removes it by the same code.
		handler.sendEmptyMessageDelayed(0, 2000);
	}

	@Override
	protected void onDestroy() {
		handler.removeMessages(0);
		super.onDestroy();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent i = new Intent();
			// VIDEO and VIDEO_IMGS go to the video splash, IMGS and IMGS_VIDEO to the image
			// splash; the type travels with the intent so that screen knows which part comes next.
			switch (type) {
			case VIDEO:
			case VIDEO_IMGS: {
				i.setClass(StartActivity.this, SplashVideoActivity.class);
				break;
			}
			case IMGS:
			case IMGS_VIDEO: {
				i.setClass(StartActivity.this, SplashIndexImgsActivity.class);
				break;
			}
			default:
				break;
			}
			i.putExtra(KEY, type);
			startActivity(i);
			// Finishing keeps the splash out of the back stack.
			StartActivity.this.finish();
		}
	};
	
	/**
	 * Time of the first back press, checked against the 2000 ms window.
	 */
	private long exitTime = 0;
	private boolean firstBack = true;

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// Example: presses at 0 ms and 1500 ms exit. Presses at 0 ms and 3000 ms only reset
			// the flag, so the second press shows nothing and a third press starts over with the
			// toast.
			if (firstBack) {
				Toast.makeText(getApplicationContext(),
						R.string.exit_app, Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
				firstBack = false;
			} else {
				if (((System.currentTimeMillis() - exitTime) < 2000)) {
					finish();
					Process.killProcess(Process.myPid());
				} else {
					firstBack = true;
				}
			}
			break;
		}
		default: {
			// Returning false leaves other keys to their default handling.
			result = false;
			break;
		}
		}
		return result;
	}
}
