/*
 * Shared fixture and tests for inquiries between a buyer and a product owner. login fetches an
 * account from LOGIN_URL through the base class's get, stores it in AccountTable and makes the
 * stored row current. ask posts a message straight to INQUIRY_SEND, so data exists before any
 * screen opens. The rows, row and text helpers read adapter data through HeaderViewListAdapter,
 * which skips pull-to-refresh headers; other test classes reuse them along with WAIT, OWNER and
 * BUYER. The tests cover sending from a product, the owner paging and deleting, the my-inquiries
 * list and an empty inquiry screen.
 */
package com.veldania.mobile_ticket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veldania.config.UrlConfig;
import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.AppTestBase;
import com.veldania.mobile_ticket.TickerApplication;
import com.veldania.mobile_ticket.db.AccountTable;
import com.veldania.mobile_ticket.fragment.InquiryForMeFragment;
import com.veldania.model.Account;
import com.veldania.stub.host.AppDriver;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

public class InquiryJobTest extends AppTestBase {
	/**
	 * Milliseconds for every waitFor here; the favourites and inquiry detail tests import it too.
	 */
	static final long WAIT = 30000;
	/**
	 * Phone numbers used as login names. login compares against OWNER to pick the password.
	 */
	static final String OWNER = "13800000001", BUYER = "13900000009";

	/** Logs in the way LoginFragment.setLogin keeps a joined account. */
	static void login(String phone) throws Exception {
		// Any phone other than OWNER gets the buyer password.
		String pwd = OWNER.equals(phone) ? "shili888" : "buyer123";
		Account user = Account.newInstanceWithStr(new JSONObject(get(UrlConfig.LOGIN_URL + "username=" + phone + "&password=" + pwd)));
		// Marked authorized before saving, so screens treat the account as a joined one.
		user.isAutorized = true;
		AccountTable at = new AccountTable();
		at.open();
		at.insert(user);
		// The current account is read back from the table rather than taken from the parsed
		// object, so it is the row the app would load.
		TickerApplication.getInstance().setCurrentAccount(at.query());
		at.close();
	}

	/** Messages sent beforehand, as another device of that account would. */
	static void ask(String uid, String touid, int mid, String content) throws Exception {
		// LinkedHashMap keeps insertion order, so buildUrl receives the parameters in this order.
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("uid", uid);
		p.put("touid", touid);
		p.put("mid", "" + mid);
		// Every message is sent as type 1 with a blank company name and logo path.
		p.put("type", "1");
		p.put("content", content);
		p.put("companyName", "");
		p.put("logoPath", "");
		get(UrlConfig.buildUrl(UrlConfig.INQUIRY_SEND, p));
	}

	static Intent product(int id) {
		return new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("id", "" + id);
	}

