/*
 * Binds Comment items into a chat-style list in which each row is drawn from a left or a right
 * layout. getItemViewType picks the side from the current account and the item's messageType.
 * getView inflates the matching layout only for a new row and caches its child views in a
 * ViewHolder on the row tag. It then fills in the company name, the converted time, the logo and
 * the text.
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
import com.veldania.mobile_ticket.TickerApplication;
import com.veldania.model.Account;
import com.veldania.model.Comment;
import com.veldania.util.StringUtil;

public class CommentAdapter extends CommonBaseAdapter<Comment> {
	private LayoutInflater inflater;
	protected AQuery query;
	private String replyPref;
	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public CommentAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
		replyPref = ctx.getString(R.string.reply_to);
		query = new AQuery(ctx);
	}
	/**
	 * Two view types make ListView recycle left and right rows apart, so a reused convertView
	 * always has the layout for its position's side.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		int res = LEFT;
		Account account=TickerApplication.getInstance().getCurrentAccount();
		int msgType= mDatas.get(position).messageType;
		if(account!=null){
			// A row goes RIGHT when an owner account meets messageType 0 or a non-owner meets
			// messageType 1. An owner with type 1 stays LEFT, and with no current account every
			// row is LEFT.
			if( (account.isOwner&&msgType==0) || (!account.isOwner&&msgType==1)){
				res = RIGHT;
			}
		}
		return res;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Comment comment = getItem(position);
		int viewType = getItemViewType(position);
		ViewHolder holder;
		if (convertView == null) {
			if (viewType == CommentAdapter.LEFT) {
				convertView = inflater.inflate(R.layout.comments_left, parent,false);
			} else {
				convertView = inflater.inflate(R.layout.comments_right, parent,false);
			}
			holder = new ViewHolder();
			holder.c_profile = (ImageView) convertView.findViewById(R.id.c_profile);
			holder.c_name = (TextView) convertView.findViewById(R.id.c_name);
			holder.c_time = (TextView) convertView.findViewById(R.id.c_time);
			holder.c_comment = (TextView)convertView.findViewById(R.id.c_comment);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.c_name.setText( comment.companyName);
		String t = StringUtil.convertDate(comment.time);
		holder.c_time.setText(t);
		
		// AQuery caches the logo in memory and on file and falls back to def_profile_header. An
		// empty path sets that default directly, so a recycled row never keeps the previous logo.
		if(!TextUtils.isEmpty(comment.logoPath)){
			query.id(holder.c_profile).image(comment.logoPath, true, true, 0, R.drawable.def_profile_header, null, AQuery.FADE_IN);
		}else{
			holder.c_profile.setImageResource(R.drawable.def_profile_header);
		}
		holder.c_comment.setText( comment.content );
		return convertView;
	}

	public class ViewHolder {
		ImageView c_profile;
		TextView c_name;
		TextView c_time;
		TextView c_comment;
	}

}
