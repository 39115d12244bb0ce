/*
 * Lists Branch entries in one of two forms chosen by the constructor tag. MAP shows each branch's
 * name and address, and any other tag shows its name and telephone. Each row also gets a
 * rounded-group background based on its place in the list.
 */
package com.veldania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.veldania.igupwyw.R;
import com.veldania.model.Branch;
import com.veldania.ui.help.ViewHolder;

public class LocationCallingnAdapter extends CommonBaseAdapter<Branch> {
	private LayoutInflater mInflate;
	protected AQuery query;
	private String tag;
	/**
	 * The tag is compared with equals on every getView, so it must not be null.
	 */
	public static final String MAP = "MapLocationFragment";
	public static final String CALL = "SpeedCallingFragment";

	public LocationCallingnAdapter(Context ctx, String tag) {
		mInflate = LayoutInflater.from(ctx);
		query = new AQuery(ctx);
		this.tag = tag;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The layout and the ids behind textView1 and textView2 depend on the tag, which never
			// changes after construction, so recycled rows always match.
			if (tag.equals(MAP)) {
				convertView = mInflate.inflate(R.layout.map_item, parent, false);
				holder.textView1 = (TextView) convertView.findViewById(R.id.tv_map_company_name);
				holder.textView2 = (TextView) convertView.findViewById(R.id.tv_map_company_address);
			} else {
				convertView = mInflate.inflate(R.layout.speed_calling_item, parent, false);
				holder.textView1 = (TextView) convertView.findViewById(R.id.tv_company_name);
				holder.textView2 = (TextView) convertView.findViewById(R.id.tv_company_tel);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		convertView.setBackgroundResource(getBackground(position, getCount()));
		
		Branch info = getItem(position);
		// a recycled row keeps no text of the branch it showed before
		holder.textView1.setText("");
		holder.textView2.setText("");
		if (tag.equals(MAP)) {
			// If the branch or either field is null, both texts stay blank from the reset above.
			if (info != null && info.name != null && info.address != null) {
				holder.textView1.setText(info.name + ":");
				holder.textView2.setText(info.address);
			}
		} else {
			if (info != null && info.name != null && info.tel != null) {
				holder.textView1.setText(info.name + ":");
				holder.textView2.setText(info.tel);
			}
		}

		return convertView;
	}

	/**
	 * Returns item_bg_one for a single-row list. Otherwise the first row gets the top background,
	 * the last gets bottom and the rest get center. For example, with size 3, positions 0, 1 and 2
	 * get top, center and bottom.
	 */
	private int getBackground(final int position, final int size) {
		return ((position == 0 && size == 1) ? R.drawable.item_bg_one // 一条消息
				: (position == 0 ? R.drawable.item_bg_top : // 第一条消息
				(position == (size - 1) ? R.drawable.item_bg_bottom // 最后一条消息
						: R.drawable.item_bg_center)));
	}

}
