/*
 * Feeds a side-menu list of LeftMenuCate categories that always starts with one fixed entry, added
 * by both setData and setAll. selectedPosition marks the highlighted row, which gets a visible
 * separator and the accent text colour; all other rows are black with no separator. The type
 * chosen at construction decides whether names pass through StringUtil.subStr with 10 before
 * display.
 */
package com.veldania.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldania.igupwyw.R;
import com.veldania.model.LeftMenuCate;
import com.veldania.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SlideMenuBarAdapter extends BaseAdapter {

	private Context context;

	private List<LeftMenuCate> prodCate = new ArrayList<LeftMenuCate>();// 产品分类

	/**
	 * setSelected only stores this index, so the highlight moves on the next redraw, for example
	 * after notifyDataSetChanged.
	 */
	public int selectedPosition;// 选中的位置

	public static final int TYPE_SUPPLY = 0;
	public static final int TYPE_NEWS = 1;
	private int type = TYPE_SUPPLY;

	public SlideMenuBarAdapter(Context context, int type) {
		this.context = context;
		this.type = type;
	}

	/**
	 * Replaces the whole list. The fixed entry takes position 0, so the caller's categories start
	 * at position 1.
	 */
	public void setData(List<LeftMenuCate> prodCateList) {
		prodCate.clear();
		prodCate.add(new LeftMenuCate("全部", 0));
		prodCate.addAll(prodCateList);
	}

	public void setAll() {
		prodCate.clear();
		prodCate.add(new LeftMenuCate("全部", 0));
	}

	/**
	 * Returns the adapter's own list, not a copy, so callers' changes alter what the adapter
	 * shows.
	 */
	public List<LeftMenuCate> getData() {
		return prodCate;
	}

	@Override
	public int getCount() {
		return prodCate.size();
	}

	@Override
	public Object getItem(int position) {
		return prodCate.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not stable across setData calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// 产生新的View对象作为当前ListView的条目
			convertView = View.inflate(context, R.layout.slide_menu_bar_item, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			// 获得分隔视图并存入ViewHolder
			holder.view_separate = convertView.findViewById(R.id.view_separate);
			convertView.setTag(holder);
		}
		// 如果convertView不等于空，则已经成功的复用了条目
		holder = (ViewHolder) convertView.getTag();
		if (type == TYPE_SUPPLY) {
			// 显示供应的分类
			holder.tv_title.setText(StringUtil.subStr(prodCate.get(position).name, 10));
		} else {
			// 显示求购的分类
			holder.tv_title.setText(prodCate.get(position).name);
		}

		// Both the separator and the colour are set on every bind, because a recycled row may
		// carry the other state.
		if (selectedPosition == position) {
			holder.view_separate.setVisibility(View.VISIBLE);
			holder.tv_title.setTextColor(context.getResources().getColor(R.color.color_login_forgetpwd));
		} else {
			holder.view_separate.setVisibility(View.GONE);
			holder.tv_title.setTextColor(context.getResources().getColor(R.color.black));
		}

		return convertView;
	}

	public void setSelected(int position) {
		this.selectedPosition = position;
	}

	private class ViewHolder {
		View view_separate;

		TextView tv_title;
	}

}
