/*
 * Builds the home screen: it requests an index feed once the host activity exists and spreads the
 * parsed data over a product grid, a news list and a top slider, and it hands the feed's image
 * array to a background service. onCreateView creates the views and adapters; onActivityCreated
 * starts the first load; onloadOrHistoryDataCallback fills each section. The isIdel flag makes
 * sure only one request runs at a time. The slider pads its data with a copy of the last item at
 * the front and of the first item at the end. A page listener maps pages to indicator dots and
 * jumps off the copies, while a Handler advances the page every INTERVAL milliseconds. Taps read
 * the model object or ViewHolder stored in the view tag and open a detail or list activity.
 */
package com.veldania.mobile_ticket.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.veldania.adapter.CommonBaseAdapter;
import com.veldania.config.UrlConfig;
import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.activity.ADDetailActivity;
import com.veldania.mobile_ticket.activity.IndexActivity;
import com.veldania.mobile_ticket.activity.NewsDetailActivity;
import com.veldania.mobile_ticket.activity.NewsListActivity;
import com.veldania.mobile_ticket.activity.ProductDetailActivity;
import com.veldania.mobile_ticket.activity.ProductsListActivity;
import com.veldania.model.IndexData_Ads;
import com.veldania.model.IndexData_Company;
import com.veldania.model.IndexData_News;
import com.veldania.model.IndexData_Products;
import com.veldania.net.AQueryHelper;
import com.veldania.net.ILoadData;
import com.veldania.service.IndexImgsService;
import com.veldania.ui.ExpandLinearLayout;
import com.veldania.ui.IndexViewPager;
import com.veldania.ui.TitleContentTextView;
import com.veldania.ui.VerticalScrollView;
import com.veldania.ui.WrapHeightGridView;
import com.veldania.ui.help.IntentHelper;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.ui.help.ViewHolder;
import com.veldania.util.FileUtils;
import com.veldania.util.LogDebugUtil;
import com.veldania.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
@SuppressLint("ValidFragment")
public class HomeFragment extends Fragment implements LoadingHelp.LoadingClickListener,ILoadData {
    public static final String TAG = "IndexFragment";
    /**
     * Ad titles in the slider are cut to this many characters with StringUtil.subStr before they
     * are shown.
     */
    public static final int FLIP_TEXT_LEN = 13;
    public static final int COMPANY_TEXT_LEN = 200;
    private LayoutInflater mInflate;
    /**
     * Guards against overlapping loads: loadOrHistoryData starts a request only while this is
     * true, and the callback sets it back to true on every path, including failure.
     */
    private boolean isIdel;

    private Context mContext;
    private IndexViewPager mViewPager;
    private FlipAdapter mFlipAdapter;
    /**
     * Number of real slider items, not counting the two copies that FlipAdapter adds;
     * onPageSelected uses it to map page positions to dot indexes.
     */
    protected int pointSize;
    private VerticalScrollView mPullToRefreshScrollView;

    private AQuery aquery;
    private IndexProductsAdapter dynamicProductsAdapter;
    private WrapHeightGridView lv_dynamicProducts;
    private IndexNewsAdapter dynamicNewsAdapter;
    private ExpandLinearLayout lv_dynamicNews;
    private LoadingHelp loadingHelp;
    private LinearLayout point_linear;
    private int screenWidth;
    private View rl_parent;
    private View parent_prods;
    private View parent_news;
    private SlidingMenu slidingMenu;

    public HomeFragment() {
    }

