/*
 * Shows a paged list of favorite products or news items, with the type picked by the fragment's
 * numeric tag. Each page is requested through AQueryHelper, and onloadOrHistoryDataCallback parses
 * the cached JSON into FavoriteAdapter rows. The paging state (pageIndex, hasMore, totalnum)
 * decides the pull-to-refresh mode and whether the footer shows. isIdel lets only one request run
 * at a time, and pull or retry events reset or advance the page. A long press calls onDelete,
 * which shows a progress dialog that the handler closes two seconds later.
 */
package com.veldania.mobile_ticket.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.veldania.adapter.FavoriteAdapter;
import com.veldania.config.UrlConfig;
import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.activity.NewsDetailActivity;
import com.veldania.mobile_ticket.activity.ProductDetailActivity;
import com.veldania.model.NewsCenter;
import com.veldania.model.ProductCenter;
import com.veldania.net.AQueryHelper;
import com.veldania.net.ILoadData;
import com.veldania.ui.help.IntentHelper;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.ui.help.ToastHelper;
import com.veldania.ui.help.ViewHolder;
import com.veldania.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏Fragment
 * 
 */
public class FavoriteFragment extends PullToRefreshListFragment implements
		ILoadData, FavoriteAdapter.OnDeleteListener, AdapterView.OnItemLongClickListener {

	/**
	 * JSON key of the item array in product and news responses; onActivityCreated copies one into
	 * arrayKey based on the type.
	 */
	public static final String ARRAY_PROD = "products";
	public static final String ARRAY_NEWS = "info";

	/**
	 * JSON keys that carry the total item count: product responses use TOTAL_PROD and news
	 * responses use TOTAL_NEWS.
	 */
	public static final String TOTAL_PROD = "totalnum";
	public static final String TOTAL_NEWS = "ttl";

	private String totalNumKey;
	private String arrayKey;
	private View footer_parent;

	/**
	 * The 1-based number of the next page to request; it is reset to 1 for a refresh or retry and
	 * advanced only after a nonempty page arrives.
	 */
	private int pageIndex;

	/**
	 * 是否有更多数据了
	 */
	private boolean hasMore;

	private int totalnum;

	/**
	 * True while no request is in flight; loadOrHistoryData clears it and the callback sets it
	 * back.
	 */
	private boolean isIdel;

	private AQuery aquery;

	public static final int FAVO_TYPE_PROD = 0;
	public static final int FAVO_TYPE_NEWS = 1;

	private ProgressDialog progressDialog;
	/**
	 * Any message dismisses the shared progress dialog; onDelete posts one 2000 ms after showing
	 * the dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
		}

	};

	private FavoriteAdapter mAdapter;

	private boolean isEditing;

	/**
	 * 当前fragment的类型
	 */
	private int favoType;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 从tag值获取当前fragment的类型
		String tag = getTag();
		// The tag must be a decimal integer, or parseInt throws; any value other than
		// FAVO_TYPE_PROD falls to the news keys.
		favoType = Integer.parseInt(tag);

		switch (favoType) {
		case FAVO_TYPE_PROD:
			totalNumKey = TOTAL_PROD;
			arrayKey = ARRAY_PROD;
			break;

		default:
			totalNumKey = TOTAL_NEWS;
			arrayKey = ARRAY_NEWS;
			break;
		}

		aquery = new AQuery(getActivity());

		View footer = LayoutInflater.from(mContext).inflate(
				R.layout.load_more, mPullToRefreshListView.getRefreshableView(),
				false);
		footer_parent = footer.findViewById(R.id.load_more_parent);
		// The load-more footer stays hidden until a later page reaches the end of the list.
		footer_parent.setVisibility(View.GONE);
		mPullToRefreshListView.getRefreshableView().addFooterView(footer);
		
		mPullToRefreshListView.getRefreshableView().setOnItemLongClickListener(this);
		
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("正在处理...");
		progressDialog.setCancelable(false);

		initFromCache();
	}

	/**
	 * Resets the paging state, replaces the adapter in non-editing mode and requests page 1
	 * without forcing the network.
	 */
	private void initFromCache() {
		pageIndex = 1;
		hasMore = true;
		isIdel = true;
		if (mAdapter != null)
			mAdapter.clearData();
		
		isEditing = false;

		mAdapter = new FavoriteAdapter(getActivity(), favoType, isEditing, this);

		mPullToRefreshListView.setAdapter(mAdapter);

		loadOrHistoryData(pageIndex, false);
	}
	
	/**
	 * Toggles delete mode on the current adapter; call it only after onActivityCreated, because
	 * mAdapter is null before then.
	 */
	public void setEditing(boolean isEditing) {
		this.isEditing = isEditing;
		mAdapter.setEditing(isEditing);
	}

	/**
	 * Builds the product or news URL for the page and hands it to AQueryHelper, with force set on
	 * pull-down; it returns at once if a load is already running. The full-screen loading state
	 * shows only while the list is empty.
	 */
	private void loadOrHistoryData(int page, boolean force) {
		if (!isIdel)
			return;
		if (mAdapter.getCount() <= 0) {
			loadingHelp.onLoading();
		}
		isIdel = false;
		Map<String, String> params = new HashMap<String, String>();
		String url = null;
		if (favoType == FAVO_TYPE_PROD) {
			params.put("pnum", page + "");
			params.put("cid", "");
			url = UrlConfig.buildUrl(UrlConfig.PRODUCTS_URL, params);

		} else if (favoType == FAVO_TYPE_NEWS) {
			params.put("src", "");
			params.put("p", page + "");
			url = UrlConfig.buildUrl(UrlConfig.INFOS_URL, params);

		}
		if (url != null) {
			AQueryHelper.loadOrHistoryData(aquery, url, this, force);
		}
	}

	@Override
	public void onloadOrHistoryDataCallback(String url, File cacheFile,
			AjaxStatus status) {
		mPullToRefreshListView.onRefreshComplete();
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		isIdel = true;

		if (status.getCode() != AjaxStatus.NETWORK_OK) {
			if (mAdapter.getCount() <= 0) {
				loadingHelp.onError();
			}
		} else {
			loadingHelp.dismiss();
			try {
				String dataStr = FileUtils.readDataFromFile(cacheFile);
				JSONObject root = new JSONObject(dataStr);
				try {
					// A missing or non-numeric total leaves totalnum at its earlier value, which
					// is 0 on the first load and leads to the empty tip.
					totalnum = Integer.parseInt(root.getString(totalNumKey));
				} catch (Exception e) {
				}
				if (totalnum == 0) {
					hasMore = false;
					loadingHelp.showOtherTipNoProgress(R.string.no_products);
					footer_parent.setVisibility(View.GONE);
				} else {
					JSONArray jsonArray = root.getJSONArray(arrayKey);

					List<Object> datas = null;
					if (favoType == FAVO_TYPE_PROD) {
						datas = new ArrayList<Object>();
						int len = jsonArray.length();
						for (int index = 0; index < len; index++) {
							JSONObject info_json = jsonArray.getJSONObject(index);
							ProductCenter product = ProductCenter
									.newInstanceWithStr(info_json);
							datas.add(product);
						}

					} else if (favoType == FAVO_TYPE_NEWS) {
						datas = new ArrayList<Object>();
						int len = jsonArray.length();
						for (int index = 0; index < len; index++) {
							JSONObject info_json = jsonArray.getJSONObject(index);
							NewsCenter newsCenter = NewsCenter
									.newInstance(info_json);
							datas.add(newsCenter);

						}

					}

					hasMore = false;
					if (datas != null) {
						if (datas.size() > 0) {
							// On a refresh the page is 1, so old rows are cleared before the new
							// page is appended.
							if (pageIndex == 1) {
								mAdapter.clearData();
							}
							pageIndex++;
						}

						mAdapter.addToEnd(datas);

						// Example: with totalnum 25 and pages of 10, after page 1 the count is 10
						// < 25, so pull-up stays on. After page 3 the count is 25 and pageIndex is
						// 4, so the footer shows and only pull-down remains. With totalnum 8,
						// pageIndex is 2 and the footer stays hidden.
						if (totalnum >= 10 && totalnum > mAdapter.getCount()
								) {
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

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// A parse failure shows the error view only when nothing is listed yet; existing
				// rows stay.
				if (mAdapter.getCount() <= 0) {
					loadingHelp.onError();
				}
			}
		}

	}

	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {
		// Retrying from the error view restarts at page 1.
		pageIndex = 1;
		loadOrHistoryData(pageIndex, false);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull while busy just ends the refresh animation; otherwise page 1 is fetched with
		// force set.
		if (!isIdel) {
			mPullToRefreshListView.onRefreshComplete();
		} else {
			pageIndex = 1;
			loadOrHistoryData(pageIndex, true);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up requests the next pageIndex only when idle and when more items remain.
		if (!isIdel || !hasMore) {
			mPullToRefreshListView.onRefreshComplete();
		} else {
			loadOrHistoryData(pageIndex, false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's ViewHolder id goes to the detail screen for the current type as the "id"
		// extra.
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null || holder.id == null)
			return;
		switch (favoType) {
		case FAVO_TYPE_PROD:
			Intent prod_detail = new Intent(getActivity(),
					ProductDetailActivity.class);
			prod_detail.putExtra("id", holder.id);
			IntentHelper.startActivityWithAnim(getActivity(), prod_detail);
			break;

		case FAVO_TYPE_NEWS:
			Intent news_detail = new Intent(getActivity(),
					NewsDetailActivity.class);
			news_detail.putExtra("id", holder.id);
			IntentHelper.startActivityWithAnim(getActivity(), news_detail);
			break;

		default:
			break;
		}
	}

	@Override
	public void loadOrHistoryData() {

	}

	@Override
	public void onDelete(int position) {
		// Shows the position in a toast, then shows the non-cancelable progress dialog, which the
		// handler closes after 2 s.
		ToastHelper.getInstance().show("onDelete:" + position);
		
		progressDialog.show();
		handler.sendEmptyMessageDelayed(0, 2000);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		
		// A long press goes straight to onDelete and returns true, so the event is consumed.
		onDelete(position);
		return true;
	}

}
