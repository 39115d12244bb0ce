/*
 * Shows a grid of products, either for one category or for a search keyword, and a horizontal menu
 * bar of product categories. Requests go through AQueryHelper, which reports back to
 * onloadOrHistoryDataCallback with the request URL and a file holding the response. The callback
 * tells responses apart by comparing that URL with CATEGORY_PROD_URL, prodUrl and searchUrl. The
 * fields pageIndex, hasMore and isIdel are shared by the pull handlers, the menu taps and the
 * callback, and together they control paging. The category id and search keyword come from the
 * activity's intent extras or from the fragment's "CID" argument.
 */
package com.veldania.mobile_ticket.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.veldania.adapter.ProductsAdapter;
import com.veldania.config.UrlConfig;
import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.activity.NewsListActivity;
import com.veldania.mobile_ticket.activity.ProductDetailActivity;
import com.veldania.mobile_ticket.activity.ProductsListActivity;
import com.veldania.model.LeftMenuCate;
import com.veldania.model.ProductCenter;
import com.veldania.net.AQueryHelper;
import com.veldania.net.ILoadData;
import com.veldania.ui.HorizontalListView;
import com.veldania.ui.help.IntentHelper;
import com.veldania.ui.help.LoadingHelp;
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

@SuppressLint("ValidFragment")
public class ProductCenterFragment extends PullToRefreshGridViewFragment implements
	ILoadData {

    public static final String TAG = "ProductCenterFragment";
    private View footer_parent;
    /**
     * pageIndex is the next page to request; it starts at 1 and goes up by one after each
     * non-empty page. totalnum is the product total the server reports.
     */
    private int pageIndex, totalnum;
    /**
     * hasMore allows pull-up paging. isIdel is false while a category-page request is pending.
     */
    private boolean hasMore, isIdel;
    private ProductsAdapter mAdapter;
    /**
     * prodUrl is the URL of the latest category-page request; only a response for this URL (or for
     * searchUrl) updates the grid.
     */
    private String prodUrl;
    private AQuery aquery;

    /** The type */
    public static final int TYPE_DEFAULT = 0;
    /**
     * Read from the intent extra keyed by ProductsListActivity.TAG. In this mode the TITLE extra
     * is used as the search keyword.
     */
    public static final int TYPE_SEARCH = 1;
    private int type = TYPE_DEFAULT;
    private String cid = "", key = "";
    private String searchUrl;

    public ProductCenterFragment() {
	super();
    }

    public ProductCenterFragment(SlidingMenu sm) {
	super(sm);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	aquery = new AQuery(getActivity());
	cid = getActivity().getIntent().getStringExtra(ProductsListActivity.CID);
	key = getActivity().getIntent().getStringExtra(ProductsListActivity.TITLE);
	type = getActivity().getIntent()
		.getIntExtra(ProductsListActivity.TAG, TYPE_DEFAULT);
	// Uses the intent extra first, then the "CID" argument, then "". After this cid is never null,
	// which the cid.equals call in setOrUpdateCid relies on.
	if (TextUtils.isEmpty(cid)) {
	    cid = (getArguments() != null) ? getArguments().getString("CID")
		    : "";
	    if (TextUtils.isEmpty(cid)) {
		cid = "";
	    }
	}
	initFromCache();
    }

    /**
     * Resets paging and replaces the adapter. It hides the menu bar until a category response
     * shows it again, then starts the first loads.
     */
    private void initFromCache() {
	pageIndex = 1;
	hasMore = true;
	isIdel = true;
	if (null != mAdapter) {
	    mAdapter.clearData();
	}
	mAdapter = new ProductsAdapter(getActivity());
	mPullToRefreshGridView.setAdapter(mAdapter);
	slideMenuList.setVisibility(View.GONE);
	// In NewsListActivity, setSelected(-1) clears the highlighted menu item.
	if (getActivity() instanceof NewsListActivity) {
	    menuAdapter.setSelected(-1);
	}
	// Search mode asks only for the search page. Category mode asks for the category list and for
	// page 1.
	if (type == TYPE_SEARCH) {
	    loadOrHistoryData(key);
	} else {
	    loadOrHistoryData();
	    loadOrHistoryData(pageIndex, false);
	}
    }

    @Override
    public void loadOrHistoryData() {
	AQueryHelper.loadOrHistoryData(aquery, UrlConfig.CATEGORY_PROD_URL,
		this, false);
    }

    /**
     * Does not check or set isIdel. For example, key "tea" with pageIndex 2 gives SEARCH_PRODUCT +
     * "tea&pnum=2".
     */
    private void loadOrHistoryData(String key) {
	if (mAdapter.getCount() <= 0) {
	    loadingHelp.onLoading();
	}
	searchUrl = UrlConfig.SEARCH_PRODUCT + key + "&pnum=" + pageIndex;
	AQueryHelper.loadOrHistoryData(aquery, searchUrl, this, false);
    }

    private void loadOrHistoryData(int pnum, boolean force) {
	// Allows only one product request at a time, but for a category tap, which starts anew. The
	// callback sets isIdel back to true only when the URL matches prodUrl or searchUrl, so an
	// answer for an earlier request is dropped.
	if (isIdel) {
	    if (mAdapter.getCount() <= 0) {
		loadingHelp.onLoading();
	    }
	    isIdel = false;
	    Map<String, String> params = new HashMap<String, String>();
	    params.put("pnum", pnum + "");
	    params.put("cid", cid);
	    // prodUrl is built from pnum and cid and kept so the callback can match it. Pull-down and
	    // retry pass force true; paging passes false.
	    prodUrl = UrlConfig.buildUrl(UrlConfig.PRODUCTS_URL, params);
	    AQueryHelper.loadOrHistoryData(aquery, prodUrl, this, force);
	}
    }

    @Override
    public void onloadOrHistoryDataCallback(String url, File cacheFile,
	    AjaxStatus status) {

	// If the category request fails, the menu bar stays hidden because initFromCache set it to
	// GONE.
	if (UrlConfig.CATEGORY_PROD_URL.equals(url)) {
	    if (status.getCode() == AjaxStatus.NETWORK_OK) {
		try {
		    slideMenuList.setVisibility(View.VISIBLE);
		    String cateJson = FileUtils.readDataFromFile(cacheFile);
		    JSONObject jsonObject = new JSONObject(cateJson);
		    JSONArray jsonArray = jsonObject.getJSONArray("cates");
		    List<LeftMenuCate> prodCate = new ArrayList<LeftMenuCate>();
		    int len = jsonArray.length();
		    for (int i = 0; i < len; i++) {
			JSONObject cateObj = jsonArray.getJSONObject(i);
			LeftMenuCate category = LeftMenuCate
				.newInstanceWithStr(cateObj);
			prodCate.add(category);
		    }
		    menuAdapter.setData(prodCate);
		    menuAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
		    e.printStackTrace();
		}
	    }
	}
	if (url.equals(prodUrl) || url.equals(searchUrl)) {
	    mPullToRefreshGridView.onRefreshComplete();
	    mPullToRefreshGridView.setMode(Mode.BOTH);
	    isIdel = true;
	    // A failed page shows the error view only when the grid is empty, so items already shown
	    // stay visible.
	    if (status.getCode() != AjaxStatus.NETWORK_OK) {
		if (mAdapter.getCount() <= 0) {
		    loadingHelp.onError();
		}
		return;
	    } else {
		loadingHelp.dismiss();
	    }

	    try {
		String dataStr = FileUtils.readDataFromFile(cacheFile);
		JSONObject root = new JSONObject(dataStr);
		totalnum = Integer.parseInt(root.getString("totalnum"));
		// A zero total shows the no_products tip and stops paging.
		if (totalnum == 0) {
		    hasMore = false;
		    loadingHelp.showOtherTipNoProgress(R.string.no_products);
		    return;
		}
		JSONArray jsonArray = root.getJSONArray("products");
		ArrayList<ProductCenter> datas = new ArrayList<ProductCenter>();
		int len = jsonArray.length();
		for (int index = 0; index < len; index++) {
		    ProductCenter product = ProductCenter
			    .newInstanceWithStr(jsonArray.getJSONObject(index));
		    datas.add(product);
		}
		// A non-empty first page clears the old items before pageIndex advances. For example, page
		// 1 with 10 items clears the grid, sets pageIndex to 2, and then addToEnd fills the empty
		// adapter. setDatas runs only when page 1 came back empty.
		hasMore = false;
		if (datas.size() > 0) {
		    if (pageIndex == 1) {
			mAdapter.clearData();
		    }
		    pageIndex++;
		}
		if (pageIndex == 1) {
		    mAdapter.setDatas(datas);
		} else {
		    mAdapter.addToEnd(datas);
		}
		// With totalnum 25 and 20 shown, hasMore becomes true. With totalnum 8, only pull-down
		// stays enabled.
		if (totalnum >= 10 && totalnum > mAdapter.getCount()) {
		    hasMore = true;
		} else {
		    mPullToRefreshGridView.setMode(Mode.PULL_DOWN_TO_REFRESH);
		}
	    } catch (JSONException e) {
		e.printStackTrace();
		// A parse failure shows the error view only if nothing is displayed.
		if (mAdapter.getCount() <= 0) {
		    loadingHelp.onError();
		}
	    }
	}
    }

    /**
     * Retry from the loading view. It restarts at page 1 and forces a new request.
     */
    @Override
    public void onLoadFromError(LoadingHelp loadingHelp) {
	mAdapter.clearData();
	pageIndex = 1;
	if (type == TYPE_SEARCH) {
	    slideMenuList.setVisibility(View.GONE);
	    loadOrHistoryData(key);
	} else {
	    loadOrHistoryData(pageIndex, true);
	    loadOrHistoryData();
	}
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
	// While a request is pending, the refresh animation ends at once and nothing new is asked for.
	if (!isIdel) {
	    mPullToRefreshGridView.onRefreshComplete();
	    return;
	} else {
	    pageIndex = 1;
	    if (type == TYPE_SEARCH) {
		slideMenuList.setVisibility(View.GONE);
		loadOrHistoryData(key);
	    } else {
		loadOrHistoryData(pageIndex, true);
		loadOrHistoryData();
	    }
	}
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
	// Pull-up asks for the next page only when idle and more pages remain.
	if (isIdel && hasMore) {
	    if (type == TYPE_SEARCH) {
		slideMenuList.setVisibility(View.GONE);
		loadOrHistoryData(key);
	    } else {
		loadOrHistoryData(pageIndex, false);
		loadOrHistoryData();
	    }
	} else {
	    mPullToRefreshGridView.onRefreshComplete();
	}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {
	// Taps on the menu bar switch the category. Taps on the grid open product details.
	if (parent instanceof HorizontalListView) {
	    menuAdapter.setSelected(position);
	    cid = menuAdapter.getData().get(position).id;
	    pageIndex = 1;
	    mAdapter.clearData();
	    // isIdel is set back to true so the request for the new category always goes out, even if
	    // an earlier one is still pending.
	    isIdel = true;
	    loadOrHistoryData(pageIndex, false);
	    menuAdapter.notifyDataSetChanged();
	} else {
	    ViewHolder holder = (ViewHolder) view.getTag();
	    // Views without a tag or an id are ignored.
	    if (holder == null || holder.id == null)
		return;
	    Intent i = new Intent(getActivity(), ProductDetailActivity.class);
	    i.putExtra("id", holder.id);
	    IntentHelper.startActivityWithAnim(getActivity(), i);
	}
    }

    /**
     * A null or empty id counts as "". Data reloads only when the id actually changes.
     */
    public void setOrUpdateCid(String newCid) {
	if (TextUtils.isEmpty(newCid)) {
	    newCid = "";
	}
	if (!cid.equals(newCid)) {
	    cid = newCid;
	    initFromCache();
	}
    }
}
