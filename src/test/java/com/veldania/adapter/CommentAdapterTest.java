/*
 * Checks which side CommentAdapter puts the avatar on for a company message and a buyer message,
 * with the owner, a buyer, or nobody logged in. sides() sets the current account, builds a fresh
 * adapter with the two messages, renders each row, and checks that the name and text are bound. It
 * then reports the side from each row's first child.
 */
package com.veldania.adapter;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.TickerApplication;
import com.veldania.model.Account;
import com.veldania.model.Comment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CommentAdapterTest {

	/** "L" or "R" per row (the side of the avatar) for messages of the company (0) and of a buyer (1). */
	private static String sides(String uid) {
		// A null uid means no account at all, which is the logged-out case.
		Account account = null;
		if (uid != null) {
			account = new Account();
			account.uid = uid;
		}
		// The account is set before the adapter is built and its rows are drawn, so the rows see
		// this account.
		TickerApplication.getInstance().setCurrentAccount(account);
		CommentAdapter adapter = new CommentAdapter(RuntimeEnvironment.getApplication());
		Comment company = new Comment("示例精密机械有限公司", "欢迎咨询", "" + System.currentTimeMillis());
		// The buyer's message reuses the company message's timestamp, so only messageType differs
		// between the two rows.
		Comment buyer = new Comment("示例贸易商行", "请报价", company.time);
		buyer.messageType = 1;
		adapter.setDatas(Arrays.asList(company, buyer));
		StringBuilder sb = new StringBuilder();
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		for (int i = 0; i < adapter.getCount(); i++) {
			ViewGroup row = (ViewGroup) adapter.getView(i, null, parent);
			Comment c = adapter.getItem(i);
			assertEquals(c.companyName, ((TextView) row.findViewById(R.id.c_name)).getText().toString());
			assertEquals(c.content, ((TextView) row.findViewById(R.id.c_comment)).getText().toString());
			// An ImageView as the first child means the avatar comes first, on the left.
			sb.append(row.getChildAt(0) instanceof ImageView ? "L" : "R");
		}
		return sb.toString();
	}

	@Test
	public void ownMessagesOnTheRightForOwnerAndBuyer() {
		// The owner's uid puts the company row on the right and a buyer's uid puts the buyer row
		// on the right. With no account, both rows are on the left.
		assertEquals("RL", sides("10001"));
		assertEquals("LR", sides("20001"));
		assertEquals("LL", sides(null));
	}
}
