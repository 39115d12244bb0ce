/*
 * Splash slideshow: lists the image files in the cache directory, sorts them by path and shows
 * each for SHOW_TIME milliseconds through a Handler. When the directory is empty it shows img_def
 * for one interval. Afterwards it starts the video splash when the Intent asked for images then
 * video, and the index screen otherwise.
 */
package com.veldania.mobile_ticket.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.veldania.igupwyw.R;

import java.io.File;
import java.util.Arrays;

/**
 * 启动图：依次显示IndexImgsService保存的图片，没有时显示默认图，然后进入首页(IMGS_VIDEO时先放视频)
 */
public class SplashIndexImgsActivity extends Activity {
	/**
	 * Milliseconds each image stays on screen.
	 */
	public static final int SHOW_TIME = 1500;
	private final Handler handler = new Handler();
	private ImageView splashImg;
	private File[] imgs;
	/**
	 * Position of the next image to show; advanced only by showNext.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_simple);
		splashImg = (ImageView) findViewById(R.id.splash_img);
		imgs = getDir(StartActivity.INDEX_IMGS_CACHEDIR, MODE_PRIVATE).listFiles();
		Arrays.sort(imgs);
		// With no images the default picture shows and showNext runs after one interval; index 0
		// is not below 0, so it goes straight to next().
		if (imgs.length == 0) {
			splashImg.setImageResource(R.drawable.img_def);
			handler.postDelayed(showNext, SHOW_TIME);
		} else {
			// With 3 images: image 0 now, image 1 at 1500 ms, image 2 at 3000 ms, next() at 4500
			// ms.
			showNext.run();
		}
	}

	private final Runnable showNext = new Runnable() {
		@Override
		public void run() {
			if (index < imgs.length) {
				splashImg.setImageBitmap(BitmapFactory.decodeFile(imgs[index++].getPath()));
				handler.postDelayed(this, SHOW_TIME);
			} else {
				next();
			}
		}
	};

	private void next() {
		Intent i = new Intent();
		// The follow-up Intent carries VIDEO, so the video screen goes on to the index screen
		// instead of back here.
		if (getIntent().getIntExtra(StartActivity.KEY, StartActivity.IMGS) == StartActivity.IMGS_VIDEO) {
			i.setClass(this, SplashVideoActivity.class);
			i.putExtra(StartActivity.KEY, StartActivity.VIDEO);
		} else {
			i.setClass(this, IndexActivity.class);
		}
		startActivity(i);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Drops a pending showNext so a destroyed screen does not start the next activity.
		handler.removeCallbacks(showNext);
		super.onDestroy();
	}
}
