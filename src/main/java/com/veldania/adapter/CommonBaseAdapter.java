/*
 * Base list adapter that holds its rows in one list; every change method edits that list and then
 * calls notifyDataSetChanged, so attached views redraw. Subclasses supply getView and read rows
 * through getItem.
 */
package com.veldania.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表数据的通用adapter，数据变化后列表重绘
 */
public abstract class CommonBaseAdapter<T> extends BaseAdapter {
	/**
	 * Protected so subclasses can read rows; a subclass that edits it directly must call
	 * notifyDataSetChanged itself.
	 */
	protected List<T> mDatas = new ArrayList<T>();

	/**
	 * 复制一份数据，调用方之后改动自己的列表不影响这里
	 */
	public void setDatas(List<T> datas) {
		// A null argument gives an empty list rather than null, so getCount never has a null list
		// to size.
		mDatas = datas == null ? new ArrayList<T>() : new ArrayList<T>(datas);
		notifyDataSetChanged();
	}

	public void addToEnd(List<T> datas) {
		// A null list is ignored and no change is signalled.
		if (datas != null) {
			mDatas.addAll(datas);
			notifyDataSetChanged();
		}
	}

	public void addToFront(T data) {
		mDatas.add(0, data);
		notifyDataSetChanged();
	}

	public void deleteData(T data) {
		// Removes the first element equal to data; redraws even when nothing matched.
		mDatas.remove(data);
		notifyDataSetChanged();
	}

	public void clearData() {
		mDatas.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when addToFront or deleteData moves rows.
		return position;
	}
}
