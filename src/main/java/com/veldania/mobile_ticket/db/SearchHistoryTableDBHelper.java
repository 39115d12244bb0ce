/*
 * Row operations on the search history table, using the db opened by AbsDBHelper.openWritable or
 * openReadable, which must be called first. Each keyword row carries a last-used time. insert and
 * update both stamp it with the current time and select orders by it, newest first, which lets
 * SearchHistoryHelper treat list positions as age.
 */
package com.veldania.mobile_ticket.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryTableDBHelper extends AbsDBHelper {
	/**
	 * Same names and values as in AbsDBHelper, so both refer to the one table that
	 * AbsDBHelper.onCreate creates.
	 */
	public static final String TABLE_SEARCH_HISTORY = "SEARCH_HISTORY";
	public static final String HISTORY_KEYWORD = "KEYWORD";
	public static final String HISTORY_LASTUPDATE = "LASTUPDATE";
	public static final String[] HISTORY_COLUMNS = { HISTORY_KEYWORD };
	@Override
	public String getTableName() {
		return TABLE_SEARCH_HISTORY;
	}
	/**
	 * Matches the statement AbsDBHelper.onCreate runs; here it is only returned from
	 * getCreateTableSql.
	 */
	private static final String SQL_CREATE_SEARCH_HISTORY = "CREATE TABLE" + " "
			+ TABLE_SEARCH_HISTORY + " " + "(" + HISTORY_KEYWORD + " "
			+ "TEXT(50)" + " NOT NULL" + " " + "," + HISTORY_LASTUPDATE + " "
			+ "TEXT(13)" + " NOT NULL" + ")";
	@Override
	public String getCreateTableSql() {
		return SQL_CREATE_SEARCH_HISTORY;
	}
	/**
	 * 搜索历史
	 * 
	 * @param keyword
	 * 
	 * @return
	 */
	public long insert(String keyword) {
		ContentValues values = new ContentValues();
		values.put(HISTORY_KEYWORD, keyword);
		// In this TEXT column the millisecond value is kept as text, and since current values all
		// have the same number of digits, text order matches time order.
		values.put(HISTORY_LASTUPDATE, System.currentTimeMillis());
		return db.insert(TABLE_SEARCH_HISTORY, null, values);
	}
	/**
	 * The ? binds the keyword as a parameter instead of splicing it into the SQL.
	 */
	private static String whereClausekeyword = SearchHistoryTableDBHelper.HISTORY_KEYWORD
			+ "=" + "?";
	/**
	 * 更新搜索历史时间
	 * 
	 * @param keyword
	 * @return
	 */
	public long update(String keyword) {
		ContentValues values = new ContentValues();
		values.put(HISTORY_LASTUPDATE, System.currentTimeMillis());
		String[] whereArgs = new String[] { keyword };
		// Returns the number of rows updated, which is 0 when the keyword is absent.
		return db.update(TABLE_SEARCH_HISTORY, values, whereClausekeyword,
				whereArgs);
	}

	/**
	 * 删除 keyword
	 * 
	 * @param keyword
	 * @return
	 */
	public long delete(String keyword) {
		String[] whereArgs = new String[] { keyword };
		// Removes every row holding this keyword, duplicates included.
		return db.delete(TABLE_SEARCH_HISTORY, whereClausekeyword, whereArgs);
	}

	public boolean clear() {
		db.delete(TABLE_SEARCH_HISTORY, null, null);
		return true;
	}

	/**
	 * 搜索历史记录
	 * 
	 * @return
	 */
	public List<String> select() {
		// Stays null when the table has no rows, so callers must check for null as well as size.
		List<String> list = null;
		Cursor cursor = db.query(TABLE_SEARCH_HISTORY, HISTORY_COLUMNS, null,
				null, null, null, HISTORY_LASTUPDATE + " desc");
		if (cursor.getCount() > 0) {
			list = new ArrayList<String>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Column 0 is KEYWORD, the only column in the projection.
				list.add(cursor.getString(0));
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}
}
