/*
 * Drives the index screen's news, supply and contact tabs as a user would. start() opens
 * IndexActivity and keeps it in index, and tapTab switches tabs and checks the title. tab() finds
 * the shown fragment among IndexActivity.indexFrag's child fragments, so it works only after its
 * tab was tapped. The tests then tap category chips, pull lists for a refresh or the next page,
 * and tap rows, checking row counts, pull modes and the intents AppDriver records. Each wait is a
 * polled AppDriver.waitFor with a timeout inside assertTrue, so a timeout fails the test.
 */
package com.veldania.mobile_ticket.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.veldania.config.UrlConfig;
import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.AppTestBase;
import com.veldania.mobile_ticket.activity.BranchActivity;
import com.veldania.mobile_ticket.activity.IndexActivity;
import com.veldania.mobile_ticket.activity.MapNavigationActivity;
import com.veldania.mobile_ticket.activity.NewsDetailActivity;
import com.veldania.mobile_ticket.activity.ProductDetailActivity;
import com.veldania.stub.host.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

public class IndexTabsJobTest extends AppTestBase {
	private IndexActivity index;

	@Before
	public void freshProcess() {
		// mCurItem is static and outlives each activity in the test JVM; resetting it keeps a tab
		// chosen by an earlier test from carrying over.
		IndexFragment.mCurItem = -1;
	}

	@Test
	public void newsTabRetriesThenFiltersByCategoryAndPagesByPulling() throws Exception {
		// Offline, the first load of the news tab fails and shows the retry label.
		HomeJobTest.setNetwork(false);
		start();
		tapTab(R.id.rl_nav_news, R.string.navi_enterprise_infor);
		View news = tab(NewsCenterFragment.class).getView();
		assertEquals(index.getString(R.string.load_retry), text(news, R.id.tv_load));
		HomeJobTest.setNetwork(true);
		news.findViewById(R.id.load_root).performClick();
		PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) news.findViewById(R.id.pull_refresh_list);
		AbsListView list = (AbsListView) ptr.getRefreshableView();
		assertTrue(AppDriver.waitFor(() -> rows(list) == 10, 10000));
		AdapterView<?> strip = (AdapterView<?>) news.findViewById(R.id.list_slide_menu_bar);
		assertEquals("全部|公司新闻|行业资讯|常见问题|", texts(strip));

		tapStrip(strip, "行业资讯");
		assertTrue(AppDriver.waitFor(() -> rows(list) == 4, 10000));
		// Tapping another category before the first one's answer arrives must leave the rows of
		// the last tapped category, 10, not the earlier category's rows.
		tapStrip(strip, "常见问题");
		tapStrip(strip, "公司新闻"); // while 常见问题's answer is on its way
		assertTrue(AppDriver.waitFor(() -> rows(list) == 10, 10000));
		// Pulling up at the end asks for page 2; the category's 13 rows come as 10 and then 3.
		pull(ptr, list, false);
		assertTrue("page 2 holds the other 3", AppDriver.waitFor(() -> rows(list) == 13, 10000));
		// A pull past the last page must end its refresh and add nothing.
		pull(ptr, list, false);
		assertTrue(AppDriver.waitFor(() -> !ptr.isRefreshing(), 10000));
		assertEquals(13, rows(list));
		// Pulling down refreshes from page 1, which replaces the 13 rows with 10.
		pull(ptr, list, true);
		assertTrue(AppDriver.waitFor(() -> rows(list) == 10 && !ptr.isRefreshing(), 10000));

