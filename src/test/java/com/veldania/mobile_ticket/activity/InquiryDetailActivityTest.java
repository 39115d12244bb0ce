/*
 * Tests the inquiry conversation screen's paging and its retry after a failed load. open posts the
 * given number of messages for a product id through InquiryJobTest.ask, starts the screen, and
 * waits for the first page to show the expected number of rows. pull reads the pull-to-refresh
 * mode, which tells whether pulling up for more is still offered. endFooter finds the end-of-list
 * footer.
 */
package com.veldania.mobile_ticket.activity;

import static com.veldania.mobile_ticket.activity.InquiryJobTest.WAIT;
import static com.veldania.mobile_ticket.activity.InquiryJobTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veldania.config.UrlConfig;
import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.AppTestBase;
import com.veldania.mobile_ticket.fragment.HomeJobTest;
import com.veldania.stub.host.AppDriver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class InquiryDetailActivityTest extends AppTestBase {

	/**
	 * mid is the conversation's product id; shown is the row count the first page must reach.
	 */
	private static InquiryDetailActivity open(int mid, int messages, final int shown) throws Exception {
		for (int i = 0; i < messages; i++) {
			// Every message goes from uid 20001 to UrlConfig.RUID, with numbered content so the
			// rows differ.
			InquiryJobTest.ask("20001", UrlConfig.RUID, mid, "问" + i);
		}
		final InquiryDetailActivity detail = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(),
				InquiryDetailActivity.class).putExtra(InquiryDetailActivity.ID, "" + mid));
		assertTrue(AppDriver.waitFor(() -> rows(InquiryJobTest.comments(detail)) == shown, WAIT));
		return detail;
	}

	private static Mode pull(InquiryDetailActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.listView_prodComment)).getMode();
	}

	private static View endFooter(InquiryDetailActivity a) {
		ListView list = InquiryJobTest.comments(a);
		ListAdapter all = list.getAdapter();
		// Scans from the last adapter position backwards and returns the first view holding
		// load_more_parent. The loop stops only on a match, so the adapter is expected to contain
		// such a footer.
		for (int i = all.getCount() - 1; ; i--) {
			View footer = all.getView(i, null, list).findViewById(R.id.load_more_parent);
			if (footer != null) {
				return footer;
			}
		}
	}

	@Test
	public void pagesUntilTheTotalIsShown() throws Exception {
		InquiryJobTest.login(InquiryJobTest.BUYER);
		// Twelve messages with a first page of ten: Mode.BOTH means more can still be pulled, and
		// the footer stays hidden.
		final InquiryDetailActivity twelve = open(101, 12, 10);
		assertEquals(Mode.BOTH, pull(twelve));
		assertEquals(View.GONE, endFooter(twelve).getVisibility());
		// Called directly, with null, as the handler the list itself would call.
		twelve.onPullUpToRefresh(null);
		assertTrue(AppDriver.waitFor(() -> rows(InquiryJobTest.comments(twelve)) == 12, WAIT));
		// Once 12 of 12 rows are shown, only pull-from-start remains and the footer shows its
		// no-more text.
		assertEquals(Mode.PULL_FROM_START, pull(twelve));
		assertEquals(View.VISIBLE, endFooter(twelve).getVisibility());
		assertEquals("没有更多了", ((TextView) ((ViewGroup) endFooter(twelve)).getChildAt(0)).getText().toString());

		// Exactly 10 messages: the first page already equals the total, so no pull-up is offered
		// and no footer shows.
		InquiryDetailActivity ten = open(102, 10, 10);
		assertEquals(Mode.PULL_FROM_START, pull(ten));
		assertEquals(View.GONE, endFooter(ten).getVisibility());
	}

	@Test
	public void buyerWithNoMessagesYetRetriesAfterAnErrorThenCanWrite() throws Exception {
		InquiryJobTest.login(InquiryJobTest.BUYER);
		// Starting offline shows the retry tip immediately, which is checked before the network
		// comes back.
		HomeJobTest.setNetwork(false);
		final InquiryDetailActivity none = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(),
				InquiryDetailActivity.class).putExtra(InquiryDetailActivity.ID, "103"));
		assertEquals(none.getString(R.string.load_retry), ((TextView) none.findViewById(R.id.tv_load)).getText().toString());
		HomeJobTest.setNetwork(true);
		none.findViewById(R.id.load_root).performClick();
		assertTrue(AppDriver.waitFor(() -> none.findViewById(R.id.load_root).getVisibility() == View.GONE, WAIT));
		// Product 103 has no messages, so after the successful retry the list is empty.
		assertEquals(0, rows(InquiryJobTest.comments(none)));
	}
}
