/*
 * Names the account table and holds its schema. AbsDBHelper.onCreate runs SQL_CREATE_ACCOUNT
 * directly, so the table exists whichever helper opens the database first.
 */
package com.veldania.mobile_ticket.db;

public class AccountDBHelper extends AbsDBHelper {
	public static final String TABLE_ACCOUNT = "ACCOUNT";

	@Override
	public String getTableName() {
		return TABLE_ACCOUNT;
	}

	/**
	 * UID is the integer key, and NICK and TOKEN are each unique, so inserting a second row with
	 * an existing nick or token fails; the avatar and status columns may be null.
	 */
	static final String SQL_CREATE_ACCOUNT = "CREATE TABLE" + " "
			+ TABLE_ACCOUNT
			+ " "
			+ "("
			+ AccountColumn.UID
			+ " "
			+ "INTEGER"
			+ " "
			+ "PRIMARY KEY"
			+ " "
			+ "NOT NULL"
			+ " "
			+ "UNIQUE"
			+ ","
			+ AccountColumn.NICK
			+ " "
			+ "VARCHAR(50)"
			+ " "
			+ "NOT NULL"
			+ " "
			+ "UNIQUE"
			+ ","
			+ AccountColumn.TOKEN
			+ " "
			+ "VARCHAR(50)"
			+ " "
			+ "NOT NULL"
			+ " "
			+ "UNIQUE"
			+ ","
			+ AccountColumn.AVATAR_SMALL
			+ " "
			+ "VARCHAR(50)"
			+ " "
			+ "NULL"
			+ ","
			+ AccountColumn.AVATAR_TINY
			+ " "
			+ "VARCHAR(50)"
			+ " "
			+ "NULL"
			+ ","
			+ AccountColumn.STATUE
			+ " "
			+ "INTEGER"
			+ " "
			+ "NULL"
			+ ","
			+ AccountColumn.ISAUTORIZED
			+ "  "
			+ "INTEGER"
			+ "  "
			+ "NOT NULL" + ")";

	@Override
	public String getCreateTableSql() {
		return  SQL_CREATE_ACCOUNT;
	}

}
