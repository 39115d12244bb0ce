/*
 * Round-trips an Account through AccountTable. An empty table queries to null, and an inserted row
 * survives closing and reopening. Querying by numeric uid finds only the matching row, update
 * changes stored fields and reports one affected row, and clear leaves nothing.
 */
package com.veldania.mobile_ticket.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldania.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTableTest {

	@Test
	public void keepsTheLoggedInAccountUpdatesItAndClears() {
		Account a = new Account();
		a.uid = "20001";
		a.nick = "示例贸易商行";
		a.access_token = "buyer-token-20001";
		a.avatarSmall = "http://h/s.jpg";
		a.avatarTiny = "http://h/t.jpg";
		a.login_status = 1;
		AccountTable table = new AccountTable().open();
		assertNull(table.query());
		table.insert(a);
		table.close();

		// A second AccountTable instance shows that the row was persisted and is not just held by
		// the first object.
		table = new AccountTable().open();
		Account stored = table.query();
		assertEquals("20001", stored.uid);
		assertEquals("示例贸易商行", stored.nick);
		assertEquals("buyer-token-20001", stored.access_token);
		assertEquals("http://h/s.jpg", stored.avatarSmall);
		assertEquals("http://h/t.jpg", stored.avatarTiny);
		assertEquals(1, stored.login_status);
		// isAutorized was never set before insert, so it reads back false.
		assertFalse(stored.isAutorized);
		// query(int) finds the row whose uid was stored as the string "20001"; 10001 matches
		// nothing.
		assertEquals("20001", table.query(20001).uid);
		assertNull(table.query(10001));

		stored.isAutorized = true;
		stored.nick = "新贸易商行";
		assertEquals(1, table.update(stored));
		assertTrue(table.query(20001).isAutorized);
		assertEquals("新贸易商行", table.query().nick);

		table.clear();
		assertNull(table.query());
		table.close();
	}
}
