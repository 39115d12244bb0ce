/*
 * Exercises the news and product list screens. Category lists load a first page, a pull-up loads
 * further pages only while fewer rows than the server total are shown, and the category strip
 * switches lists. A second test starts both screens with a term that matches nothing and waits for
 * their empty tips. pull, rows and tapStrip come from IndexTabsJobTest, and text reads a
 * TextView's text.
 */
package com.veldania.mobile_ticket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.AppTestBase;
import com.veldania.mobile_ticket.fragment.IndexTabsJobTest;
import com.veldania.stub.host.AppDriver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ListJobTest extends AppTestBase {

	@Test
	public void newsListOfACategoryAndProductListOfACategoryPageAsFarAsTheTotal() throws Exception {
		// FLAG picks the news category and TITLE sets the header text.
		NewsListActivity news = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), NewsListActivity.class)
				.putExtra("FLAG", "hyzx").putExtra("TITLE", "行业资讯"));
		assertEquals("行业资讯", text(news, R.id.tv_title));
		PullToRefreshBase<?> newsPtr = (PullToRefreshBase<?>) news.findViewById(R.id.pull_refresh_list);
		AbsListView newsList = (AbsListView) newsPtr.getRefreshableView();
		assertTrue(AppDriver.waitFor(() -> IndexTabsJobTest.rows(newsList) == 4, 10000));
		// Pulling for more when all 4 rows are already shown must finish the refresh without
		// adding rows.
		IndexTabsJobTest.pull(newsPtr, newsList, false);
		// Waiting for the refresh to end first keeps the count check below from passing before any
		// answer arrives.
		assertTrue(AppDriver.waitFor(() -> !newsPtr.isRefreshing(), 10000));
		assertEquals("4 of 4: no second page", 4, IndexTabsJobTest.rows(newsList));
		AdapterView<?> strip = (AdapterView<?>) news.findViewById(R.id.list_slide_menu_bar);
		// The strip shows once its categories arrive, 4 entries for this screen.
		assertTrue(AppDriver.waitFor(() -> strip.getVisibility() == View.VISIBLE && strip.getChildCount() == 4, 10000));
		IndexTabsJobTest.tapStrip(strip, "常见问题");
		// Tapping a strip entry by its label reloads the list with that category's 3 rows.
		assertTrue(AppDriver.waitFor(() -> IndexTabsJobTest.rows(newsList) == 3, 10000));

		ProductsListActivity products = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(),
				ProductsListActivity.class).putExtra("CID", "501").putExtra("TITLE", "数控机床"));
		assertEquals("数控机床", text(products, R.id.tv_title));
		PullToRefreshBase<?> prodPtr = (PullToRefreshBase<?>) products.findViewById(R.id.pull_refresh_gridview);
		AbsListView grid = (AbsListView) prodPtr.getRefreshableView();
		AdapterView<?> prodStrip = (AdapterView<?>) products.findViewById(R.id.list_slide_menu_bar);
		// The first page of the grid holds 10 items.
		assertTrue(AppDriver.waitFor(() -> IndexTabsJobTest.rows(grid) == 10 && prodStrip.getVisibility() == View.VISIBLE, 10000));
		IndexTabsJobTest.pull(prodPtr, grid, false);
		// The second page adds the remaining 3, for 13.
		assertTrue(AppDriver.waitFor(() -> IndexTabsJobTest.rows(grid) == 13, 10000));
		products.findViewById(R.id.button_left_region).performClick();
		assertTrue(products.isFinishing());
	}

	@Test
	public void searchesThatFindNothingSayNoNewsAndNoProducts() throws Exception {
		// The extra named after the activity, set to 1, makes the screen look up TITLE as the
		// term; nothing matches, so the tip shows no_news.
		Activity news = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), NewsListActivity.class)
				.putExtra("NewsListActivity", 1).putExtra("TITLE", "不存在的词"));
		assertTrue(AppDriver.waitFor(() -> news.getString(R.string.no_news).equals(text(news, R.id.tv_load)), 10000));
		Activity products = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ProductsListActivity.class)
				.putExtra("ProductsListActivity", 1).putExtra("TITLE", "不存在的词"));
		assertTrue(AppDriver.waitFor(() -> products.getString(R.string.no_products).equals(text(products, R.id.tv_load)), 10000));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