	static ListView comments(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.listView_prodComment)).getRefreshableView();
	}

	static int rows(ListView l) {
		// The list wraps its data adapter in a HeaderViewListAdapter because of the header views,
		// so counting the wrapped adapter gives data rows only.
		return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The row at i as the list draws it. */
	static View row(ListView l, int i) {
		// Builds a fresh view for position i with no recycled view, so it shows current data even
		// for rows that are off screen.
		return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getView(i, null, l);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static boolean avatarLeft(View row) {
		// A row whose first child is an ImageView has its avatar on the left; the tests expect
		// this for the other party's messages.
		return ((ViewGroup) row).getChildAt(0) instanceof ImageView;
	}

	private static void sendAndWait(Activity a, String content) throws Exception {
		// Reset first, so the wait below sees only the toast from this send.
		ShadowToast.reset();
		((EditText) a.findViewById(R.id.comment_replay_text)).setText(content);
		a.findViewById(R.id.send).performClick();
		assertTrue(AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, WAIT));
	}

	@Test
	public void buyerSendsTwoInquiriesAndSeesThem() throws Exception {
		login(BUYER);
		ProductDetailActivity prod = AppDriver.start(product(101));
		letAnswersArrive(); // the count asked for on opening arrives before the sends
		EditText input = (EditText) prod.findViewById(R.id.comment_replay_text);
		assertEquals(View.GONE, prod.findViewById(R.id.editeDelegate).getVisibility());

		// Whitespace alone counts as empty and gets the prompt toast.
		sendAndWait(prod, "  ");
		assertEquals("请输入询价内容", ShadowToast.getTextOfLatestToast());
		input.setText("V850的报价是多少？");
		// The keyboard's send action sends just as the button does.
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertTrue(AppDriver.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()), WAIT));
		sendAndWait(prod, "能否三个月内交货？");
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// A successful send clears the input, and the title button's count rises to 2.
		assertEquals("", input.getText().toString());
		TextView count = (TextView) prod.findViewById(R.id.button_right);
		assertEquals("询价(2)", count.getText().toString());

		count.performClick();
		Intent next = AppDriver.nextStarted();
		assertEquals("101", next.getStringExtra(InquiryDetailActivity.ID));
		InquiryDetailActivity detail = AppDriver.start(next);
		final ListView list = comments(detail);
		assertTrue(AppDriver.waitFor(() -> rows(list) == 2, WAIT));
		assertEquals(View.GONE, detail.findViewById(R.id.gallery).getVisibility());
		// Newest first: the second question is at row 0.
		assertEquals("能否三个月内交货？", text(row(list, 0), R.id.c_comment));
		assertEquals("V850的报价是多少？", text(row(list, 1), R.id.c_comment));
		assertEquals("示例贸易商行", text(row(list, 0), R.id.c_name));
		// The buyer's own messages have no left avatar.
		assertFalse(avatarLeft(row(list, 0)));
	}

	@Test
	public void ownerSeesTheBuyerAnswersPagesAndDeletes() throws Exception {
		// Twelve questions from uid 20001 on product 101 exist before the owner logs in.
		for (int i = 1; i <= 12; i++) {
			ask("20001", UrlConfig.RUID, 101, "问题" + i);
		}
		login(OWNER);
		ProductDetailActivity prod = AppDriver.start(product(101));
		final TextView count = (TextView) prod.findViewById(R.id.button_right);
		assertTrue(AppDriver.waitFor(() -> "询价(12)".equals(count.getText().toString()), WAIT));
		count.performClick();
		final InquiryDetailActivity detail = AppDriver.start(AppDriver.nextStarted());
		final ListView list = comments(detail);
		final AdapterView<?> gallery = (AdapterView<?>) detail.findViewById(R.id.gallery);
		assertTrue(AppDriver.waitFor(() -> rows(list) == 10, WAIT));
		// The gallery has one entry per asker, and its number is that asker's message count.
		assertEquals(1, gallery.getAdapter().getCount());
		View buyer = gallery.getAdapter().getView(0, null, gallery);
		assertEquals("示例贸易商行", text(buyer, R.id.tv_title));
		assertEquals("12", text(buyer, R.id.tv_number));
		assertTrue(avatarLeft(row(list, 0)));

		// The second page brings the remaining 2 rows, with the oldest question last at index 11.
		detail.onPullUpToRefresh(null);
		assertTrue(AppDriver.waitFor(() -> rows(list) == 12, WAIT));
		assertEquals("问题1", text(row(list, 11), R.id.c_comment));

		sendAndWait(detail, "");
		assertEquals("请输入询价内容", ShadowToast.getTextOfLatestToast());
		sendAndWait(detail, "欢迎来厂参观");
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// The reply is put at the top and the gallery count goes to 13 without a reload.
		assertEquals(13, rows(list));
		assertEquals("欢迎来厂参观", text(row(list, 0), R.id.c_comment));
		assertFalse(avatarLeft(row(list, 0)));
		assertEquals("13", text(gallery.getAdapter().getView(0, null, gallery), R.id.tv_number));

		// Header count plus 1 addresses the second data row, the newest question after the reply.
		// Deleting it leaves 12 rows, brings the count back to 12, and puts the next question at
		// row 1.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.comment_delete).performClick();
		assertTrue(AppDriver.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), WAIT));
		assertEquals(12, rows(list));
		assertEquals("问题11", text(row(list, 1), R.id.c_comment));
		assertEquals("12", text(gallery.getAdapter().getView(0, null, gallery), R.id.tv_number));
	}

	@Test
	public void myInquiriesListsConversationsPagedAndOpensOne() throws Exception {
		// Twelve conversations, one per product 101 to 112, plus a reply on 112 from RUID.
		// Conversation 112 therefore has two messages and sorts first.
		for (int mid = 101; mid <= 112; mid++) {
			ask("20001", UrlConfig.RUID, mid, "询价" + mid);
		}
		ask(UrlConfig.RUID, "20001", 112, "已回复");
		login(BUYER);
		IndexActivity index = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class));
		ListView menu = (ListView) index.findViewById(R.id.list_menu);
		// Menu position 2 opens the my-inquiries section.
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		assertEquals("我的询报价", ((TextView) index.findViewById(R.id.tv_title)).getText().toString());
		// advance(0) commits the fragment before it is looked up by tag.
		AppDriver.advance(0);
		final InquiryForMeFragment frag = (InquiryForMeFragment) index.getSupportFragmentManager().findFragmentByTag("LeftMenuCate40");
		final ListView list = frag.getPullToRefreshListView().getRefreshableView();
		assertTrue(AppDriver.waitFor(() -> rows(list) == 10, WAIT));
		View first = row(list, 0);
		assertEquals("已回复", text(first, R.id.c_comment));
		assertEquals("示例精密机械有限公司", text(first, R.id.c_name));

		// Pulling up loads the last 2 conversations, and the oldest, product 101, ends at index
		// 11.
		frag.onPullUpToRefresh(frag.getPullToRefreshListView());
		assertTrue(AppDriver.waitFor(() -> rows(list) == 12, WAIT));
		assertEquals("询价101", text(row(list, 11), R.id.c_comment));

		// Tapping the first data row opens conversation 112 with START_INQUIRY as its start type.
		list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
		Intent next = AppDriver.nextStarted();
		assertEquals(InquiryDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("112", next.getStringExtra(InquiryDetailActivity.ID));
		assertEquals(InquiryDetailActivity.START_INQUIRY, next.getIntExtra(InquiryDetailActivity.START_TYPE, 0));
		final InquiryDetailActivity detail = AppDriver.start(next);
		final ListView conversation = comments(detail);
		// Conversation 112 holds the question and the reply, with the reply first.
		assertTrue(AppDriver.waitFor(() -> rows(conversation) == 2, WAIT));
		assertEquals("已回复", text(row(conversation, 0), R.id.c_comment));
	}

	@Test
	public void inquiryScreenWithoutConversationsSaysSo() throws Exception {
		login(OWNER);
		final InquiryActivity screen = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), InquiryActivity.class));
		// With no conversations, the empty message appears among all the visible text of the
		// window.
		assertTrue(AppDriver.waitFor(() -> AppDriver.visibleText(screen.getWindow().getDecorView()).contains("暂无询价"), WAIT));
		assertEquals("询价", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
	}
}
