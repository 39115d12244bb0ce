/*
 * Shows a paged news list with pull-to-refresh and a horizontal category strip (slideMenuList with
 * menuAdapter). It can also show search results when launched with TYPE_SEARCH. onActivityCreated
 * reads the mode, search key and src from the launching intent or the arguments, adds a footer,
 * then calls initFromCache. That call resets paging and requests the category list and page 1, or
 * the search page. Every response arrives in onloadOrHistoryDataCallback, which tells responses
 * apart by comparing the url with CATEGORY_URL and the last stored infoUrl and searchUrl. isIdel,
 * pageIndex and hasMore are shared by the request methods, the callback and the pull handlers.
 */
package com.veldania.mobile_ticket.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.veldania.adapter.NewsAdapter;
import com.veldania.config.UrlConfig;
import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.activity.NewsDetailActivity;
import com.veldania.mobile_ticket.activity.NewsListActivity;
import com.veldania.model.LeftMenuCate;
import com.veldania.model.NewsCenter;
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
public class NewsCenterFragment extends PullToRefreshListFragment implements ILoadData {
    public static final String TAG = "NewsCenterFragment";
    /**
     * True while no info-page request is pending: set false when the request goes out and true
     * again in its callback. The search path never changes it.
     */
    private boolean isIdel = false;
    private boolean hasMore = true;
    /**
     * The page to request next; it starts at 1 and moves up only after a non-empty page arrives.
     */
    private int pageIndex;
    private AQuery aquery;
    private NewsAdapter mAdapter;
    private View footer_parent;
    /**
     * Total item count from the response's "ttl"; when that cannot be parsed, the previous value
     * is kept.
     */
    private int totalnum = 0;
    private String src = "";
    private String key = "";
    private String infoUrl;
    private String searchUrl;

    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_SEARCH = 1;
    private int type = TYPE_DEFAULT;
    /**
     * Once a strip category is clicked, page requests send "src" instead of "sid".
     */
    private boolean isSelected = false;
    private List<LeftMenuCate> cates = new ArrayList<LeftMenuCate>();

