/*
 * Base for activities whose setContentView wraps the given layout in a shared scroll frame, then
 * builds the loading/error helper and the top navigation bar, both bound to this activity.
 * Subclasses must call setContentView before touching navi or loadingHelp. Every touch passes
 * through dispatchTouchEvent, where a fling or a long rightward drag closes the activity, but only
 * when a subclass sets isCanRightSwipe. The left button and back both finish with the right_out
 * animation.
 */
package com.veldania.mobile_ticket.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.veldania.igupwyw.R;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.ui.help.NaviBarHelper;

/**
 * 基础Activity提供，需要继承这个类
 *
 */
public abstract class AbstractBaseActivity extends Activity implements
		NaviBarHelper.OnTopNaviBarClickListener, LoadingHelp.LoadingClickListener {
	protected LayoutInflater mInflater;
	protected NaviBarHelper navi;
	protected LoadingHelp loadingHelp;
	/**
	 * Stays false unless a subclass sets it, which turns off both the fling and the drag close
	 * paths.
	 */
	protected boolean isCanRightSwipe=false;

	private float mLastMotionX;
	private GestureDetector detector;
	/**
	 * Set when a drag closes the activity, so the following ACTION_UP is swallowed instead of
	 * reaching the views.
	 */
	private boolean isFinish=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		detector = new GestureDetector(gestureListener);
		Thread.getDefaultUncaughtExceptionHandler();
	}

	/** setContentView(layoutResID)功能的准备实现 */
	@Override
	public void setContentView(int layoutResID) {
		// The caller's layout is inflated into the mcontent FrameLayout of the shared frame, not
		// used as the window content.
		super.setContentView(R.layout.abs_content_scroll);
		mInflater = LayoutInflater.from(this);
		FrameLayout mContentView = (FrameLayout) findViewById(R.id.mcontent);
		mInflater.inflate(layoutResID, mContentView, true);

		// LoadingHelp
		View lhroot = findViewById(R.id.load_root);
		// LoadingHelp sends its retry to onLoadFromError, which is a no-op here unless overridden.
		loadingHelp = new LoadingHelp(lhroot, this);

		// NaviBar
		navi = new NaviBarHelper(this, "");
		navi.showLeft();
		navi.setListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.right_out);
	}

	@Override
	public void onLeftClick(View v) {
		finish();
		overridePendingTransition(0, R.anim.right_out);
	}

	@Override
	public void onRightClick(View v) {
	}

	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {
	}

	/**
	 * 监听用户所有的activity里面屏幕的点击事件，右滑超过半屏时关闭当前Activity
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean isConsumed = false;
		// A fling handled by the detector ends dispatch here, skipping both the drag tracking and
		// the child views.
		if (detector.onTouchEvent(ev)) {
			isConsumed = true;
		} else {
			final int action = ev.getAction();
			final float x = ev.getX();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				final float diff = (x - mLastMotionX);
				// Example: on a 1080-pixel-wide decor view, the finger must move more than 540
				// pixels right of its down point. The width is halved with integer division.
				if (diff > (getWindow().getDecorView().getMeasuredWidth() / 2)
						&& isCanRightSwipe) {
						isFinish=true;
						finishAnimation(this);
						return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				// The ACTION_UP case has no break. When isFinish is false, it falls through to
				// normal dispatch.
				if (isFinish){
					isFinish=false;
					return true;
				}
			}

			isConsumed = super.dispatchTouchEvent(ev);
		}
		return isConsumed;
	}


	private boolean isTouchInsideView(MotionEvent ev, View currentFocus) {
		int location[] = new int[2];

		currentFocus.getLocationOnScreen(location);

		return (ev.getRawX() > location[0] &&
				ev.getRawY() > location[1] &&
				ev.getRawX() < (location[0] + currentFocus.getWidth()) &&
				ev.getRawY() < (location[1] + currentFocus.getHeight()));
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = false;
			// Example: vx 2000 and vy 400 give a slope of 0.2, so the activity closes. vy 600
			// gives 0.3, so it does not. Leftward or slower flings never close.
			float Min_X_Velocity = 1000; // 最小的滑动速度

			float slope = Math.abs(velocityY / velocityX);// 关键语句，平滑滑动浏览。
			if (velocityX > Min_X_Velocity && slope < 0.27 && isCanRightSwipe) {
				finishAnimation(AbstractBaseActivity.this);
				result = true;
			}
			return result;
		}
	};
	
	public void finishAnimation(Activity activity){
		activity.finish();
		// Called after finish, so the given animations replace the default exit transition.
		activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}
}
