/*
 * Drives the home tab inside IndexActivity: a load failure and retry, the product grid, the news
 * list, and the ad slider with its dots, plus where each tap leads. The slider adapter holds the
 * real ads with a copy at each end. Page p shows dot p−1, page 0 copies the last ad and the last
 * page copies the first, and settling on a copy jumps to the matching real page. currentDot and
 * setNetwork are public static, so other tests reuse them.
 */
package com.veldania.mobile_ticket.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.AppTestBase;
import com.veldania.mobile_ticket.activity.ADDetailActivity;
import com.veldania.mobile_ticket.activity.IndexActivity;
import com.veldania.mobile_ticket.activity.NewsDetailActivity;
import com.veldania.mobile_ticket.activity.NewsListActivity;
import com.veldania.mobile_ticket.activity.ProductDetailActivity;
import com.veldania.mobile_ticket.activity.ProductsListActivity;
import com.veldania.stub.host.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class HomeJobTest extends AppTestBase {
	/**
	 * The started index screen; dragRight sends its touch events through this activity's window.
	 */
	private IndexActivity index;

	@Before
	public void freshProcess() {
		// IndexFragment.mCurItem is static and outlives a test, so it is reset before each test to
		// start as a fresh process would.
		IndexFragment.mCurItem = -1;
	}

	@Test
	public void homeTabRetriesAfterLoadErrorThenShowsSliderProductsAndNewsThatOpenTheirScreens() throws Exception {
		setNetwork(false);
		index = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class));
		View home = home().getView();
		TextView tip = (TextView) home.findViewById(R.id.tv_load);
		// Offline, the first load fails and the tip offers a retry.
		assertEquals(index.getString(R.string.load_retry), tip.getText().toString());

		setNetwork(true);
		// Retrying online fills the grid with 6 products and hides load_root.
		home.findViewById(R.id.load_root).performClick();
		final GridView grid = (GridView) home.findViewById(R.id.lv_dynamicProducts);
		assertTrue(AppDriver.waitFor(() -> grid.getCount() == 6, 10000));
		assertEquals(View.GONE, home.findViewById(R.id.load_root).getVisibility());
		LinearLayout news = (LinearLayout) home.findViewById(R.id.lv_dynamicNews);
		assertEquals(4, news.getChildCount());
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.index_point_linear);
		// Ads of type 7 are left out of the slider, leaving 6 dots.
		assertEquals("ads of type 7 stay out", 6, dots.getChildCount());
		assertEquals(0, currentDot(dots));
		// After HomeFragment.INTERVAL ms, the auto-advance has moved the slider to dot 1.
		AppDriver.advance(HomeFragment.INTERVAL);
		assertEquals("the slider moved on by itself", 1, currentDot(dots));

		// Discards one pending started intent so that assertStarted reads only the clicks below.
		AppDriver.nextStarted();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertStarted(ProductDetailActivity.class, "id", "101");
		news.getChildAt(0).performClick();
		assertStarted(NewsDetailActivity.class, "id", "1001");

		ViewPager slider = (ViewPager) home.findViewById(R.id.index_flipper);
		// Each slide opens a different target by its type: an ad detail by id, a product detail, a
		// product list by CID, a news detail, or a news list by FLAG.
		tapSlide(slider, 1, "示例精密机械2024新品发布");
		assertStarted(ADDetailActivity.class, "id", "9001");
		tapSlide(slider, 3, "五轴联动加工中心限时优惠");
		assertStarted(ProductDetailActivity.class, "id", "104");
		tapSlide(slider, 4, "数控机床");
		assertStarted(ProductsListActivity.class, "CID", "501");
		tapSlide(slider, 5, "亮相中国国际机床展");
		assertStarted(NewsDetailActivity.class, "id", "1001");
		tapSlide(slider, 6, "行业资讯");
		assertStarted(NewsListActivity.class, "FLAG", "hyzx");
	}

	@Test
	public void sliderPagesMapToDotsAndTheCopyPagesJumpToTheRealOnes() throws Exception {
		index = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class));
		View home = home().getView();
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.index_point_linear);
		assertTrue(AppDriver.waitFor(() -> dots.getChildCount() == 6, 10000));
		ViewPager slider = (ViewPager) home.findViewById(R.id.index_flipper);
		assertEquals("6 ads and a copy at each end", 8, slider.getAdapter().getCount());
		for (int page = 6; page >= 1; page--) {
			slider.setCurrentItem(page, false);
			// Real pages 1..6 map to dots 0..5; for example, page 6 is dot 5.
			assertEquals(page - 1, currentDot(dots));
		}
		slider.setCurrentItem(0, false);
		assertEquals("the copy of the last ad", 5, currentDot(dots));
		// After 100 ms, the pager has left the copy on page 0 for real page 6; page 7 likewise
		// lands on 1.
		AppDriver.advance(100);
		assertEquals(6, slider.getCurrentItem());
		slider.setCurrentItem(7, false);
		assertEquals("the copy of the first ad", 0, currentDot(dots));
		AppDriver.advance(100);
		assertEquals(1, slider.getCurrentItem());

		slider.setCurrentItem(3, false);
		// A rightward drag inside the slider must page it back from 3 to 2 instead of opening the
		// sliding menu.
		dragRight(slider);
		assertEquals("a rightward drag pages back", 2, slider.getCurrentItem());
		assertFalse("and leaves the menu closed", index.getSlidingMenu().isMenuShowing());
	}

	/** Drags three quarters across v to the right, through the window as a finger does. */
	private void dragRight(View v) {
		// Starts at one eighth of the width and half the height, in window coordinates, and moves
		// 3/4 of the width right with no vertical change. The 1000 ms lets the pager settle.
		int[] at = new int[2];
		v.getLocationInWindow(at);
		IndexTabsJobTest.drag(index.getWindow().getDecorView(), at[0] + v.getWidth() / 8f, at[1] + v.getHeight() / 2f,
				v.getWidth() * 3 / 4f, 0);
		AppDriver.advance(1000);
	}

	private HomeFragment home() {
		// Finds the HomeFragment among indexFrag's child fragments and fails the test when the tab
		// is absent.
		for (Fragment f : IndexActivity.indexFrag.getChildFragmentManager().getFragments()) {
			if (f instanceof HomeFragment) {
				return (HomeFragment) f;
			}
		}
		throw new AssertionError("no home tab");
	}

	private static void tapSlide(ViewPager slider, int page, String title) {
		// After paging and 200 ms, the pager's children include neighbouring pages, so the slide
		// is matched by its tv_scroll title instead of a child index.
		slider.setCurrentItem(page, false);
		AppDriver.advance(200);
		for (int i = 0; i < slider.getChildCount(); i++) {
			View p = slider.getChildAt(i);
			if (title.equals(((TextView) p.findViewById(R.id.tv_scroll)).getText().toString())) {
				p.performClick();
				return;
			}
		}
		throw new AssertionError("no slide " + title);
	}

	public static int currentDot(LinearLayout dots) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			// Compares the resource the dot's background was created from; returns -1 when no dot
			// is current.
			if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.feature_point_cur) {
				return i;
			}
		}
		return -1;
	}

	private static void assertStarted(Class<?> activity, String extra, String value) {
		Intent started = AppDriver.nextStarted();
		assertEquals(activity.getName(), started.getComponent().getClassName());
		assertEquals(value, started.getStringExtra(extra));
	}

	public static void setNetwork(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// true installs a connected TYPE_WIFI network; false clears it, so there is no active
		// network.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}
}