    public NewsCenterFragment() {
        super();
    }
    public NewsCenterFragment(SlidingMenu sm) {
        super(sm);
    }


    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        aquery = new AQuery(getActivity());
        type = getActivity().getIntent().getIntExtra(NewsListActivity.TAG, TYPE_DEFAULT);
        key = getActivity().getIntent().getStringExtra(NewsListActivity.TITLE);
        src = getActivity().getIntent().getStringExtra(NewsListActivity.FLAG);
        // Falls back to the "FLAG" argument and then to "", so src is never null when it is put
        // into the query map. With no intent extra and no arguments it becomes "".
        if(TextUtils.isEmpty(src)){
            src = getArguments()!=null?getArguments().getString("FLAG"):"";
            if(TextUtils.isEmpty(src)) src="";
        }
        // attachToRoot is false because addFooterView does the attaching; footer_parent starts
        // hidden.
        View footer = LayoutInflater.from(mContext).inflate(R.layout.load_more, mPullToRefreshListView.getRefreshableView(), false);
        footer_parent = footer.findViewById(R.id.load_more_parent);
        footer_parent.setVisibility(View.GONE);
        mPullToRefreshListView.getRefreshableView().addFooterView(footer);
        initFromCache();
    }

    /**
     * Resets paging, installs a fresh empty NewsAdapter and hides the strip until a category
     * response succeeds. For a NewsListActivity host it also clears the strip selection, then
     * issues the requests for the current mode.
     */
    private void initFromCache() {
        pageIndex = 1;
        hasMore = true;
        isIdel = true;
        if (mAdapter != null) {
            mAdapter.clearData();
        }
        mAdapter = new NewsAdapter(getActivity());
        mPullToRefreshListView.setAdapter(mAdapter);
        slideMenuList.setVisibility(View.GONE);
        if(getActivity() instanceof NewsListActivity){
            menuAdapter.setSelected(-1);
        }
        if (this.type == TYPE_SEARCH) {
            loadOrHistoryData(key);
        } else {
            loadOrHistoryData();
            // Category list and page 1 go out together, with force false; only pull-down passes
            // true.
            loadOrHistoryData(pageIndex, false);
        }
    }

    @Override public void loadOrHistoryData() {
        // The spinner appears only over an empty list, so items already shown stay visible during
        // a reload.
        if (mAdapter.getCount() <= 0) {
            loadingHelp.onLoading();
        }
        AQueryHelper.loadOrHistoryData(aquery, UrlConfig.CATEGORY_URL, this, false);
    }

    private void loadOrHistoryData( int page, boolean force) {
        // While a page request is pending, further calls are dropped without any feedback.
        if (isIdel) {
            if (mAdapter.getCount() <= 0) {
                loadingHelp.onLoading();
            }
            isIdel = false;
            Map<String, String> params = new HashMap<String, String>();

            // Before any strip choice in a NewsListActivity, page 2 sends sid=<src>&p=2. Otherwise
            // it sends src=<src>&p=2.
            if (getActivity() instanceof NewsListActivity && !isSelected) {
                params.put("sid", src);
            } else {
                params.put("src", src);
            }
            params.put("p", page + "");
            // Kept so the callback can match the response; a newer request overwrites it, so a
            // reply for the older url no longer matches and is ignored.
            infoUrl = UrlConfig.buildUrl(UrlConfig.INFOS_URL, params);

            AQueryHelper.loadOrHistoryData(aquery, infoUrl, this, force);
        }

    }

    private void loadOrHistoryData( String key) {
        if (mAdapter.getCount() <= 0) {
            loadingHelp.onLoading();
        }
        // Stored for matching in the callback; each search request uses the current pageIndex.
        searchUrl = UrlConfig.SEARCH_INQUIRY + key + "&p=" + pageIndex;
        AQueryHelper.loadOrHistoryData(aquery, searchUrl, this, false);
    }

    @Override public void onloadOrHistoryDataCallback(String url, File cacheFile, AjaxStatus status) {
        // On success, the category array is flattened into the children of each top-level entry,
        // and the top-level entries themselves are not added. Malformed JSON falls back to
        // menuAdapter.setAll().
        if (url.equals(UrlConfig.CATEGORY_URL)) {
            if (status.getCode() != AjaxStatus.NETWORK_OK) {
                loadingHelp.onError();
            } else {
                loadingHelp.dismiss();
                try {
                    slideMenuList.setVisibility(View.VISIBLE);
                    String cate = FileUtils.readDataFromFile(cacheFile);
                    JSONArray jsonArray = new JSONArray(cate);
                    // Cleared first so a repeated category response does not duplicate the strip.
                    cates.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject cateObj = jsonArray.getJSONObject(i);
                        LeftMenuCate category = LeftMenuCate.newInstanceWithStr(cateObj);
                        if (category.getChild() != null)
                            cates.addAll(category.getChild());
                    }
                    menuAdapter.setData(cates);
                    menuAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    menuAdapter.setAll();
                    menuAdapter.notifyDataSetChanged();
                    e.printStackTrace();
                }
            }
        }
        if (url.equals(infoUrl) || url.equals(searchUrl)) {
            // Runs for success and failure alike: the pull indicator closes, both pull directions
            // are enabled again and page requests are allowed again.
            mPullToRefreshListView.onRefreshComplete();
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            isIdel = true;
            if (status.getCode() != AjaxStatus.NETWORK_OK) {
                loadingHelp.onError();
            } else {
                loadingHelp.dismiss();
                try {
                    String dataStr = FileUtils.readDataFromFile(cacheFile);
                    JSONObject root = new JSONObject(dataStr);
                    try {
                        totalnum = Integer.parseInt(root.getString("ttl"));
                    } catch (Exception e) {
                    }
                    // A zero total ends paging and shows the "no news" tip instead of the list.
                    if (totalnum == 0) {
                        hasMore = false;
                        loadingHelp.showOtherTipNoProgress(R.string.no_news);
                    } else {
                        JSONArray jsonArray = root.getJSONArray("info");
                        ArrayList<NewsCenter> datas = new ArrayList<NewsCenter>();
                        JSONObject info_json;
                        NewsCenter newsCenter;
                        for (int index = 0, len = jsonArray.length(); index < len; index++) {
                            info_json = jsonArray.getJSONObject(index);
                            newsCenter = NewsCenter.newInstance(info_json);
                            datas.add(newsCenter);
                        }

                        // For a first page with 10 items: clearData runs, pageIndex becomes 2, and
                        // the items are appended to the emptied adapter. A later page of 10 makes
                        // pageIndex 3 and appends. setDatas runs only when page 1 came back empty.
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
                        // With totalnum 25, after two pages of 10 the adapter holds 20 < 25, so
                        // more pages are allowed; after the third it holds 25 and paging stops. A
                        // total below 10 never allows more.
                        if (totalnum >= 10) {
                            if (totalnum > mAdapter.getCount()) {
                                hasMore = true;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The error view appears only when nothing is listed, so a failed later page
                    // keeps the items already shown.
                    if (mAdapter.getCount() <= 0)
                        loadingHelp.onError();
                }
            }
        }
    }

    @Override public void onLoadFromError(LoadingHelp loadingHelp) {
        // A retry restarts from page 1 on the same path as initFromCache, but keeps the current
        // adapter.
        pageIndex = 1;
        if (this.type == TYPE_SEARCH) {
            slideMenuList.setVisibility(View.GONE);
            loadOrHistoryData(key);
        } else {
            loadOrHistoryData();
            loadOrHistoryData(pageIndex, false);
        }
    }


    @Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // While a page request is pending, only the indicator is closed. Otherwise page 1 is
        // reloaded with force true.
        if (!isIdel) {
            mPullToRefreshListView.onRefreshComplete();
        } else {
            pageIndex = 1;
            if (this.type == TYPE_SEARCH) {
                slideMenuList.setVisibility(View.GONE);
                loadOrHistoryData(key);
            } else {
                loadOrHistoryData();
                loadOrHistoryData(pageIndex, true);
            }
        }

    }

    @Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up asks for pageIndex, the next unseen page, only when idle and more items remain.
        // The search branch sends the same key with the current pageIndex.
        if (isIdel && hasMore) {
            if (this.type == TYPE_SEARCH) {
                slideMenuList.setVisibility(View.GONE);
                loadOrHistoryData(key);
            } else {
                loadOrHistoryData();
                loadOrHistoryData(pageIndex, false);
            }
        } else {
            mPullToRefreshListView.onRefreshComplete();
        }

    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Strip clicks switch category: the new src and page 1 replace the current list. Any other
        // list click opens the detail screen.
        if (parent instanceof HorizontalListView) {
            menuAdapter.setSelected(position);
            src = menuAdapter.getData().get(position).src;
            pageIndex = 1;
            isSelected = true;
            mAdapter.clearData();
            // the new category's request goes out even while another is on its way; the
            // callback handles only the latest infoUrl
            isIdel = true;
            loadOrHistoryData(pageIndex, false);
            menuAdapter.notifyDataSetChanged();
        } else {
            ViewHolder holder = (ViewHolder) view.getTag();
            // Rows without a ViewHolder tag or without an id start nothing.
            if (holder != null && holder.id != null) {
                Intent i = new Intent(getActivity(), NewsDetailActivity.class);
                i.putExtra("id", holder.id);
                IntentHelper.startActivityWithAnim(getActivity(), i);
            }
        }
    }

    /**切换或者更新要请求的src*/
    public void setOrUpdateSrc(String newSrc) {
        this.src = TextUtils.isEmpty(newSrc) ? "" : newSrc;
        loadingHelp.onLoading();
        initFromCache();
    }

}
