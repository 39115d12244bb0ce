/*
 * Base helper for every table in one SQLite file. All subclasses share the same name and version,
 * so whichever one opens first creates both the account and the search history tables. Callers
 * fill db with openWritable or openReadable, use it, then call close. Raising VERSION drops and
 * recreates both tables, discarding stored accounts and history.
 */
package com.veldania.mobile_ticket.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.veldania.mobile_ticket.TickerApplication;

/**
 * 本地数据库操作
 */
public abstract class AbsDBHelper extends SQLiteOpenHelper {
	private static final String NAME = "mobile_ticket.db";
	/**
	 * Any increase makes onUpgrade wipe both tables.
	 */
	public static final int VERSION = 16;
	public static final String HISTORY_KEYWORD = "KEYWORD";
	public static final String HISTORY_LASTUPDATE = "LASTUPDATE";
	public static final String TABLE_SEARCH_HISTORY = "SEARCH_HISTORY";
	private static final String SQL_CREATE_SEARCH_HISTORY = "CREATE TABLE"
			+ " " + TABLE_SEARCH_HISTORY + " " + "(" + HISTORY_KEYWORD + " "
			+ "TEXT(50)" + " NOT NULL" + " " + "," + HISTORY_LASTUPDATE + " "
			+ "TEXT(13)" + " NOT NULL" + ")";
	public static final String[] HISTORY_COLUMNS = { AbsDBHelper.HISTORY_KEYWORD };
	/**
	 * Null until openWritable or openReadable runs, and again after close; subclass queries need
	 * it open.
	 */
	protected SQLiteDatabase db;

	public AbsDBHelper() {
		// Uses the application singleton as context, so a helper can be built without an activity
		// once the application instance exists.
		super(TickerApplication.getInstance(), NAME, null, VERSION);
	}

	public void openWritable() {
		db = this.getWritableDatabase();
	}

	public void openReadable() {
		db = this.getReadableDatabase();
	}

	public void close() {
		db.close();
		db = null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e("ticketapp", getCreateTableSql());
		// One database holds both tables, whichever helper opens it first.
		db.execSQL(AccountDBHelper.SQL_CREATE_ACCOUNT);
		db.execSQL(SQL_CREATE_SEARCH_HISTORY);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e("ticketapp", getTableName());
		Log.e("ticketapp", "newVersion**********" + newVersion);
		Log.e("ticketapp", "oldVersion**********" + oldVersion);
		if (newVersion > oldVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH_HISTORY);
			db.execSQL("DROP TABLE IF EXISTS " + AccountDBHelper.TABLE_ACCOUNT);
			// Recreating through onCreate keeps the schema defined in one place.
			onCreate(db);
		}

	}

	public abstract String getTableName();

	public abstract String getCreateTableSql();

}
