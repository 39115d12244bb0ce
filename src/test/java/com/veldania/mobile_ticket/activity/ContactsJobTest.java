/*
 * Drives the contacts-invite flow under Robolectric and checks what each step produces.
 * confirmInvite fills the static people table, registers PhoneContacts as the contacts authority,
 * opens the request screen and answers its confirmation dialog. It then returns whatever activity
 * that answer started. The tests open the contact list from that intent, check its rows and the
 * SMS intent a row starts, and check that an empty address book closes the list. people is shared
 * static state, so it must be set before the provider is queried; confirmInvite sets it first.
 */
package com.veldania.mobile_ticket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;

import com.veldania.igupwyw.R;
import com.veldania.stub.host.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactsJobTest {
	/**
	 * Each entry is {contact id, display name, phone number}. query reads index 0 for ids, index 1
	 * for the name and index 2 for the number.
	 */
	static String[][] people;

	/** Stands in for the device's contacts provider; like one, it answers after a moment. */
	public static class PhoneContacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// One provider answers both lookups. The Phone URI gets (contact id, number) columns,
			// and any other URI gets (id, name) columns.
			boolean phones = uri.equals(Phone.CONTENT_URI);
			MatrixCursor c = new MatrixCursor(phones ? new String[] { Phone.CONTACT_ID, Phone.NUMBER }
					: new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
			for (String[] p : people) {
				// Contact queries return every person. A phone query keeps only the person whose
				// id follows Phone.CONTACT_ID + " = " exactly in the selection, so a selection for
				// id 2 returns only the second person's number.
				if (!phones || selection.equals(Phone.CONTACT_ID + " = " + p[0])) {
					c.addRow(new Object[] { p[0], phones ? p[2] : p[1] });
				}
			}
			try {
				// The pause makes the cursor arrive late, so the list fills asynchronously and the
				// tests poll with waitFor instead of reading rows at once. An interruption is
				// ignored and the cursor is still returned.
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider ready for setupContentProvider.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * ok picks the positive or negative dialog button. The result is the next started intent, or
	 * null when the answer started nothing.
	 */
	private static Intent confirmInvite(boolean ok, String[]... phoneContacts) throws Exception {
		people = phoneContacts;
		// Registered on every call, so each call's people array is the one served.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		ContactsListRequestActivity request = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ContactsListRequestActivity.class));
		request.findViewById(R.id.btn_open_address).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("邀请好友需要读取手机通讯录，是否继续？", org.robolectric.Shadows.shadowOf(confirm).getMessage().toString());
		confirm.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		// advance(0) runs the tasks the click posted, so any started intent is recorded before
		// nextStarted reads it.
		AppDriver.advance(0);
		return AppDriver.nextStarted();
	}

	@Test
	public void phoneContactsListedAndInvitedBySms() throws Exception {
		// Declining must start nothing; people is an empty array here.
		assertNull(confirmInvite(false));
		final ContactsListActivity contacts = AppDriver.start(confirmInvite(true,
				new String[] { "1", "张三", "13511110001" }, new String[] { "2", "李四", "13511110002" }));
		final ListView list = (ListView) contacts.findViewById(R.id.lv_product_list);
		// Rows appear only after the delayed query, so the test waits up to 10 s for both.
		assertTrue(AppDriver.waitFor(() -> list.getChildCount() == 2, 10000));
		String shown = AppDriver.visibleText(list);
		// visibleText ends every visible text with a newline, and each row shows a name followed
		// by its invite label.
		assertEquals("张三\n邀请\n李四\n邀请\n", shown);

		// The second row's invite area sends to the number at index 2 of the second people entry.
		list.getChildAt(1).findViewById(R.id.ll_request_contact).performClick();
		Intent sms = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13511110002", sms.getDataString());
		assertEquals(contacts.getString(R.string.sms_content), sms.getStringExtra("sms_body"));
	}

	@Test
	public void noPhoneContactsClosesTheList() throws Exception {
		// With no people at all, the list screen finishes itself, so the test waits for
		// isFinishing.
		final ContactsListActivity contacts = AppDriver.start(confirmInvite(true));
		assertTrue(AppDriver.waitFor(contacts::isFinishing, 10000));
	}
}
