/*
 * Binds ProductCenter items into rows of a picture and a title. The title is rendered from HTML.
 * The picture loads through AQuery, and the holder stores the product's infoid for lookups from
 * the row tag.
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
import com.veldania.model.ProductCenter;
import com.veldania.ui.help.ViewHolder;

public class ProductsAdapter extends CommonBaseAdapter<ProductCenter> {

	private LayoutInflater mInflate;
	protected AQuery query;

	public ProductsAdapter(Context ctx) {
		mInflate = LayoutInflater.from(ctx);
		query = new AQuery(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflate.inflate(R.layout.product_list_item, parent, false);
			holder = new ViewHolder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.index_product_img);
			holder.textView1 = (TextView) convertView.findViewById(R.id.index_product_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ProductCenter prod = getItem(position);
		// Empty or null titles are cleared rather than skipped, because a recycled row still holds
		// the previous product's title.
		if (!TextUtils.isEmpty(prod.title)) {
			holder.textView1.setText(Html.fromHtml(prod.title));
		} else {
			holder.textView1.setText("");
		}

		// The image is requested with no emptiness check; AQuery shows img_def when the load
		// produces nothing.
		query.id(holder.iv_pic).image(prod.imageurl, true, true, 0, R.drawable.img_def, null, AQuery.FADE_IN);
		holder.id = prod.infoid;

		return convertView;
	}
}
