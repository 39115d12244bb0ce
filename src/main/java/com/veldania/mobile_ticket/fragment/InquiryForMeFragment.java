/*
 * Shows the current account's inquiries as a paged pull-to-refresh list. Each onResume swaps in a
 * fresh adapter and loads page 1; pull-down reloads page 1, and pull-up fetches pageIndex while
 * hasMore is true. isIdel allows one request at a time: it turns false when a request starts and
 * true in the callback, and a pull made while busy is simply completed. The request URL is
 * formatted once with uid, and the page number is appended to it.
 */
package com.veldania.mobile_ticket.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.veldania.adapter.InquiryAdapter;
import com.veldania.config.UrlConfig;
import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.TickerApplication;
import com.veldania.mobile_ticket.activity.InquiryDetailActivity;
import com.veldania.model.Account;
import com.veldania.model.InquiryMsg;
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
 * 询我的
 */
public class InquiryForMeFragment extends PullToRefreshListFragment implements ILoadData {

	public static final String TAG = "InquiryForMeFragment";

	private View footer_parent;
	private String uid;
	private AQuery aquery;
	/**
	 * Next page to request; it advances only when a response returns at least one item.
	 */
	private int pageIndex;
	private int totalnum;// 总数
	private InquiryAdapter mAdapter;

	private boolean hasMore;
	/**
	 * False while a request is in flight; loadOrHistoryData does nothing until the callback resets
	 * it.
	 */
	private boolean isIdel;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Account account = TickerApplication.getInstance().getCurrentAccount();
		// Without a current account the host activity is finished and no setup runs.
		if (account == null) {
			getActivity().finish();
			return;
		}
		uid = account.uid;
		aquery = new AQuery(getActivity());
		View footer = LayoutInflater.from(mContext).inflate(R.layout.load_more, mPullToRefreshListView.getRefreshableView(), false);
		footer_parent = footer.findViewById(R.id.load_more_parent);
		// The footer starts hidden; the callback shows it only at the end of a list spanning more
		// than one page.
		footer_parent.setVisibility(View.GONE);
		mPullToRefreshListView.getRefreshableView().addFooterView(footer);
		
		slideMenuLayout.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		initFromCache();
	}

	private void initFromCache() {
		pageIndex = 1;
		hasMore = true;
		isIdel = true;
		if (mAdapter != null) {
			mAdapter.clearData();
		}
		mAdapter = new InquiryAdapter(getActivity());
		mPullToRefreshListView.setAdapter(mAdapter);

		loadOrHistoryData(pageIndex);
	}
	
	@Override
	public void loadOrHistoryData() {}

	String inquiryUrl = null;
	private void loadOrHistoryData(int page) {
		if (isIdel) {
			// The loading view appears only over an empty list, so a refresh keeps existing rows
			// visible.
			if (mAdapter.getCount() <= 0) {
				loadingHelp.onLoading();
			}
			isIdel = false;
			if (inquiryUrl == null) {
				inquiryUrl = String.format(UrlConfig.INQUIRY_LIST, uid);
			}
			String url = inquiryUrl + page;
			AQueryHelper.loadOrHistoryData(aquery, url, this, true);
		}
	}

	@Override
	public void onloadOrHistoryDataCallback(String url, File cacheFile, AjaxStatus status) {
		// The refresh is completed and both pull directions re-enabled before any check, so even a
		// failed load ends the spinner.
		mPullToRefreshListView.onRefreshComplete();
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		isIdel = true;
		if (status.getCode() != AjaxStatus.NETWORK_OK) {
			if (mAdapter.getCount() <= 0) {
				// 错误
				loadingHelp.onError();
			}
			return;
		}
		loadingHelp.dismiss();
		try {
			String dataStr = FileUtils.readDataFromFile(cacheFile);
			JSONObject root = new JSONObject(dataStr);
			int code = root.getInt("code");
			if (code != 200) {
				throw new JSONException("code 不是200");
			}
			try {
				// If lmsgtotal is missing or not a number, totalnum keeps its previous value,
				// which starts at 0.
				totalnum = Integer.parseInt(root.getString("lmsgtotal"));
			} catch (Exception e) {
			}
			if (totalnum == 0) {
				hasMore = false;
				loadingHelp.showOtherTipNoProgress(R.string.no_inquiry);
				footer_parent.setVisibility(View.GONE);
				return;
			}
			JSONArray jsonArray = root.getJSONArray("lmsglist");

			ArrayList<InquiryMsg> datas = new ArrayList<InquiryMsg>();
			for (int index = 0, len = jsonArray.length(); index < len; index++) {
				JSONObject info_json = jsonArray.getJSONObject(index);
				InquiryMsg msg = InquiryMsg.newInstanceWithStr(info_json);
				datas.add(msg);
			}
			// Example: with totalnum 25, page 1 brings 10 rows; 25 >= 10 and 25 > 10, so hasMore
			// stays true. Once 25 rows are loaded, pageIndex is 4 (> 2), so the footer shows and
			// pull-up is disabled. A totalnum below 10 never allows more pages.
			hasMore = false;
			if (datas.size() > 0) {
				// The adapter is cleared only when page 1 returns data, so a pull-down refresh
				// keeps the old rows until new ones arrive.
				if (pageIndex == 1) {
					mAdapter.clearData();
				}
				pageIndex++;
			}

			mAdapter.addToEnd(datas);
			if (totalnum >= 10 && totalnum > mAdapter.getCount()) {
				hasMore = true;
				footer_parent.setVisibility(View.GONE);
			} else {
				if (pageIndex > 2) {
					footer_parent.setVisibility(View.VISIBLE);
				} else {
					footer_parent.setVisibility(View.GONE);
				}
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			if (mAdapter.getCount() <= 0) {
				// 错误
				loadingHelp.onError();
			}
		}

	}

	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {
		// A retry from the error view restarts at page 1.
		pageIndex = 1;
		loadOrHistoryData(pageIndex);

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (!isIdel) {
			mPullToRefreshListView.onRefreshComplete();
			return;
		}
		pageIndex = 1;
		loadOrHistoryData(pageIndex);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (isIdel && hasMore) {
			loadOrHistoryData(pageIndex);
		} else {
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows without a holder or formatMsgId are ignored. Otherwise the detail screen opens in
		// inquiry mode with the message id and receiver uid.
		InquiryAdapter.ViewHolder holder = (InquiryAdapter.ViewHolder) view.getTag();
		if (holder == null || holder.formatMsgId == null) {
			return;
		}
		Intent i = new Intent(getActivity(), InquiryDetailActivity.class);
		i.putExtra(InquiryDetailActivity.START_TYPE, InquiryDetailActivity.START_INQUIRY);
		i.putExtra("id", holder.formatMsgId);
		i.putExtra("SELECTED_ID", holder.receiverUid);
		IntentHelper.startActivityWithAnim(getActivity(), i);
	}

}
