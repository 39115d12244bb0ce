/*
 * Checks four things about setCurrentAccount: it stores the given account, it sets isOwner only
 * when the uid equals UrlConfig.RUID, it accepts null to clear the account, and every call sends
 * one ACTION_LOGIN broadcast, including the clearing call.
 */
package com.veldania.mobile_ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.veldania.config.UrlConfig;
import com.veldania.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TickerApplicationTest {

	private static Account account(String uid) {
		Account a = new Account();
		a.uid = uid;
		return a;
	}

	@Test
	public void settingTheAccountMarksTheOwnerAndBroadcastsLogin() {
		TickerApplication app = TickerApplication.getInstance();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Broadcasts sent before this test are counted, so only the three from this test are
		// examined.
		int before = sent.size();

		Account owner = account(UrlConfig.RUID);
		app.setCurrentAccount(owner);
		assertSame(owner, app.getCurrentAccount());
		assertTrue(owner.isOwner);

		Account buyer = account("20001");
		app.setCurrentAccount(buyer);
		assertFalse(buyer.isOwner);

		app.setCurrentAccount(null);
		assertNull(app.getCurrentAccount());

		// Three calls give three broadcasts, which means clearing the account sends the same
		// action as a login.
		assertEquals(before + 3, sent.size());
		for (Intent login : sent.subList(before, sent.size())) {
			assertEquals(TickerApplication.ACTION_LOGIN, login.getAction());
		}
	}
}
