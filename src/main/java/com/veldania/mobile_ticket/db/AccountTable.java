/*
 * Reads and writes Account rows through a writable database obtained in open, which must come
 * first because every other method uses db directly. Account fields map one to one onto the
 * AccountColumn names, and query reads them back by the INDEX_ positions. close releases the
 * database, and the next open replaces the helper.
 */
package com.veldania.mobile_ticket.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.veldania.model.Account;

/**
 * 帐号数据表操作类
 */
public class AccountTable implements AccountColumn {

	private static final String TABLE = AccountDBHelper.TABLE_ACCOUNT;
	private SQLiteDatabase db;
	private AccountDBHelper dbHelper;

	public void close() {
		if (db != null) {
			db.close();
		}
	}

	public boolean clear() {
		db.delete(TABLE, null, null);
		return true;
	}

	public Account query(int uid) {
		Account account = null;
		// A positive uid filters on UID; zero or a negative uid selects all rows, and only the
		// first is read.
		Cursor cursor = db.query(TABLE, COLUMNS, uid > 0 ? UID + "=" + uid : null,
				null, null, null, null, null);
		// With no matching row the method returns null.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			account = new Account();
			account.uid = cursor.getString(INDEX_UID);
			account.nick = cursor.getString(INDEX_NICK);
			account.access_token = cursor.getString(INDEX_TOKEN);
			account.avatarSmall = cursor.getString(INDEX_AVATARSMALL);
			account.avatarTiny = cursor.getString(INDEX_AVATARTINY);
			// The status column is read as text and parsed, so a stored 2 becomes the Integer 2.
			account.login_status = Integer.valueOf(cursor.getString(INDEX_STATUE));
			// The boolean is stored as 1 or 0, so any non-zero value reads as true.
			account.isAutorized = cursor.getInt(INDEX_ISAUTH) != 0;
			Log.d("HttpUtils", "Account.query->" + account.toString());
		}
		if (cursor != null) {
			cursor.close();
		}
		return account;
	}

	/**
	 * Returns whichever account row comes first, for callers that keep a single stored account.
	 */
	public Account query() {
		return query(-1);
	}

	public long insert(Account account) {
		ContentValues values = new ContentValues();
		values.put(UID, account.uid);
		values.put(NICK, account.nick);
		values.put(TOKEN, account.access_token);
		values.put(AVATAR_SMALL, account.avatarSmall);
		values.put(AVATAR_TINY, account.avatarTiny);
		values.put(STATUE, account.login_status);
		values.put(ISAUTORIZED, account.isAutorized);
		// Returns the new row id, or -1 when the insert fails, for example on a duplicate UID,
		// nick or token.
		long pk = db.insert(TABLE, null, values);
		Log.d("HttpUtils", "Account.insert->" + account.toString());
		return pk;
	}

	public long update(Account account) {
		ContentValues values = new ContentValues();
		values.put(UID, account.uid);
		values.put(NICK, account.nick);
		values.put(TOKEN, account.access_token);
		values.put(AVATAR_SMALL, account.avatarSmall);
		values.put(AVATAR_TINY, account.avatarTiny);
		values.put(STATUE, account.login_status);
		values.put(ISAUTORIZED, account.isAutorized);
		// Matches on the account's own uid, so the uid is not changed by update; the result is the
		// number of rows changed.
		String where = UID + "=?";
		long rows = db.update(TABLE, values, where,
				new String[] { String.valueOf(account.uid) });
		Log.d("HttpUtils", "Account.update->" + account.toString());
		return rows;
	}

	public AccountTable open() {
		// Each call builds a new helper; returning this lets a caller chain, as in new
		// AccountTable().open().query().
		dbHelper = new AccountDBHelper();
		db = dbHelper.getWritableDatabase();
		return this;
	}

}
