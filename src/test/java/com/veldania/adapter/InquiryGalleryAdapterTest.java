/*
 * Drives InquiryGalleryAdapter through adds, selection changes and count changes, and compares the
 * strip it draws as one string. add() builds contacts from "uid:count" pairs and appends them;
 * strip() renders every row and marks the one whose background has the selected colour. The tests
 * fix four behaviours. The first contact starts selected. Selecting another contact drops those at
 * zero. Counts go up and down on the selected contact. When its count reaches zero, the selection
 * moves to the next contact, or else to the previous one.
 */
package com.veldania.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veldania.igupwyw.R;
import com.veldania.model.InquiryContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InquiryGalleryAdapterTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final InquiryGalleryAdapter adapter = new InquiryGalleryAdapter(ctx);

	/** Contacts given as "uid:count". */
	private void add(String... contacts) {
		List<InquiryContact> list = new ArrayList<InquiryContact>();
		for (String c : contacts) {
			InquiryContact ic = new InquiryContact();
			// The part before the colon is the uid and the part after is the count. nick is set to
			// the uid so the title shows it.
			ic.uid = c.split(":")[0];
			ic.nick = ic.uid;
			ic.count = Integer.parseInt(c.split(":")[1]);
			list.add(ic);
		}
		adapter.addToEnd(list);
	}

	/** The strip as drawn: "nick:count" per contact, "*" after the selected one. */
	private String strip() {
		// A row counts as selected exactly when its background ColorDrawable has this colour
		// resource.
		int selected = ctx.getResources().getColor(R.color.inquiry_contacts_bg_selected_color);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, new FrameLayout(ctx));
			sb.append(((TextView) v.findViewById(R.id.tv_title)).getText()).append(':')
					.append(((TextView) v.findViewById(R.id.tv_number)).getText())
					.append(((ColorDrawable) v.getBackground()).getColor() == selected ? "* " : " ");
		}
		// trim removes the trailing space, so an empty adapter gives "".
		return sb.toString().trim();
	}

	@Test
	public void firstContactIsSelectedAndTappingAnotherDropsEmptyOnes() {
		// Adding an empty list draws nothing.
		add();
		assertEquals("", strip());
		add("a:2", "b:1", "c:0");
		assertEquals("a:2* b:1 c:0", strip());
		add("d:1");
		assertEquals("a:2* b:1 c:0 d:1", strip());
		// Selecting the contact that is already selected changes nothing, and c, at count 0,
		// stays.
		adapter.setSelected("a");
		assertEquals("a:2* b:1 c:0 d:1", strip());
		// Moving the selection to b removes c, whose count is 0, and a loses its mark.
		adapter.setSelected("b");
		assertEquals("a:2 b:1* d:1", strip());
		assertEquals("b", adapter.getSelectedUid());
		// addOneCount raises only the selected contact, so b goes from 1 to 2.
		adapter.addOneCount();
		assertEquals("a:2 b:2* d:1", strip());
	}

	@Test
	public void releaseAtZeroMovesTheSelectionToTheNextOrElseThePrevious() {
		add("a:2", "b:1", "c:1");
		adapter.setSelected("b");
		// b drops to 0 and is removed, and the selection moves to the next contact, c.
		adapter.releaseOneCount();
		assertEquals("a:2 c:1*", strip());
		assertEquals("c", adapter.getSelectedUid());
		// c drops to 0 and goes as well. Nothing follows it, so the previous contact, a, is
		// selected.
		adapter.releaseOneCount();
		assertEquals("a:2*", strip());
		adapter.releaseOneCount();
		assertEquals("a:1*", strip());
		assertEquals("a", adapter.getSelectedUid());
		// Taking a from 1 to 0 removes the last contact, and releaseOneCount then returns true.
		assertTrue(adapter.releaseOneCount());
		assertEquals("the last one gone, none selected", "", strip());
		assertNull(adapter.getSelected());
	}
}
