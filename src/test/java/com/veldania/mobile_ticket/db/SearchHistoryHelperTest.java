/*
 * Exercises SearchHistoryHelper's static store. Keywords are trimmed and listed newest first, the
 * list is capped at ten by dropping the oldest, and a repeated keyword moves to the top without
 * adding a row.
 */
package com.veldania.mobile_ticket.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryHelperTest {

	@Test
	public void keepsTenNewestFirstAndARepeatMovesUpWithoutGrowing() throws Exception {
		for (int i = 1; i <= 11; i++) {
			// Surrounding spaces are trimmed, so " k1 " is kept as "k1"; after eleven adds, k1 has
			// fallen off the ten-entry list.
			add(" k" + i + " ");
		}
		assertEquals(Arrays.asList("k11", "k10", "k9", "k8", "k7", "k6", "k5", "k4", "k3", "k2"),
				SearchHistoryHelper.getAll());
		add("k5");
		assertEquals(Arrays.asList("k5", "k11", "k10", "k9", "k8", "k7", "k6", "k4", "k3", "k2"),
				SearchHistoryHelper.getAll());
		// A new keyword on a full list pushes out the oldest, k2.
		add("k12");
		assertEquals(Arrays.asList("k12", "k5", "k11", "k10", "k9", "k8", "k7", "k6", "k4", "k3"),
				SearchHistoryHelper.getAll());
		SearchHistoryHelper.removeAll();
		assertEquals(0, SearchHistoryHelper.getAll().size());
	}

	@Test
	public void aNewDatabaseFirstOpenedForTheHistoryAlsoHoldsTheAccount() throws Exception {
		// Deleting the database makes the history helper create it afresh; AccountTable must still
		// find its table in that file.
		RuntimeEnvironment.getApplication().deleteDatabase("mobile_ticket.db");
		add("k1");
		AccountTable accounts = new AccountTable().open();
		assertNull(accounts.query());
		accounts.close();
		assertEquals(Arrays.asList("k1"), SearchHistoryHelper.getAll());
	}

	private static void add(String keyword) throws InterruptedException {
		// Pauses 2 ms before each addition so successive keywords are added at distinct moments.
		Thread.sleep(2);
		SearchHistoryHelper.addKeyword(keyword);
	}
}