    public HomeFragment(SlidingMenu sm) {
        slidingMenu = sm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is kept because both list adapters and FlipAdapter inflate their item
        // layouts through it.
        mInflate = inflater;
        mContext = inflater.getContext();
        aquery = new AQuery(mContext);

        View root = inflater.inflate(R.layout.index_frag, container, false);
        mPullToRefreshScrollView = (VerticalScrollView) root.findViewById(R.id.pull_refresh_scrollview);
        View lhroot = root.findViewById(R.id.load_root);
        // LoadingHelp is created before the sections are set up, so that the first load can show
        // its loading state in the load_root view.
        loadingHelp = new LoadingHelp(lhroot,this);
        // initTopFlip calls getActivity() to read the screen width, so the fragment must already
        // be attached at this point.
        initTopFlip(root);
        initProduct(root);
        initNews(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The sliding menu is passed to both the scroll view and the pager so they can decide
        // between their own scrolling and the menu's drag; it is null when the no-argument
        // constructor was used.
        mPullToRefreshScrollView.setSlidingIntercept(slidingMenu);
        mViewPager.setSlidingIntercept(slidingMenu);
        // isIdel defaults to false, so it must be set here, or the first loadOrHistoryData call
        // would do nothing.
        isIdel = true;
        loadOrHistoryData();
    }

    /* 操作 */
    @Override
    public void loadOrHistoryData() {
        if (isIdel) {
            isIdel = false;
            // The full loading indicator appears only while the product grid is empty, which is
            // the first load; on later reloads the existing content stays visible.
            if(dynamicProductsAdapter.getCount() <=0){
                loadingHelp.onLoading();
            }
            // Passes this fragment as the ILoadData listener, and the response is handled in
            // onloadOrHistoryDataCallback.
            AQueryHelper.loadOrHistoryData(aquery, UrlConfig.INDEX_URL, this,false);
        }
    }

    /**
     * Delay in milliseconds between automatic slider steps.
     */
    protected static final int INTERVAL = 3000;
    /**
     * Each message moves the slider one page forward. With items [A,B,C], the adapter holds 5
     * pages; from page 3 the next page is 4, and onPageSelected then jumps from that end copy back
     * to page 1. The wrap to 0 is used only when the next index would pass the adapter count.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int cur = mViewPager.getCurrentItem() + 1;
            if (cur >= mViewPager.getAdapter().getCount()) {
                cur = 0;
            }
            mViewPager.setCurrentItem(cur);
        };
    };

    @Override
    public void onDestroy() {
        // no more slider ticks once the screen is gone
        handler.removeMessages(0);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onloadOrHistoryDataCallback(String url, File cacheFile, AjaxStatus status) {
        // Any status other than NETWORK_OK shows the error state, and none of the sections change.
        if (status.getCode() != AjaxStatus.NETWORK_OK) {
            loadingHelp.onError();
        } else {
            loadingHelp.dismiss();
            try {
                // The response body is read back from the cache file given to the callback, not
                // taken from the status.
                String dataStr = FileUtils.readDataFromFile(cacheFile);
                JSONObject root = new JSONObject(dataStr);
                JSONObject data = root.getJSONObject("data");

                List<IndexData_Products> products = new ArrayList<IndexData_Products>();
                // Each section is parsed in its own try block, so a missing or malformed key hides
                // or skips only that section and the other sections still fill.
                try {
                    JSONArray productsJson = data.getJSONArray("products");
                    for (int i = 0; i < productsJson.length(); i++) {
                        IndexData_Products products_i = IndexData_Products.newInstance(productsJson.getJSONObject(i));
                        // Products without an image are dropped from the grid. If none are left,
                        // the whole products block is hidden.
                        if(!TextUtils.isEmpty(products_i.img)){
                            products.add(products_i);
                        }
                    }
                } catch (Exception e) {
                    LogDebugUtil.v("JSON", e.toString());
                }

                if (products.size() > 0) {
                    parent_prods.setVisibility(View.VISIBLE);
                    inflateProduct(products);
                } else {
                    parent_prods.setVisibility(View.GONE);
                }

                List<IndexData_News> news = new ArrayList<IndexData_News>();
                try {
                    JSONArray newsJson = data.getJSONArray("news");
                    for (int i = 0; i < newsJson.length(); i++) {
                        IndexData_News news_i = IndexData_News.newInstance(newsJson.getJSONObject(i));
                        news.add(news_i);
                    }
                } catch (Exception e) {
                    LogDebugUtil.v("JSON", e.toString());
                }
                if (news.size() > 0) {
                    parent_news.setVisibility(View.VISIBLE);
                    inflateNews(news);
                } else {
                    parent_news.setVisibility(View.GONE);
                }

                List<IndexData_Products> pagerImgs = new ArrayList<IndexData_Products>();
                try {
                    JSONArray pagerImgsJson = data.getJSONArray("sliderImgs");
                    for (int i = 0; i < pagerImgsJson.length(); i++) {
                        IndexData_Products products_i = IndexData_Products.newInstance(pagerImgsJson.getJSONObject(i));
                        pagerImgs.add(products_i);
                    }

                } catch (Exception e) {
                    LogDebugUtil.v("JSON", e.toString());
                }
                List<IndexData_Ads> pagerAds = new ArrayList<IndexData_Ads>();
                try {
                    JSONArray adsJson = data.getJSONArray("adv");
                    for (int i = 0; i < adsJson.length(); i++) {
                        IndexData_Ads advs_i = IndexData_Ads.newInstance(adsJson.getJSONObject(i));
                        // Ads of type 7 are left out of the slider, even though the click handler
                        // has a branch for type 7.
                        if(advs_i.type != 7){
                            pagerAds.add(advs_i);
                        }
                    }
                } catch (Exception e) {
                    LogDebugUtil.v("JSON", e.toString());
                }
                // Ads take priority over sliderImgs. With ads, the slider height equals the screen
                // width; with images only, it is 70% of the width. For example, a width of 1080
                // gives 756 pixels.
                if (pagerAds.size() > 0) {
                    rl_parent.setVisibility(View.VISIBLE);
                    updateTopHeight(screenWidth);
                    inflateTopFlip(pagerAds);
                } else if(pagerImgs.size() > 0) {
                    rl_parent.setVisibility(View.VISIBLE);
                    updateTopHeight((int) (screenWidth * 0.70f));
                    inflateTopFlip(pagerImgs);
                }else{
                    rl_parent.setVisibility(View.GONE);
                }


                try {
                    JSONArray indexImgsJson = data.getJSONArray("img");
                    // The raw "img" array is passed to IndexImgsService as a JSON string in the
                    // "index_imgs" extra.
                    Intent service = new Intent(mContext,IndexImgsService.class);
                    service.putExtra("index_imgs",indexImgsJson.toString());
                    mContext.startService(service);
                } catch (Exception e) {
                    LogDebugUtil.v("JSON", e.toString());
                }

                try {
                    IndexData_Company company = IndexData_Company.newInstance(data.getJSONObject("company"));
                    inflateCompany(company);
                } catch (Exception e) {
                    LogDebugUtil.v("JSON", e.toString());
                }
            } catch (JSONException e) {
                loadingHelp.onError();
            }
        }
        // Reset after both branches, so a failed load can still be retried through
        // onLoadFromError.
        isIdel = true;
    }

    private void initProduct(View root) {
        parent_prods = root.findViewById(R.id.parent_prods);
        lv_dynamicProducts = (WrapHeightGridView) root.findViewById(R.id.lv_dynamicProducts);
        dynamicProductsAdapter = new IndexProductsAdapter();
        lv_dynamicProducts.setAdapter(dynamicProductsAdapter);
        lv_dynamicProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
                ViewHolder holder = (ViewHolder) view.getTag();
                // holder.id comes from the product's infoID in IndexProductsAdapter.getView; a tap
                // on a row whose id is null opens nothing.
                if (holder != null && holder.id != null) {
                    Intent i = new Intent(HomeFragment.this.getActivity(), ProductDetailActivity.class);
                    i.putExtra("from", ProductDetailActivity.FROM_HOME);
                    i.putExtra("id", holder.id);
                    IntentHelper.startActivityWithAnim(HomeFragment.this.getActivity(),i);
                }
            }
        });
    }

    public void inflateProduct(List<IndexData_Products> products) {
        // The adapter's data is replaced before notifyDataSetChanged, so the grid redraws with the
        // new list.
        dynamicProductsAdapter.setDatas(products);
        dynamicProductsAdapter.notifyDataSetChanged();
    }

    private void inflateNews(List<IndexData_News> news) {
        dynamicNewsAdapter.setDatas(news);
        dynamicNewsAdapter.notifyDataSetChanged();
    }

    private void initNews(View root) {
        parent_news = root.findViewById(R.id.parent_news);
        lv_dynamicNews = (ExpandLinearLayout) root.findViewById(R.id.lv_dynamicNews);
        dynamicNewsAdapter = new IndexNewsAdapter();
        lv_dynamicNews.setAdapter(dynamicNewsAdapter);
        lv_dynamicNews.setOnItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ViewHolder holder = (ViewHolder) view.getTag();
                // The holder id is the news item's id, set in IndexNewsAdapter.getView.
                if (holder != null && holder.id != null) {
                    Intent i = new Intent(mContext, NewsDetailActivity.class);
                    i.putExtra("id", holder.id);
                    i.putExtra(NewsDetailActivity.TAG, NewsDetailActivity.FROM_HOME);
                    i.putExtra("exp","10000");
                    IntentHelper.startActivityWithAnim(HomeFragment.this.getActivity(),i);
                }
            }
        });
    }

    /* 公司信息 */
    private void inflateCompany(IndexData_Company company) {
        if (getActivity() instanceof IndexActivity) {
        }
    }

    /**
     * The list is raw because it holds either IndexData_Ads or IndexData_Products; FlipAdapter and
     * the click listener check the type of each element.
     */
    private void inflateTopFlip(List list){
        if (list != null) {
            pointSize = list.size();
            point_linear.removeAllViews();
            // Detaching the adapter first makes the pager drop its current pages before
            // FlipAdapter clears its data and cached views.
            mViewPager.setAdapter(null);
            // One dot is created per real item, and the first dot starts as current; positon is
            // reset below to match it.
            for (int i = 0; i < list.size(); i++) {
                ImageView pointView = new ImageView(mContext);
                if (i == 0) {
                    pointView.setBackgroundResource(R.drawable.feature_point_cur);
                } else {
                    pointView.setBackgroundResource(R.drawable.feature_point);
                }
                point_linear.addView(pointView);
            }
            int pwidth = point_linear.getWidth();
            LogDebugUtil.v("pwidth",pwidth+"");
            mFlipAdapter.setDatas(list);
            mViewPager.setAdapter(mFlipAdapter);
            positon = 0;
            if (pointSize > 1) {
                // Page 1 is the first real item, since page 0 is the copy of the last item. The
                // first tick is queued only when there is more than one item.
                mViewPager.setCurrentItem(1, false);
                handler.sendEmptyMessageDelayed(0, INTERVAL);
            }
            
        }
    }

    /* 顶部轮播 */
    private void initTopFlip(View root) {
        // Screen width, read once here, is the base for the slider heights chosen in the callback.
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        rl_parent = root.findViewById(R.id.rl_parent);
        point_linear = (LinearLayout) root.findViewById(R.id.index_point_linear);
        mFlipAdapter = new FlipAdapter();
        mViewPager = (IndexViewPager) root.findViewById(R.id.index_flipper);
        mViewPager.setAdapter(mFlipAdapter);
        mViewPager.requestDisallowInterceptTouchEvent(true);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {
                if (pointSize == 1) {
                    return;
                }
                // With pointSize 3, pages are 0..4. Pages 0 and 3 both show C, so dot 2 is lit;
                // page 4 shows A, so dot 0 is lit; page 2 lights dot 1.
                if (position == 0 || position == pointSize) {
                    changePointView(pointSize-1);
                } else if (position == pointSize + 1) {
                    changePointView(0);
                } else {
                    changePointView(position - 1);
                }
                // the first and last pages are copies; jump to the real page for endless looping
                if (position == 0 || position == mFlipAdapter.getCount() - 1) {
                    // The jump is delayed by 100 ms so the swipe onto the copy page can finish
                    // before the position changes without animation. For example, page 0 jumps to
                    // page 3 and page 4 jumps to page 1.
                    mViewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (position == 0) {
                                mViewPager.setCurrentItem(mFlipAdapter.getCount() - 2, false);
                            } else if (position == mFlipAdapter.getCount() - 1) {
                                mViewPager.setCurrentItem(1, false);
                            }
                        }
                    }, 100);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A report without offset (the layout placing the page, the jump off a copy page)
                // is no movement and keeps the pending tick.
                if (pointSize == 1 || positionOffsetPixels == 0) {
                    return;
                }
                // Any real movement cancels the pending tick, so a user's drag is not interrupted;
                // the idle state queues a new tick.
                handler.removeMessages(0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Queuing one tick when idle keeps the auto-advance cycle going after both user and
                // automatic scrolls.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    handler.sendEmptyMessageDelayed(0, INTERVAL);
                }
            }
        });

    }

    /**
     * PagerAdapter for the slider; getCount includes the two copy pages, so a list of n > 1 items
     * gives n + 2 pages, and a single item gives 1.
     */
    public class FlipAdapter extends PagerAdapter {
        List data = new ArrayList();
        /**
         * Runs parallel to data: one cached page view per position, null until that page is first
         * built.
         */
        List<View> views = new ArrayList<View>();

        @Override
        public int getCount() {
            return data.size();
        }

        @SuppressWarnings("unchecked")
        public void setDatas(List list) {
            data.clear();
            views.clear();
            if (list != null && list.size() > 0) {
                if (list.size() == 1) {
                    data.add(list.get(0));
                    views.add(null);
                } else if (list.size() > 1) {
                    Object first = list.get(0);
                    Object end = list.get(list.size() - 1);
                    data.add(end);
                    views.add(null);

                    for (int i = 0; i < list.size(); i++) {
                        data.add(list.get(i));
                        views.add(null);
                    }
                    data.add(first);
                    views.add(null);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // A cached view for this position is reused instead of inflated again; its image and
            // text are set again on every call.
            View convertView = views.get(position);
            if (convertView == null) {
                convertView = mInflate.inflate(R.layout.top_flip_item, container, false);
                views.set(position, convertView);
            }
            ImageView iv = (ImageView) convertView.findViewById(R.id.iv_scroll);
            TextView tv = (TextView) convertView.findViewById(R.id.tv_scroll);
            Object obj = data.get(position);
            if (obj instanceof IndexData_Products) {
                IndexData_Products prod = (IndexData_Products) obj;
                tv.setText(prod.title);
                if (!TextUtils.isEmpty(prod.img)) {
                    aquery.id(iv).image(prod.img, true, true, 0, R.drawable.img_def);
                }
            } else if (obj instanceof IndexData_Ads) {
                IndexData_Ads ads = (IndexData_Ads) obj;
                tv.setText(StringUtil.subStr(ads.title, FLIP_TEXT_LEN));
                if (!TextUtils.isEmpty(ads.img)) {
                    aquery.id(iv).image(ads.img, true, true, 0, R.drawable.img_def);
                }
            }
            convertView.setOnClickListener(flipViewOnclickListener);
            // The model object is stored as the tag so flipViewOnclickListener can decide where a
            // tap leads.
            convertView.setTag(obj);
            container.addView(convertView);
            return convertView;

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the key passed back here is
            // compared by identity.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }
    }

    /**
     * Shared by every slider page; the tag set in instantiateItem is the only input.
     */
    private View.OnClickListener flipViewOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();

            // A product opens its detail page by infoID; when infoID is empty, nothing opens.
            if (obj instanceof IndexData_Products) {
                IndexData_Products prod = (IndexData_Products) obj;
                String infoId = prod.infoID;
                if (!TextUtils.isEmpty(infoId)) {
                    Intent i = new Intent(mContext, ProductDetailActivity.class);
                    i.putExtra("from", ProductDetailActivity.FROM_HOME);
                    i.putExtra("id", infoId);
                    IntentHelper.startActivityWithAnim(HomeFragment.this.getActivity(),i);
                }
            } else if (obj instanceof IndexData_Ads) {
                IndexData_Ads ads = (IndexData_Ads) obj;
                int type = ads.type;
                // The ad type chooses the target. Types 1 and 2 open the ad detail with id, type
                // and title. Types 3 and 7 open the product detail for chosen. Type 4 opens the
                // product list by caseid. Type 5 opens the news detail for chosen. Type 6 opens
                // the news list with caseid as FLAG. Any other type does nothing.
                switch(type){
                    case 1:
                    case 2:{
                        String id = ads.id;
                        if (!TextUtils.isEmpty(id)) {
                            Intent i = new Intent(mContext, ADDetailActivity.class);
                            i.putExtra("id", id);
                            i.putExtra("TYPE", type);
                            i.putExtra("EMPTY_TITLE", ads.title);
                            IntentHelper.startActivityWithAnim(HomeFragment.this.getActivity(),i);
                        }
                        break;
                    }
                    case 3:
                    case 7:{
                        Intent prodDetail = new Intent(mContext, ProductDetailActivity.class);
                        prodDetail.putExtra("id", ads.chosen);
                        prodDetail.putExtra("from", ProductDetailActivity.FROM_HOME);
                        IntentHelper.startActivityWithAnim(HomeFragment.this.getActivity(),prodDetail);
                        break;
                    }
                    case 4:{
                        Intent intent = new Intent(mContext, ProductsListActivity.class);
                        intent.putExtra("CID", ads.caseid);
                        intent.putExtra("TITLE", ads.title);
                        IntentHelper.startActivityWithAnim(HomeFragment.this.getActivity(),intent);
                        break;
                    }
                    case 5:{
                        Intent newsDetail = new Intent(mContext, NewsDetailActivity.class);
                        newsDetail.putExtra("id", ads.chosen);
                        newsDetail.putExtra(NewsDetailActivity.TAG, NewsDetailActivity.FROM_HOME);
                        IntentHelper.startActivityWithAnim(HomeFragment.this.getActivity(),newsDetail);
                        break;
                    }
                    case 6:{
                        Intent news = new Intent(mContext, NewsListActivity.class);
                        news.putExtra("FLAG", ads.caseid);
                        news.putExtra("TITLE", ads.title);
                        IntentHelper.startActivityWithAnim(HomeFragment.this.getActivity(),news);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Grid adapter that reuses row views through the ViewHolder kept in the tag, and stores each
     * product's infoID on the holder for the click listener.
     */
    public class IndexProductsAdapter extends CommonBaseAdapter<IndexData_Products> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflate.inflate(R.layout.product_list_item, parent, false);
                holder = new ViewHolder();
                holder.iv_pic = (ImageView) convertView.findViewById(R.id.index_product_img);
                holder.textView1 = (TextView) convertView.findViewById(R.id.index_product_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            IndexData_Products products_item = getItem(position);
            holder.textView1.setText(products_item.title);
            // Images load through the shared AQuery, with img_def as the fallback image and a
            // fade-in effect.
            aquery.id(holder.iv_pic).image(products_item.img, true, true, 0, R.drawable.img_def, null, AQuery.FADE_IN);
            holder.id = products_item.infoID;
            return convertView;
        }
    }

    /**
     * List adapter for news rows. The image container is shown only when the item has an image
     * URL, so rows without one take no image space.
     */
    public class IndexNewsAdapter extends CommonBaseAdapter<IndexData_News> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflate.inflate(R.layout.index_list_item, parent, false);
                holder = new ViewHolder();
                holder.tctv = (TitleContentTextView) convertView.findViewById(R.id.tctv);
                holder.iv_pic_parent = convertView.findViewById(R.id.iv_pic_parent);
                holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            IndexData_News news_item = getItem(position);
            holder.tctv.setText(news_item.tit, news_item.desc);
            if (!TextUtils.isEmpty(news_item.img)) {
                holder.iv_pic_parent.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(news_item.img)) {
                    aquery.id(holder.iv_pic).image(news_item.img, true, true);
                }
            } else {
                // A recycled row may still show a previous item's image area, so it is hidden here
                // explicitly.
                holder.iv_pic_parent.setVisibility(View.GONE);
            }
            holder.id = news_item.id;
            return convertView;
        }
    }

    private void updateTopHeight(int h) {
        ViewGroup.LayoutParams params = rl_parent.getLayoutParams();
        params.height = h;
        rl_parent.setLayoutParams(params);
        // The parent is asked to lay out again so the new slider height takes effect right away.
        rl_parent.getParent().requestLayout();
    }

    /**
     * Index of the dot currently lit, kept in step with inflateTopFlip, which resets it to 0.
     */
    private int positon = 0;

    public void changePointView(int cur) {
        View view = point_linear.getChildAt(positon);
        View curView = point_linear.getChildAt(cur);
        // Returns early if either dot index has no child or the dot is already current. For
        // example, from positon 0, calling with cur 2 dims dot 0, lights dot 2 and stores 2.
        if (view == null || curView == null || positon == cur) {
            return;
        }
        ImageView pointView = (ImageView) view;
        ImageView curPointView = (ImageView) curView;
        pointView.setBackgroundResource(R.drawable.feature_point);
        curPointView.setBackgroundResource(R.drawable.feature_point_cur);
        positon = cur;
    }

    @Override
    public void onLoadFromError(LoadingHelp loadingHelp) {
        // The retry shows the loading state first; the request starts only if no other load is in
        // progress.
        loadingHelp.onLoading();
        loadOrHistoryData();
    }


}
