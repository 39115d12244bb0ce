/*
 * Covers the favourites screen, whose two FavoriteFragment tabs hold a products list and a news
 * list. tab and list reach each fragment's inner ListView. remove builds a row afresh through
 * InquiryJobTest.row, so the button's visibility reflects the adapter's current edit state rather
 * than the views on screen. The test follows one order: both lists load, the tabs switch, edit
 * mode shows the buttons, a removal runs with its progress dialog, and edit mode ends.
 */
package com.veldania.mobile_ticket.activity;

import static com.veldania.mobile_ticket.activity.InquiryJobTest.WAIT;
import static com.veldania.mobile_ticket.activity.InquiryJobTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.AppTestBase;
import com.veldania.mobile_ticket.fragment.FavoriteFragment;
import com.veldania.stub.host.AppDriver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FavoriteJobTest extends AppTestBase {

	private static FavoriteFragment tab(MyFavoActivity a, int id) {
		return (FavoriteFragment) a.getSupportFragmentManager().findFragmentById(id);
	}

	private static ListView list(MyFavoActivity a, int id) {
		return tab(a, id).getPullToRefreshListView().getRefreshableView();
	}

	/** The remove button of row i as the list draws it. */
	private static Button remove(ListView list, int i) {
		return (Button) InquiryJobTest.row(list, i).findViewById(R.id.btn_cancelFavo);
	}

	@Test
	public void tabsSwitchAndEditModeShowsRemoveButtons() throws Exception {
		final MyFavoActivity favo = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MyFavoActivity.class));
		final ListView prods = list(favo, R.id.favo_prod), news = list(favo, R.id.favo_news);
		// Both tabs load together on start, ten rows each.
		assertTrue(AppDriver.waitFor(() -> rows(prods) == 10 && rows(news) == 10, WAIT));
		favo.findViewById(R.id.btn_prod_favo).performClick();
		// advance(0) lets the fragment transaction run before the hidden state is checked.
		AppDriver.advance(0);
		assertTrue(tab(favo, R.id.favo_news).isHidden());
		assertTrue(prods.isShown());
		favo.findViewById(R.id.btn_news_favo).performClick();
		AppDriver.advance(0);
		assertTrue(tab(favo, R.id.favo_prod).isHidden());
		assertTrue(news.isShown());

		TextView edit = (TextView) favo.findViewById(R.id.button_right);
		assertEquals("编辑", edit.getText().toString());
		assertEquals(View.GONE, remove(news, 0).getVisibility());
		// Edit mode applies to both tabs at once: after the tap, a news row and the last product
		// row, at index 9, show their buttons.
		edit.performClick();
		assertEquals("完成", edit.getText().toString());
		assertEquals(View.VISIBLE, remove(news, 0).getVisibility());
		assertEquals(View.VISIBLE, remove(prods, 9).getVisibility());

		remove(news, 2).performClick();
		// The removal reports its row position, 2 here, in a toast and shows a progress dialog.
		assertEquals("onDelete:2", ShadowToast.getTextOfLatestToast());
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// After 2000 ms of clock the progress dialog has closed.
		AppDriver.advance(2000);
		assertFalse(progress.isShowing());

		edit.performClick();
		assertEquals("编辑", edit.getText().toString());
		assertEquals(View.GONE, remove(prods, 0).getVisibility());
	}
}
