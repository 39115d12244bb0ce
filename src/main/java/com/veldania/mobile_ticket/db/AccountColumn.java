/*
 * Column names and matching cursor positions for the account table. Each INDEX_ value is that
 * column's position in COLUMNS, so a cursor queried with COLUMNS reads correctly only while both
 * keep the same order.
 */
package com.veldania.mobile_ticket.db;

public interface AccountColumn {
	static final String UID = "UID";
	static final String NICK = "NICK";
	static final String TOKEN = "TOKEN";
	static final String AVATAR_SMALL = "AVATARSMALL";
	static final String AVATAR_TINY = "AVATARTINY";
	/**
	 * The login status column is stored under the name NAME.
	 */
	static final String STATUE = "NAME";
	static final String ISAUTORIZED = "ISAUTORIZED";
	static final int INDEX_UID = 0;
	static final int INDEX_NICK = 1;
	static final int INDEX_TOKEN = 2;
	static final int INDEX_AVATARSMALL = 3;
	static final int INDEX_AVATARTINY = 4;
	static final int INDEX_STATUE = 5;
	static final int INDEX_ISAUTH = 6;
	static final String[] COLUMNS = { UID, NICK, TOKEN, AVATAR_SMALL,
			AVATAR_TINY, STATUE, ISAUTORIZED };
}