		// firstRow skips header views, so this taps the second data row; its id must reach the
		// detail screen as the "id" extra.
		tapRow(list, firstRow(list) + 1);
		Intent detail = AppDriver.nextStarted();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1002", detail.getStringExtra("id"));
	}

	@Test
	public void supplyTabPagesACategoryAndContactTabOpensDialerMailMapAndBranches() throws Exception {
		start();
		tapTab(R.id.rl_nav_supply, R.string.navi_supply);
		View supply = tab(ProductCenterFragment.class).getView();
		PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) supply.findViewById(R.id.pull_refresh_gridview);
		AbsListView grid = (AbsListView) ptr.getRefreshableView();
		assertTrue(AppDriver.waitFor(() -> rows(grid) == 10, 10000));
		AdapterView<?> strip = (AdapterView<?>) supply.findViewById(R.id.list_slide_menu_bar);
		assertEquals("全部|数控机床|精密零部件|刀具及配件|", texts(strip));
		tapStrip(strip, "精密零部件");
		assertTrue(AppDriver.waitFor(() -> rows(grid) == 4, 10000));
		// The pull mode tracks paging: with all 4 rows on one page only refresh stays, at 10 of 13
		// both directions are allowed, and after the last page it is back to PULL_FROM_START.
		assertEquals("4 of 4: one page", PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());
		tapStrip(strip, "刀具及配件");
		tapStrip(strip, "数控机床"); // while 刀具及配件's answer is on its way
		assertTrue(AppDriver.waitFor(() -> rows(grid) == 10, 10000));
		assertEquals("10 of 13: more to come", PullToRefreshBase.Mode.BOTH, ptr.getMode());
		pull(ptr, grid, false);
		assertTrue(AppDriver.waitFor(() -> rows(grid) == 13, 10000));
		assertEquals("no page after the last", PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());
		// Position 12 is the 13th row, the last one loaded by page 2; it is passed with no header
		// offset.
		tapRow(grid, 12);
		Intent detail = AppDriver.nextStarted();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("113", detail.getStringExtra("id"));

		tapTab(R.id.rl_nav_contact, R.string.navi_contact);
		View contact = tab(ContactUsFragment.class).getView();
		assertTrue(AppDriver.waitFor(() -> contact.findViewById(R.id.load_root).getVisibility() == View.GONE
				&& contact.findViewById(R.id.rl_branch).getVisibility() == View.VISIBLE, 10000));
		assertEquals("示例精密机械有限公司", text(contact, R.id.tv_contact_company));
		// Each tap records one started intent, read in order by nextStarted: tel: URIs for the two
		// numbers, an intent wrapping the mail intent in EXTRA_INTENT, the map screen with the
		// address's coordinates, and the branch list with its title.
		contact.findViewById(R.id.rl_tel).performClick();
		assertEquals("tel:0571-88886666", AppDriver.nextStarted().getDataString());
		contact.findViewById(R.id.rl_mobile).performClick();
		assertEquals("tel:13800000001", AppDriver.nextStarted().getDataString());
		contact.findViewById(R.id.rl_email).performClick();
		Intent mail = AppDriver.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("sales@shilijixie.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		contact.findViewById(R.id.rl_address).performClick();
		Intent map = AppDriver.nextStarted();
		assertEquals(MapNavigationActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("30.2799", map.getStringExtra("latitude"));
		assertEquals("120.0146", map.getStringExtra("longtitude"));
		contact.findViewById(R.id.rl_branch).performClick();
		Intent branches = AppDriver.nextStarted();
		assertEquals(BranchActivity.class.getName(), branches.getComponent().getClassName());
		assertEquals("分支机构", branches.getStringExtra("branchTitle"));

		start(); // the screen opened again in the same process starts on home; the contact tab still opens
		tapTab(R.id.rl_nav_contact, R.string.navi_contact);
		tapTab(R.id.rl_nav_home, R.string.app_name);
	}

	@Test
	public void contactTabWithMalformedAnswersOffersRetry() throws Exception {
		cache(UrlConfig.BRANCH_URL_COUNT, "{\"title\":\"分支机构\",\"ttl\":\"\"}");
		cache(UrlConfig.CONTACTME_URL, "<html>");
		HomeJobTest.setNetwork(false); // the kept answers are served
		start();
		tapTab(R.id.rl_nav_contact, R.string.navi_contact);
		View contact = tab(ContactUsFragment.class).getView();
		assertEquals(index.getString(R.string.load_retry), text(contact, R.id.tv_load));
		assertEquals(View.GONE, contact.findViewById(R.id.rl_branch).getVisibility());
	}

	/**
	 * Writes answer as UTF-8 into the file AQuery uses as the cache of url, so an offline load is
	 * served it; its modified time is the moment of writing.
	 */
	private static void cache(String url, String answer) throws Exception {
		FileOutputStream out = new FileOutputStream(AQUtility.getCacheFile(AQUtility.getCacheDir(RuntimeEnvironment.getApplication()), url));
		out.write(answer.getBytes("UTF-8"));
		out.close();
	}

	private void start() throws Exception {
		index = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class));
	}

	/**
	 * Clicks a bottom tab and advances the driver by 50 so the fragment switch completes. It then
	 * checks the title bar against the given string resource.
	 */
	private void tapTab(int tabId, int title) throws Exception {
		index.findViewById(tabId).performClick();
		AppDriver.advance(50);
		assertEquals(index.getString(title), text(index.getWindow().getDecorView(), R.id.tv_current_title));
	}

	/**
	 * Returns the first child fragment of the given type; other tabs' fragments may also be in the
	 * list, and finding none fails the test.
	 */
	private <T extends Fragment> T tab(Class<T> cls) {
		for (Fragment f : IndexActivity.indexFrag.getChildFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
		}
		throw new AssertionError("no tab " + cls.getSimpleName());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * A list with header or footer views wraps its adapter in HeaderViewListAdapter, whose count
	 * includes them. Unwrapping counts only data rows, and rows() gives 0 while no adapter is set.
	 */
	private static Adapter rowsAdapter(AbsListView list) {
		Adapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	public static int rows(AbsListView list) {
		Adapter a = rowsAdapter(list);
		return a == null ? 0 : a.getCount();
	}

	/**
	 * Adapter position of the first data row, equal to the header count: with 1 header, the second
	 * item sits at 2.
	 */
	static int firstRow(AbsListView list) {
		Adapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getHeadersCount() : 0;
	}

	/**
	 * Scrolls the position into view, lets layout run, then clicks the child at position minus the
	 * first visible one, since getChildAt counts only on-screen views. Position 12 with 8 first
	 * visible clicks child 4.
	 */
	public static void tapRow(AbsListView list, int position) {
		list.setSelection(position);
		AppDriver.advance(100);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
	}

	/**
	 * Waits for more than one chip, then joins every laid-out title with a trailing '|'; four
	 * chips a, b, c, d give "a|b|c|d|".
	 */
	private static String texts(AdapterView<?> strip) throws Exception {
		AppDriver.waitFor(() -> strip.getChildCount() > 1, 5000);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < strip.getChildCount(); i++) {
			sb.append(((TextView) strip.getChildAt(i).findViewById(R.id.tv_title)).getText()).append('|');
		}
		return sb.toString();
	}

	/**
	 * Searches only the chips currently laid out, and clicks the match with its child index as
	 * both position and id.
	 */
	public static void tapStrip(AdapterView<?> strip, String name) {
		for (int i = 0; i < strip.getChildCount(); i++) {
			View c = strip.getChildAt(i);
			if (name.equals(((TextView) c.findViewById(R.id.tv_title)).getText().toString())) {
				strip.performItemClick(c, i, i);
				return;
			}
		}
		throw new AssertionError("no category " + name);
	}

	/** Pulls the list down from its top (refresh), or scrolls it to its end and pulls it up (next page). */
	public static void pull(ViewGroup ptr, AbsListView list, boolean down) {
		// Each drag covers half the container's height, starting 10 inside the top or bottom edge;
		// with h 800, a refresh drags from y 10 to 410.
		float h = ptr.getHeight();
		list.setSelection(down ? 0 : list.getCount() - 1);
		AppDriver.advance(100);
		// If selecting the edge row did not bring it into view, up to 20 extra drags scroll there;
		// the final drag then pulls past the edge to start the load.
		for (int i = 0; i < 20 && (down ? list.getFirstVisiblePosition() > 0
				: list.getLastVisiblePosition() < list.getCount() - 1); i++) {
			drag(ptr, ptr.getWidth() / 2f, down ? 10 : h - 10, 0, down ? h / 2 : -h / 2);
		}
		drag(ptr, ptr.getWidth() / 2f, down ? 10 : h - 10, 0, down ? h / 2 : -h / 2);
	}

	/** Drags a finger from (x, y) by (dx, dy) across v, in v's coordinates. */
	static void drag(View v, float x, float y, float dx, float dy) {
		// All events share down time t. Ten moves 50 apart each add a tenth of the offset, with
		// the driver advanced between them so handlers run, and the up lands at the full offset.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
			AppDriver.advance(50);
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		AppDriver.advance(50);
	}
}
