/*
 * Binds NewsCenter items into rows with a title and a description rendered from HTML, plus an
 * optional picture. A new row caches its views in the shared ViewHolder on its tag. The holder
 * also records the item's id so click code can find the news entry from the row.
 */
package com.veldania.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.veldania.igupwyw.R;
import com.veldania.model.NewsCenter;
import com.veldania.ui.help.ViewHolder;

public class NewsAdapter extends CommonBaseAdapter<NewsCenter> {

	public static final int TOTAL_LINES = 4;

	private LayoutInflater mInflate;
	protected AQuery query;

	public NewsAdapter(Context ctx) {
		mInflate = LayoutInflater.from(ctx);
		query = new AQuery(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflate.inflate(R.layout.news_list_item, parent, false);
			holder = new ViewHolder();
			holder.textView1 = (TextView) convertView.findViewById(R.id.tv_news_title);
			holder.textView2 = (TextView) convertView.findViewById(R.id.tv_news_desc);
			holder.iv_pic_parent = convertView.findViewById(R.id.iv_pic_parent);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NewsCenter info = getItem(position);

		// URLs of three characters or fewer count as no picture, and the whole picture frame is
		// hidden. Anything longer is loaded into the frame with AQuery.
		if (TextUtils.isEmpty(info.iurl) || info.iurl.length() <= 3) {
			holder.iv_pic_parent.setVisibility(View.GONE);
		} else {
			holder.iv_pic_parent.setVisibility(View.VISIBLE);
			query.id(holder.iv_pic).image(info.iurl, true, true, 0, 0, null, AQuery.FADE_IN);
		}

		// Html.fromHtml renders markup in the title. Empty or null text is set to "" so a recycled
		// row does not show the last item's title.
		if (!TextUtils.isEmpty(info.tit)) {
			holder.textView1.setText(Html.fromHtml(info.tit));
		} else {
			holder.textView1.setText("");
		}

		// The description gets the same HTML handling and clearing as the title.
		if (!TextUtils.isEmpty(info.desc)) {
			holder.textView2.setText(Html.fromHtml(info.desc));
		} else {
			holder.textView2.setText("");
		}
		holder.id = info.id;

		return convertView;
	}
}
