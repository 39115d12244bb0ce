/*
 * Keeps the search history as at most ten distinct keywords ordered by last use. Each add reads
 * the current list, refreshes the keyword's timestamp or inserts it, then deletes entries beyond
 * the limit using that earlier snapshot. Every method opens its own helper and closes it before
 * returning.
 */
package com.veldania.mobile_ticket.db;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 保存搜索历史操作
 */
public class SearchHistoryHelper {

	private static final int MAX_RECORD_COUNT = 10;

	public static void addKeyword(String keyword) {
		String newKeyword = keyword.trim();
		SearchHistoryTableDBHelper searchTable = new SearchHistoryTableDBHelper();
		searchTable.openWritable();
		boolean isSave = false;
		// Snapshot taken before the write, newest first; null when the table is empty.
		List<String> list = searchTable.select();
		if (list != null && list.size() > 0 && list.contains(newKeyword)) {
			isSave = true;
		}
		if (isSave) {
			searchTable.update(newKeyword);
		} else {
			searchTable.insert(newKeyword);
		}
		// Closes and reopens between the write and the trimming; add does the same work on one
		// connection.
		searchTable.close();
		searchTable.openWritable();
		// Example: a snapshot of 10 with a new keyword deletes snapshot item 9, the oldest,
		// leaving 9 old entries plus the new one. When the keyword already existed nothing was
		// added, so only items from index 10 on go; a snapshot of 12 loses items 10 and 11.
		if (!isSave && list != null && list.size() >= MAX_RECORD_COUNT) {
			for (int i = MAX_RECORD_COUNT - 1; i < list.size(); i++) {
				searchTable.delete(list.get(i));
			}
		} else {
			if (list != null && list.size() > MAX_RECORD_COUNT) {
				for (int i = MAX_RECORD_COUNT; i < list.size(); i++) {
					searchTable.delete(list.get(i));
				}
			}
		}
		searchTable.close();
	}

	/**
	 * 添加搜索历史
	 * 
	 * @param keyword
	 */
	public static void add(String keyword) {
		// Surrounding spaces are dropped, so " abc " and "abc" count as one keyword.
		String newKeyword = keyword.trim();
		SearchHistoryTableDBHelper searchTable = new SearchHistoryTableDBHelper();
		searchTable.openWritable();
		boolean isSave = false;
		List<String> list = searchTable.select();
		if (list != null && list.size() > 0 && list.contains(newKeyword)) {
			isSave = true;
		}
		if (isSave) {
			searchTable.update(newKeyword);
		} else {
			searchTable.insert(newKeyword);
		}
		if (!isSave && list != null && list.size() >= MAX_RECORD_COUNT) {
			for (int i = MAX_RECORD_COUNT - 1; i < list.size(); i++) {
				searchTable.delete(list.get(i));
			}
		} else {
			if (list != null && list.size() > MAX_RECORD_COUNT) {
				for (int i = MAX_RECORD_COUNT; i < list.size(); i++) {
					searchTable.delete(list.get(i));
				}
			}
		}
		searchTable.close();
	}

	public static List<String> getAll() {
		SearchHistoryTableDBHelper searchTable = new SearchHistoryTableDBHelper();
		searchTable.openReadable();
		List<String> list = searchTable.select();
		searchTable.close();
		// Callers always get a list, empty instead of null when there is no history.
		return (list != null ? list : new ArrayList<String>(1));
	}

	/**
	 * 删除所有搜索历史
	 */
	public static void removeAll() {
		SearchHistoryTableDBHelper searchTable = new SearchHistoryTableDBHelper();
		searchTable.openWritable();
		searchTable.clear();
		searchTable.close();
	}

}
