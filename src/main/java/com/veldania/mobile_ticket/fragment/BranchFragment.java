/*
 * Shows a list of branches fetched from UrlConfig.BRANCH_URL through AQueryHelper, behind a
 * LoadingHelp overlay that shows loading, error or nothing. The fragment starts the request, and
 * the callback reads the cached response file, parses its "data" array into Branch objects and
 * hands them to BranchAdapter. The isBranchIdel flag lets only one request run at a time: it is
 * cleared when a request starts and set again in the callback. Each list row hides the fields a
 * branch lacks and turns its phone, mobile, address and email rows into dialer, map or mail
 * actions.
 */
package com.veldania.mobile_ticket.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.adapter.CommonBaseAdapter;
import com.veldania.config.UrlConfig;
import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.activity.MapNavigationActivity;
import com.veldania.model.Branch;
import com.veldania.net.AQueryHelper;
import com.veldania.net.ILoadData;
import com.veldania.ui.help.IntentHelper;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分支机构列表
 * 
 */
public class BranchFragment extends Fragment implements ILoadData,
		LoadingHelp.LoadingClickListener {

	private ListView listView;
	private BranchAdapter mAdapter;
	private AQuery aquery;
	private LoadingHelp loadingHelp;
	private View view;
	/**
	 * True while no branch request is outstanding. Java starts it false, so nothing is requested
	 * until onActivityCreated sets it; loadOrHistoryData clears it and the callback sets it back.
	 */
	private boolean isBranchIdel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = LayoutInflater.from(getActivity()).inflate(R.layout.branch_list,
				null);
		View lhroot = view.findViewById(R.id.load_root);
		loadingHelp = new LoadingHelp(lhroot, this);
		// The overlay goes up before any data exists and stays until the callback dismisses it or
		// swaps it for the error view.
		loadingHelp.onLoading();
		aquery = new AQuery(getActivity());
		initView(view);
		loadOrHistoryData();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Opens the gate so that the call below actually issues the request.
		isBranchIdel = true;
		loadOrHistoryData();
	}

	private void initView(View view) {
		listView = (ListView) view.findViewById(R.id.lv_call_list);
		view.findViewById(R.id.title_bar).setVisibility(View.GONE);
		listView.setDivider(null);
		mAdapter = new BranchAdapter(getActivity());
		listView.setAdapter(mAdapter);
	}

	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {
		// Called from the error view: shows the spinner again and retries, which only starts a
		// request if none is in flight.
		loadingHelp.onLoading();
		loadOrHistoryData();
	}

	@Override
	public void loadOrHistoryData() {
		if (isBranchIdel) {
			// The spinner only covers an empty list, so a reload over existing rows leaves them
			// visible while the request runs.
			if (mAdapter.getCount() <= 0) {
				loadingHelp.onLoading();
			}
			isBranchIdel = false;
			AQueryHelper.loadOrHistoryData(aquery, UrlConfig.BRANCH_URL, this,
					false);
		}
	}

	@Override
	public void onloadOrHistoryDataCallback(String url, File cacheFile,
			AjaxStatus status) {
		// Reset first, on success and failure alike, so that a later retry is never blocked by
		// this request.
		isBranchIdel = true;
		if (status.getCode() != AjaxStatus.NETWORK_OK) {
			loadingHelp.onError();
		} else {
			// The overlay is dismissed before parsing. Malformed JSON shows the error view, and the
			// adapter keeps the rows it had.
			loadingHelp.dismiss();
			try {
				String dataStr = FileUtils.readDataFromFile(cacheFile);
				final JSONObject root = new JSONObject(dataStr);
				// A response without a "data" array throws JSONException and lands in the catch
				// below.
				JSONArray jsonArray = root.getJSONArray("data");
				JSONObject info_json;
				Branch branch;
				ArrayList<Branch> datas = new ArrayList<Branch>();
				int len = jsonArray.length();
				for (int index = 0; index < len; index++) {
					info_json = jsonArray.getJSONObject(index);
					// Each element becomes one Branch in the same order, so row order follows the
					// server array.
					branch = Branch.newInstanceWithStr(info_json);
					datas.add(branch);
				}
				// Replaces the adapter's rows in one call; a parse failure partway through never
				// reaches this line, so the old rows stay.
				mAdapter.setDatas(datas);
			} catch (JSONException e) {
				e.printStackTrace();
				loadingHelp.onError();
			}
		}
	}
	/**
	 * Binds Branch items to branch_list_item rows, reusing recycled row views through ViewHolder
	 * and using the outer fragment's AQuery for logos.
	 */
	public class BranchAdapter extends CommonBaseAdapter<Branch> {

		protected LayoutInflater mInflate;

		public BranchAdapter(Context mContext) {
			mInflate = LayoutInflater.from(mContext);
		}

		/**
		 * Holds the child views found once per inflated row, so rebinding a recycled row skips
		 * findViewById.
		 */
		public class ViewHolder {
			TextView tv_branch_name;
			public ImageView logo;
			View rl_logo;
			View tel_parent;
			TextView tv_tel;
			public View address_parent;
			TextView tv_address;
			public View contact_parent;
			TextView tv_contact;
			TextView tv_mobile;
			View mobile_parent;
			public View email_parent;
			public TextView tv_email;
			public View url_parent;
			TextView tv_url;
			public View postcode_parent;
			public TextView tv_postcode;
			public View fax_parent;
			public TextView tv_fax;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row is inflated only when the list offers no recycled view; its lookups are stored
			// in the tag that the else branch reads back.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflate.inflate(R.layout.branch_list_item,
						parent, false);
				viewHolder.tv_branch_name = (TextView) convertView
						.findViewById(R.id.tv_branch_name);
				viewHolder.logo = (ImageView)convertView.findViewById(R.id.iv_branch_item_img);
				viewHolder.rl_logo = convertView.findViewById(R.id.rl_branch_item_img);
				viewHolder.tel_parent = convertView
						.findViewById(R.id.rl_branch_tel);
				viewHolder.tv_tel = (TextView) convertView
						.findViewById(R.id.tv_branch_tel_value);

				viewHolder.address_parent = convertView
						.findViewById(R.id.rl_branch_address);
				viewHolder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_branch_address);

				viewHolder.contact_parent = convertView
						.findViewById(R.id.rl_branch_contactor);
				viewHolder.tv_contact = (TextView) convertView
						.findViewById(R.id.tv_branch_contact);

				viewHolder.mobile_parent = convertView
						.findViewById(R.id.rl_branch_mobile);
				viewHolder.tv_mobile = (TextView) convertView
						.findViewById(R.id.tv_branch_mobile);

				viewHolder.email_parent = convertView
						.findViewById(R.id.rl_branch_email);
				viewHolder.tv_email = (TextView) convertView
						.findViewById(R.id.tv_branch_email);

				viewHolder.url_parent = convertView
						.findViewById(R.id.rl_branch_url);
				viewHolder.tv_url = (TextView) convertView
						.findViewById(R.id.tv_branch_url);

				viewHolder.postcode_parent = convertView
						.findViewById(R.id.rl_branch_postcode);
				viewHolder.tv_postcode = (TextView) convertView
						.findViewById(R.id.tv_branch_postcode);

				viewHolder.fax_parent = convertView
						.findViewById(R.id.rl_branch_fax);
				viewHolder.tv_fax = (TextView) convertView
						.findViewById(R.id.tv_branch_fax);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final Branch branch = (Branch) getItem(position);
			viewHolder.tv_branch_name.setText(branch.name);
			// Every optional field sets visibility in both branches because a recycled row keeps
			// the visibility of the item it last showed; a branch without a tel bound after one
			// with a tel would otherwise keep the old number on screen.
			if (!TextUtils.isEmpty(branch.logo)) {
				// AQuery loads the logo asynchronously with memory and file caching, a target
				// width of 300 and no fallback image.
				aquery.id(viewHolder.logo).image(branch.logo, true, true, 300, 0);
				viewHolder.rl_logo.setVisibility(View.VISIBLE);
			}else {
				viewHolder.rl_logo.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(branch.tel)) {
				viewHolder.tv_tel.setText(branch.tel);
				viewHolder.tel_parent.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tel_parent.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(branch.address)) {
				viewHolder.tv_address.setText(branch.address);
				viewHolder.address_parent.setVisibility(View.VISIBLE);
			} else {
				viewHolder.address_parent.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(branch.linkname)) {
				viewHolder.tv_contact.setText(branch.linkname);
				viewHolder.contact_parent.setVisibility(View.VISIBLE);
			} else {
				viewHolder.contact_parent.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(branch.mobile)) {
				viewHolder.tv_mobile.setText(branch.mobile);
				viewHolder.mobile_parent.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mobile_parent.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(branch.email)) {
				viewHolder.tv_email.setText(branch.email);
				viewHolder.email_parent.setVisibility(View.VISIBLE);
			} else {
				viewHolder.email_parent.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(branch.url)) {
				viewHolder.tv_url.setText(branch.url);
				viewHolder.url_parent.setVisibility(View.VISIBLE);
			} else {
				viewHolder.url_parent.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(branch.fax)) {
				viewHolder.tv_fax.setText(branch.fax);
				viewHolder.fax_parent.setVisibility(View.VISIBLE);
			} else {
				viewHolder.fax_parent.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(branch.postcode)) {
				viewHolder.tv_postcode.setText(branch.postcode);
				viewHolder.postcode_parent.setVisibility(View.VISIBLE);
			} else {
				viewHolder.postcode_parent.setVisibility(View.GONE);
			}
			// Values are read back after binding and captured by the listeners below. A hidden
			// field's TextView may still hold an earlier item's text, but its row is GONE, so that
			// listener cannot fire.
			final String title = viewHolder.tv_branch_name.getText().toString()
					.trim();
			final String email = viewHolder.tv_email.getText().toString()
					.trim();
			final String address = viewHolder.tv_address.getText().toString()
					.trim();
			final String tel = viewHolder.tv_tel.getText().toString().trim();
			final String mobile = viewHolder.tv_mobile.getText().toString()
					.trim();
			// Coordinates come straight from the Branch rather than from a view and are only
			// checked for emptiness before use.
			final String lon = branch.lng.trim();
			final String lat = branch.lat.trim();
			// Listeners are set on every bind so that a recycled row always acts on the item it
			// currently shows.
			viewHolder.tel_parent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(tel)) {
						// ACTION_VIEW with a tel: URI opens the dialer with the number filled in
						// rather than placing the call.
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("tel:" + tel));
						IntentHelper.startActivityWithAnim(getActivity(), intent);
					}
				}
			});
			viewHolder.address_parent
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Navigation needs all three of address, latitude and longitude; if
							// any is empty, the tap does nothing.
							if (!TextUtils.isEmpty(address)
									&& !TextUtils.isEmpty(lat)
									&& !TextUtils.isEmpty(lon)) {
								Intent intent = new Intent(getActivity(),
										MapNavigationActivity.class);
								// Coordinates are passed on as strings; nothing here parses them.
								intent.putExtra("address", address);
								intent.putExtra("title", title);
								intent.putExtra("latitude", lat);
								intent.putExtra("longtitude", lon);
								
								IntentHelper.startActivityWithAnim(getActivity(), intent);
							}
						}
					});
			viewHolder.mobile_parent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(mobile)) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("tel:" + mobile));
						IntentHelper.startActivityWithAnim(getActivity(), intent);
					}
				}
			});
			viewHolder.email_parent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(email)) {
						// ACTION_SEND with EXTRA_EMAIL as a one-element array pre-fills the
						// recipient, and the chooser, titled by R.string.select_mail, lets the
						// user pick a mail app.
						Intent emailIntent = new Intent(Intent.ACTION_SEND);
						emailIntent.setType("plain/text");
						String[] emailReciver = new String[] { email };
						emailIntent.putExtra(Intent.EXTRA_EMAIL, emailReciver);
						startActivity(Intent.createChooser(
								emailIntent,
								getResources()
										.getString(R.string.select_mail)));
					}
				}
			});
			return convertView;
		}
	}

}
