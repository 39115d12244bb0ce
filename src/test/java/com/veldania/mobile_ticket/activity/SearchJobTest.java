/*
 * Drives the search screen end to end through AppDriver. It reaches search from the index screen
 * and submits keywords. It checks which list screen each search starts and with which TITLE extra,
 * then reads back the on-screen history list. The field search holds the search activity that the
 * helpers searchFor and history both read, so each test must assign it before calling them.
 * assertNextPage pulls a result list up once and checks that the second page adds only rows whose
 * ids are new.
 */
package com.veldania.mobile_ticket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.AppTestBase;
import com.veldania.mobile_ticket.fragment.IndexTabsJobTest;
import com.veldania.model.NewsCenter;
import com.veldania.model.ProductCenter;
import com.veldania.stub.host.AppDriver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

public class SearchJobTest extends AppTestBase {
	/**
	 * The search screen under test; searchFor and history read its views, so it must be set at the
	 * start of each test.
	 */
	private SearchActivity search;

	@Test
	public void searchesNewsAndSupplyKeepsHistoryNewestFirstAndRefusesAnEmptyKeyword() throws Exception {
		IndexActivity index = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class));
		// The search entry is found by its shown label through findText, not by an id.
		findText(index.getWindow().getDecorView(), index.getString(R.string.search)).performClick();
		search = AppDriver.start(AppDriver.nextStarted());

		// With the keyword box still empty, the click must only show a toast; nextStarted
		// returning null proves no list screen was launched.
		search.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		assertNull(AppDriver.nextStarted());

		NewsListActivity news = AppDriver.start(searchFor("数控", NewsListActivity.class));
		// waitFor polls for up to 10000 ms because rows arrive asynchronously; 5 is the expected
		// match count for this keyword.
		assertTrue(AppDriver.waitFor(() -> rows(news, R.id.pull_refresh_list) == 5, 10000));
		assertEquals("no category strip in a search", View.GONE, news.findViewById(R.id.list_slide_menu_bar).getVisibility());
		assertEquals("数控", ((TextView) news.findViewById(R.id.tv_title)).getText().toString());

		// The type button opens a popup; clicking its tv_company_position entry relabels the
		// button, and later searches then open ProductsListActivity instead of NewsListActivity.
		search.findViewById(R.id.btn_search_type).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_company_position).performClick();
		assertEquals("供应", ((TextView) search.findViewById(R.id.btn_search_type)).getText().toString());
		ProductsListActivity products = AppDriver.start(searchFor("加工中心", ProductsListActivity.class));
		assertTrue(AppDriver.waitFor(() -> rows(products, R.id.pull_refresh_gridview) == 7, 10000));
		// history() ends every row with '|', so two keywords read newest first, each followed by a
		// bar.
		assertEquals("加工中心|数控|", history());

		ListView historyList = (ListView) search.findViewById(R.id.lv_search_history);
		// Row 1 is the older keyword; clicking it repeats that search with the current type, so it
		// opens the product list and the keyword moves to the top.
		historyList.performItemClick(historyList.getChildAt(1), 1, 1);
		Intent again = AppDriver.nextStarted();
		assertEquals(ProductsListActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("数控", again.getStringExtra("TITLE"));
		assertEquals("a repeat moves up", "数控|加工中心|", history());

		search.findViewById(R.id.btn_clear_search_history).performClick();
		assertEquals("", history());
	}

	@Test
	public void aPullUpOnSearchResultsBringsTheNextPage() throws Exception {
		search = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
		NewsListActivity news = AppDriver.start(searchFor("公司", NewsListActivity.class));
		// With 19 matches, the first page shows 10 rows and the pull-up adds the remaining 9.
		assertNextPage(news, R.id.pull_refresh_list, 19);

		search.findViewById(R.id.btn_search_type).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_company_position).performClick();
		ProductsListActivity products = AppDriver.start(searchFor("SX", ProductsListActivity.class));
		assertNextPage(products, R.id.pull_refresh_gridview, 20);
	}

	/** 10 rows, then a pull-up brings the rest, none of them repeated. */
	private static void assertNextPage(Activity list, int ptrId, int matches) throws Exception {
		PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) list.findViewById(ptrId);
		AbsListView rows = (AbsListView) ptr.getRefreshableView();
		assertTrue(AppDriver.waitFor(() -> rows(list, ptrId) == 10, 10000));
		IndexTabsJobTest.pull(ptr, rows, false);
		assertTrue(AppDriver.waitFor(() -> rows(list, ptrId) == matches, 10000));
		// Ids go into a set so that repeats collapse; a set size equal to matches proves every row
		// is distinct. News rows give id and product rows give infoid.
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object row = rows.getAdapter().getItem(i);
			if (row != null) {
				ids.add(row instanceof NewsCenter ? ((NewsCenter) row).id : ((ProductCenter) row).infoid);
			}
		}
		assertEquals("no row repeated", matches, ids.size());
	}

	/**
	 * Unwraps the pull-to-refresh view to its AbsListView and counts the rows through
	 * IndexTabsJobTest.rows.
	 */
	static int rows(Activity list, int ptrId) {
		return IndexTabsJobTest.rows((AbsListView) ((PullToRefreshBase<?>) list.findViewById(ptrId)).getRefreshableView());
	}

	/**
	 * Types the keyword, presses search and consumes the started intent. It asserts that the
	 * intent targets the given list class and carries the keyword as TITLE, and returns it so the
	 * caller can start that screen.
	 */
	private Intent searchFor(String keyword, Class<?> list) {
		((EditText) search.findViewById(R.id.et_search)).setText(keyword);
		search.findViewById(R.id.btn_search).performClick();
		Intent started = AppDriver.nextStarted();
		assertEquals(list.getName(), started.getComponent().getClassName());
		assertEquals(keyword, started.getStringExtra("TITLE"));
		return started;
	}

	private String history() throws Exception {
		// Advancing 50 ms lets the history list lay out again before its children are read.
		AppDriver.advance(50);
		ListView list = (ListView) search.findViewById(R.id.lv_search_history);
		StringBuilder sb = new StringBuilder();
		// Only laid-out children are read, so the string reflects the rows on screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			sb.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_search_history)).getText()).append('|');
		}
		return sb.toString();
	}

	/**
	 * Depth-first search that returns the first shown TextView whose text equals text exactly, or
	 * null if none does. isShown skips hidden views with the same label.
	 */
	static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
