/*
 * Drives a strip of InquiryContact entries with a single tracked selection, held in lastContact
 * and lastUid, and a per-contact count. addToEnd selects item 0 of the first non-empty load.
 * setSelected moves the selection and drops contacts whose count is 0. addOneCount and
 * releaseOneCount change the selected contact's count. When the count runs out, releaseOneCount
 * hands the selection to a neighbour and removes the contact. getView paints the selected row in
 * its own background colour.
 */
package com.veldania.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.veldania.igupwyw.R;
import com.veldania.model.InquiryContact;

import java.util.Iterator;
import java.util.List;

public class InquiryGalleryAdapter extends CommonBaseAdapter<InquiryContact> {
	private LayoutInflater mInflater;
	protected AQuery query;

	/**
	 * This is the same object stored in mDatas, so changing its count or isSelected shows up in
	 * its row after a refresh.
	 */
	private InquiryContact lastContact;
	private String lastUid;
	/**
	 * Both background colours are resolved once here instead of on every getView call.
	 */
	private int cnormal;
	private int cselected;

	public InquiryGalleryAdapter(Context c) {
		mInflater = LayoutInflater.from(c);
		query = new AQuery(c);
		cnormal = c.getResources().getColor(R.color.inquiry_contacts_bg_normal_color);
		cselected = c.getResources().getColor(R.color.inquiry_contacts_bg_selected_color);
	}

	@Override
	public void addToEnd(List<InquiryContact> data) {
		if (data != null) {
			mDatas.addAll(data);

			// Only the first non-empty batch picks a selection (item 0); later batches leave the
			// current selection alone.
			if (lastContact == null && !mDatas.isEmpty()) {
				lastContact = getItem(0);
				lastContact.isSelected = true;
				lastUid = lastContact.uid;
			}

			notifyDataSetChanged();
		}
	}

	/**
	 * select the current used contact
	 */
	public void setSelected(String uid) {
		// if click old contact, don't take off the sending-msg from contacts
		if (!lastUid.equals(uid)) {
			// keep newly contact
			Iterator<InquiryContact> iterator = mDatas.iterator();
			// The loop walks every contact, clearing isSelected on non-matches and removing
			// zero-count entries through the iterator, which keeps the walk valid while it
			// removes.
			while (iterator.hasNext()) {
				InquiryContact temp = iterator.next();
				if (temp.count == 0) {
					// take off contacts that count=0
					iterator.remove();
				} else if (temp.uid.equals(uid)) {
					temp.isSelected = true;
					lastContact = temp;
					lastUid = lastContact.uid;
				} else {
					temp.isSelected = false;
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Adds one to the selected contact's count; with no selection nothing changes.
	 */
	public void addOneCount() {
		if (lastContact != null) {
			lastContact.count++;
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns false only when nothing is selected; otherwise the count was taken and it returns
	 * true.
	 */
	public boolean releaseOneCount() {
		if (lastContact != null) {
			lastContact.count--;

			// Example: with [A, B, C] and B selected at count 1, the count drops to 0, p is 1 and
			// selP is 2, so C becomes selected and B is removed, leaving [A, C]. Had C been
			// selected, selP would be 1 and B would take over.
			if (lastContact.count <= 0) {
				int p = mDatas.indexOf(lastContact);
				int selP;
				if (p < mDatas.size() - 1) {
					selP = p + 1;
				} else {
					selP = p - 1;
				}
				if (selP < 0) {
					// it was the only contact: none is left to select
					mDatas.remove(p);
					lastContact = null;
					lastUid = null;
					notifyDataSetChanged();
					return true;
				}
				// The neighbour is fetched before remove(p) so that selP still indexes the list
				// before the removal shifts it.
				lastContact = mDatas.get(selP);
				lastContact.isSelected = true;
				lastUid = lastContact.uid;

				mDatas.remove(p);
			}
			notifyDataSetChanged();
			return true;
		}
		return false;
	}

	public InquiryContact getSelected() {
		return lastContact;
	}

	public String getSelectedUid() {
		return lastUid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.inquiry_gallery_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			viewHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		InquiryContact contact = getItem(position);

		viewHolder.uid = contact.uid;
		// Appending "" turns the int count into text; passing a bare int would make setText treat
		// it as a resource id.
		viewHolder.tv_number.setText(contact.count + "");

		if (!TextUtils.isEmpty(contact.photo)) {
			query.id(viewHolder.iv_image).image(contact.photo, true, true, 0, R.drawable.def_profile_header);
		} else {
			viewHolder.iv_image.setImageResource(R.drawable.def_profile_header);
		}
		viewHolder.tv_title.setText(contact.nick);

		if (contact.isSelected) {
			convertView.setBackgroundColor(cselected);
		} else {
			convertView.setBackgroundColor(cnormal);
		}

		return convertView;
	}

	public class ViewHolder {
		ImageView iv_image;
		TextView tv_number;
		TextView tv_title;
		public String uid;
	}
}
