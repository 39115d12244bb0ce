/*
 * Full-screen splash video played from the app's raw resource. Completion and playback error both
 * lead to next(), which opens the image splash when the Intent asked for video then images and the
 * index screen otherwise.
 */
package com.veldania.mobile_ticket.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.veldania.igupwyw.R;

/**
 * 启动视频：播放完(或播放出错)后进入首页，VIDEO_IMGS时先显示启动图
 */
public class SplashVideoActivity extends Activity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	/**
	 * Set on the first next() call so a second callback cannot start a second activity.
	 */
	private boolean done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView video = new VideoView(this);
		video.setContentDescription(getString(R.string.splash_video));
		setContentView(video);
		video.setOnCompletionListener(this);
		video.setOnErrorListener(this);
		video.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash_video));
		video.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		next();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		next();
		// True marks the error handled, so MediaPlayer does not also call onCompletion.
		return true;
	}

	private void next() {
		if (done) {
			return;
		}
		done = true;
		Intent i = new Intent();
		if (getIntent().getIntExtra(StartActivity.KEY, StartActivity.VIDEO) == StartActivity.VIDEO_IMGS) {
			i.setClass(this, SplashIndexImgsActivity.class);
			// Passing IMGS makes the image splash go on to the index screen instead of back to the
			// video.
			i.putExtra(StartActivity.KEY, StartActivity.IMGS);
		} else {
			i.setClass(this, IndexActivity.class);
		}
		startActivity(i);
		finish();
	}
}
