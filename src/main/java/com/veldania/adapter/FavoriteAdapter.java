/*
 * Shows a favourites list whose items are either NewsCenter or ProductCenter, chosen once by
 * favoType against the FavoriteFragment constants. Items are held as Object and cast in getView
 * according to that type. Edit mode, switched through setEditing, shows a delete button on each
 * row. When a listener is present, a click on that button reports the row's position to
 * OnDeleteListener, which decides what to remove.
 */
package com.veldania.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.fragment.FavoriteFragment;
import com.veldania.model.NewsCenter;
import com.veldania.model.ProductCenter;
import com.veldania.ui.TitleContentTextView;
import com.veldania.ui.help.ViewHolder;

public class FavoriteAdapter extends CommonBaseAdapter<Object> {
	private LayoutInflater mInflate;
	protected AQuery query;
	private int favoType;
	private boolean isEditing;
	private OnDeleteListener deleteListener;

	/**
	 * Receives the adapter position of the row whose delete button was pressed. Removing the item
	 * and refreshing the list is left to the implementer.
	 */
	public interface OnDeleteListener {
		public void onDelete(int position);
	}
	public FavoriteAdapter(Context ctx, int favoType, boolean isEditing,
			OnDeleteListener deleteListener) {
		mInflate = LayoutInflater.from(ctx);
		query = new AQuery(ctx);
		this.favoType = favoType;
		this.isEditing = isEditing;
		this.deleteListener = deleteListener;
	}
	
	/**
	 * Refreshes every visible row so that all delete buttons appear or hide together.
	 */
	public void setEditing(boolean isEditing) {
		this.isEditing = isEditing;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflate.inflate(R.layout.favo_list_item, parent, false);
			holder = new ViewHolder();
			holder.tctv = (TitleContentTextView) convertView.findViewById(R.id.tctv);
			holder.iv_pic_parent = convertView.findViewById(R.id.iv_pic_parent);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.btn_del = (Button) convertView.findViewById(R.id.btn_cancelFavo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (deleteListener != null) {
			// The position goes on the button's tag and is read back at click time, so a recycled
			// row reports the item it shows now and not the one it was first built for.
			holder.btn_del.setTag(position);
			holder.btn_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int p = (Integer) v.getTag();
					deleteListener.onDelete(p);
				}

			});
		}
		
		// The delete button is set visible or gone on every bind, because a recycled row may come
		// from the other mode.
		if (isEditing) {
			holder.btn_del.setVisibility(View.VISIBLE);
		} else {
			holder.btn_del.setVisibility(View.GONE);
		}

		if (favoType == FavoriteFragment.FAVO_TYPE_NEWS) {
			NewsCenter info = (NewsCenter) getItem(position);
			holder.tctv.setText(info.tit, info.desc);

			// An image URL of three characters or fewer counts as no image and hides the picture
			// frame. For example, "abc" hides it and "abcd" loads it.
			if (TextUtils.isEmpty(info.iurl) || info.iurl.length() <= 3) {
				holder.iv_pic_parent.setVisibility(View.GONE);
			} else {
				holder.iv_pic_parent.setVisibility(View.VISIBLE);
				query.id(holder.iv_pic).image(info.iurl, true, true, 0, 0, null, AQuery.FADE_IN);
			}
			// The item's id is kept on the holder, which sits on the row tag, so click handlers
			// can read it from the row view.
			holder.id = info.id;
		} else if (favoType == FavoriteFragment.FAVO_TYPE_PROD) {
			final ProductCenter prod = (ProductCenter) getItem(position);
			holder.tctv.setText(prod.title, prod.intro);
			if (TextUtils.isEmpty(prod.imageurl) || prod.imageurl.length() <= 3) {
				holder.iv_pic_parent.setVisibility(View.GONE);
			} else {
				holder.iv_pic_parent.setVisibility(View.VISIBLE);
				query.id(holder.iv_pic).image(prod.imageurl, true, true, 0, 0, null, AQuery.FADE_IN);
			}
			// Products store infoid in the same holder field that news rows use for id.
			holder.id = prod.infoid;
		}

		return convertView;
	}
}
