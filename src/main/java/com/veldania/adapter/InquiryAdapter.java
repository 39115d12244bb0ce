/*
 * Binds InquiryMsg items into rows that show a group title through CharTextView, the company name,
 * the converted time, the logo and the message content. A new row caches its views in a ViewHolder
 * on its tag. The holder also keeps the message's formatMsgId and receiver, so code holding the
 * row view can read them from the tag.
 */
package com.veldania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.veldania.igupwyw.R;
import com.veldania.model.InquiryMsg;
import com.veldania.ui.CharTextView;
import com.veldania.util.StringUtil;

public class InquiryAdapter extends CommonBaseAdapter<InquiryMsg> {
	private LayoutInflater mInflate;
	protected AQuery query;

	public InquiryAdapter(Context ctx) {
		mInflate = LayoutInflater.from(ctx);
		query = new AQuery(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflate.inflate(R.layout.inquiry_for_me_item, parent, false);
			holder = new ViewHolder();
			holder.c_title = (CharTextView) convertView.findViewById(R.id.tv_group_title);
			holder.c_profile = (ImageView) convertView.findViewById(R.id.c_profile);
			holder.c_name = (TextView) convertView.findViewById(R.id.c_name);
			holder.c_time = (TextView) convertView.findViewById(R.id.c_time);
			holder.c_comment = (TextView) convertView.findViewById(R.id.c_comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InquiryMsg msg = getItem(position);
		holder.c_name.setText(msg.companyName);

		String t = StringUtil.convertDate(msg.time);
		holder.c_time.setText(t);

		// The logo is requested on every bind without an emptiness check. AQuery's fallback
		// def_profile_header covers a load that yields no image.
		query.id(holder.c_profile).image(msg.logoPath, true, true, 0, R.drawable.def_profile_header, null,
				AQuery.FADE_IN);
		holder.c_comment.setText(msg.content);
		holder.c_title.setChars(msg.title);
		holder.formatMsgId = msg.formatMsgId;
		holder.receiverUid = msg.receiver;
		return convertView;
	}

	/**
	 * The two public String fields are there for code outside the adapter, which reads them from a
	 * row's tag.
	 */
	public static class ViewHolder {
		ImageView c_profile;
		TextView c_name;
		TextView c_time;
		TextView c_comment;
		public String receiverUid;
		public String formatMsgId;
		CharTextView c_title;
	}
}
