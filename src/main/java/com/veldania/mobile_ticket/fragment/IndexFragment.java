/*
 * Hosts a four-page content area with a bottom tab bar, a title bar and a bottom ad strip. Pages
 * change only through tab clicks, because swiping is off: each click deselects every tab, moves
 * the pager without animation and updates the title. Once the activity is created, the fragment
 * requests an ad list and parses the cached JSON response. It then fills a ViewFlipper whose items
 * either start DownloadService or open a link in a browser. The pages receive the hosting
 * IndexActivity's sliding menu, so this fragment must be attached to that activity.
 */
package com.veldania.mobile_ticket.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.TradeLViewpagerTab;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.veldania.config.UrlConfig;
import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.TickerApplication;
import com.veldania.mobile_ticket.activity.IndexActivity;
import com.veldania.model.LeftMenuCate;
import com.veldania.model.TradeAdListItem;
import com.veldania.net.AQueryHelper;
import com.veldania.net.Http;
import com.veldania.net.ILoadData;
import com.veldania.service.DownloadAlert;
import com.veldania.service.DownloadService;
import com.veldania.ui.CustomViewPager;
import com.veldania.ui.Utils;
import com.veldania.util.DeviceUtil;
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
public class IndexFragment extends Fragment implements View.OnClickListener, ILoadData{
	public static final String TAG = "TradeIndexFragment";

	/**
	 * Each page index is both the tag on a bottom-bar view and a pager position, so getItem and
	 * changeTitle must handle the same values.
	 */
	public final static int VIEW_HOME = 0;
	public final static int VIEW_NEWS = 1;
	public final static int VIEW_SUPPLY = 2;
	public final static int VIEW_CONTACT = 3;
	/**
	 * Page count returned by getCount; a new page needs this raised plus a case in getItem and
	 * changeTitle.
	 */
	public final static int VIEW_COUNT = VIEW_CONTACT +1;
	
	private CustomViewPager viewPager;//内容主区域
	private ContentPageAdapter contentPageAdapter;
	private Context ctx;
	private TradeLViewpagerTab bottomTab;	
	private TextView title;	
	private AQuery aquery;
	private String sid;
	private List<LeftMenuCate> cates = new ArrayList<LeftMenuCate>();
	private View bottomAd;
	private ViewFlipper vf;
	private String adLoadUrl;
	/**
	 * Static, so every instance shares it. -1 means no tab has been chosen yet, and initFootBar
	 * replaces it with VIEW_HOME. onClick compares against it so that tapping the tab already
	 * shown does nothing.
	 */
	public static int mCurItem = -1;
	
	public static final String HOME_INDEX = "home_index"; 
	public static final String DEFAULT_PAGE = "http://www.site.example/";
	
	/** The listener to change the title bar. */
	private ViewPager.OnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
		// Runs for every page change, including those driven by tab clicks, and reapplies
		// full-screen touch mode on the sliding menu when the host is an IndexActivity.
		@Override
		public void onPageSelected(final int index) {
			
			changeTitle(index);		
			
			if (ctx instanceof IndexActivity) {
				((IndexActivity)ctx).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			}
		}
	};
	
	public IndexFragment() {
	}

	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.trade_index_content, container, false);
		LinearLayout tabIndicator = (LinearLayout) contentView.findViewById(R.id.innerTabPageIndicator);
		aquery = new AQuery(getActivity());
		// ctx must be set before the adapter builds pages, because getItem casts it to
		// IndexActivity.
		ctx = getActivity();
		// sid is sent with the ad request and is also part of that request's signature.
		sid = Utils.get2MD5(DeviceUtil.getDeviceId(getActivity()));

		viewPager = (CustomViewPager) contentView.findViewById(R.id.contentView_page);
		// With touch off, the pager moves only through onClick calling setCurrentItem.
		viewPager.setTouchAble(false);
		viewPager.setOnPageChangeListener(listener);

		//设置内容页
		contentPageAdapter = new ContentPageAdapter(getChildFragmentManager());
		bottomTab = (TradeLViewpagerTab) contentView.findViewById(R.id.innerTabPageIndicator);
		title = (TextView) contentView.findViewById(R.id.tv_current_title);
		viewPager.setAdapter(contentPageAdapter);
		contentPageAdapter.notifyDataSetChanged();
		
		// Needs viewPager and title already assigned, since it moves the pager to page 0 and sets
		// the title.
		initFootBar(contentView);//底边栏

		//广告
		bottomAd= contentView.findViewById(R.id.rl_longteng_ad);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// adList uses bottomAd from onCreateView, so it runs here, after the view exists.
		adList();
	}
	/**
	 * Tags each bar view with its page index; onClick uses a non-null tag to tell these views from
	 * the menu button. Home starts selected to match page 0.
	 */
	private void initFootBar(View contentView) {
		View fbHome = (View) contentView.findViewById(R.id.rl_nav_home);
		fbHome.setTag(VIEW_HOME);
		fbHome.setOnClickListener(this);
		fbHome.setSelected(true);
		View fbNews= (View) contentView.findViewById(R.id.rl_nav_news);
		fbNews.setTag(VIEW_NEWS);
		fbNews.setOnClickListener(this);
		View fbSupply= (View) contentView.findViewById(R.id.rl_nav_supply);
		fbSupply.setTag(VIEW_SUPPLY);
		fbSupply.setOnClickListener(this);
		View fbContact= (View) contentView.findViewById(R.id.rl_nav_contact);
		fbContact.setTag(VIEW_CONTACT);
		fbContact.setOnClickListener(this);
		
		viewPager.setCurrentItem(0, false);
		mCurItem = VIEW_HOME; // a new screen starts on home, whatever tab the last one showed

		// Requests UrlConfig.CATEGORY_URL with this fragment as the ILoadData callback, so the
		// result arrives in onloadOrHistoryDataCallback.
		loadOrHistoryData();
		changeTitle(VIEW_HOME);					
	}

	@Override
	public void loadOrHistoryData() {
		AQueryHelper.loadOrHistoryData(aquery, UrlConfig.CATEGORY_URL, this, false);
	}	 

	@Override
	public void onClick(View v) {
		   // A view with no tag is not a bar tab; of those, only tv_menu is handled, and it opens
		   // the sliding menu.
		   if(v.getTag()==null){
			   int vid=v.getId();
			   switch (vid) {
			case R.id.tv_menu:
				if(getActivity() instanceof IndexActivity){
						((IndexActivity)getActivity()).getSlidingMenu().showMenu();
				}
				break;

			default:
				break;
			}
		   }else{
			  // Example: tapping the supply tab (tag 2) while home shows deselects all children of
			  // bottomTab, sets mCurItem to 2, jumps the pager to page 2 without scrolling, sets
			  // the title to navi_supply and selects the tapped view.
			  int index = (Integer) v.getTag();
			   if(mCurItem != index){
					int ccount = bottomTab.getChildCount();//按顺序获取
					for(int i=0; i<ccount ; i++){
						bottomTab.getChildAt(i).setSelected(false);
					}
					mCurItem = index;
					viewPager.setCurrentItem(mCurItem, false);
					changeTitle(mCurItem);
					v.setSelected(true);
			   }
		   }
	}

	/**
	 * Any index outside 0–3 leaves the title text unchanged.
	 */
	public void changeTitle(final int index){
		switch(index){
		case VIEW_HOME:
			title.setText(R.string.app_name);
			break;
		case VIEW_NEWS:
			title.setText(R.string.navi_enterprise_infor);
			break;
		case VIEW_SUPPLY:
			title.setText(R.string.navi_supply);
			break;
		case VIEW_CONTACT:
			title.setText(R.string.navi_contact);
			break;
		}								
	}


	@Override
	public void onloadOrHistoryDataCallback(String url,
			File cacheFile, AjaxStatus status) {
	}
	
	public class ContentPageAdapter extends FragmentPagerAdapter {
		
		public ContentPageAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
		
		/**
		 * FragmentPagerAdapter calls this only when the child fragment manager does not already
		 * hold the page. Positions outside 0–3 return null. The first three cast ctx to
		 * IndexActivity, so another host activity would throw ClassCastException.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment frag = null;
			switch (position) {
			case VIEW_HOME:
				DisplayMetrics dm = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
				frag = new HomeFragment(((IndexActivity) ctx).getSlidingMenu());			
				break;
			case VIEW_NEWS:
				frag = new NewsCenterFragment(((IndexActivity) ctx).getSlidingMenu() ) ;
				break;
			case VIEW_SUPPLY:
				frag = new ProductCenterFragment(((IndexActivity)ctx).getSlidingMenu());
				break;
			case VIEW_CONTACT:
				frag = new ContactUsFragment();
				break;
			}
			return frag;
		}

		@Override
		public int getCount() {
			return VIEW_COUNT;
		}		
	}	
	
	/**
	 * Hides the strip until a successful response shows it. The "s" parameter is the MD5 of
	 * UrlConfig.KW, sid, the literal 2 and the current time in whole seconds, concatenated in that
	 * order. The result handler is passed to AQueryHelper by name, so adListSuccess must keep that
	 * name and signature.
	 */
	public void adList(){
		// 广告条
		bottomAd.setVisibility(View.GONE);
		Map<String, String> params = new HashMap<String, String>();
		params.put("sid", sid);
		params.put("appId", UrlConfig.APP_ID + "");
		params.put("appName", UrlConfig.APP_NAME);
		params.put("said", "1");
		long t = System.currentTimeMillis() / 1000;
		params.put("s",
				Utils.get2MD5(UrlConfig.KW + sid + 2
						+ t));
		params.put("network", UrlConfig.getNetwork());
		params.put("location", "1");
		String url = UrlConfig.buildUrl(
				UrlConfig.AD_LIST, params);

		AQueryHelper.loadOrHistoryData(aquery, url, this, "adListSuccess",
				true);
	}
	/**
	 * Only a network OK status with head.status 200 builds items, taken from "body" in array
	 * order. Any other code does nothing, and a JSON error is only printed, so in both cases the
	 * strip stays hidden.
	 */
	public void adListSuccess(String url, File cacheFile,
			AjaxStatus status) {
		if (status.getCode() == AjaxStatus.NETWORK_OK) {
			try {
				String dataStr = FileUtils
						.readDataFromFile(cacheFile);
				JSONObject root = new JSONObject(dataStr);
				int code = root.getJSONObject("head")
						.getInt("status");
				if (code != 200) {

				} else {
					JSONArray array = root.getJSONArray("body");
					List<TradeAdListItem> list = new ArrayList<TradeAdListItem>();
					for (int i = 0; i < array.length(); i++) {
						TradeAdListItem item = TradeAdListItem
								.newInstanceWithStr(array
										.getJSONObject(i));
						list.add(item);
					}
					viewFlipper(list);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * The tag on vf is set only when addViewFlipperViews adds at least one view, so an empty list
	 * leaves the strip hidden.
	 */
	private void viewFlipper(List<TradeAdListItem> list) {
		Animation out = AnimationUtils.loadAnimation(
				getActivity(), R.anim.viewflipper_out);
		final Animation in = AnimationUtils.loadAnimation(
				getActivity(), R.anim.viewflipper_in);
		vf = (ViewFlipper) bottomAd.findViewById(R.id.longteng_flipper);
		addViewFlipperViews(vf, list);
		if (vf.getTag() != null) {// /有广告就显示没，就不显示
			bottomAd.setVisibility(View.VISIBLE);
			final ImageButton cancelLongTengLED = (ImageButton) bottomAd
					.findViewById(R.id.cancel_longteng_led);
			cancelLongTengLED
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Closing hides the strip, stops flipping and clears
							// TickerApplication.srpRecAd.
							bottomAd.setVisibility(View.GONE);
							vf.stopFlipping();
							TickerApplication.srpRecAd = false;
						}
					});
			vf.setOutAnimation(out);
			vf.setAnimateFirstView(false);
			vf.setInAnimation(in);
			vf.setFlipInterval(5000);// 设置翻转时间间隔
			// Flipping every 5000 ms starts only with two or more ads; a single ad stays still.
			if (list.size() > 1) {
				vf.startFlipping();// 翻转开始
			}
			// The close button is hidden while an ad slides out and shown again when the out
			// animation ends.
			out.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					cancelLongTengLED.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					cancelLongTengLED.setVisibility(View.VISIBLE);
				}
			});

			bottomAd.setVisibility(View.VISIBLE);
		}
	}	
	/**
	 * Inserts one view per item at position i, and stores the item as the view's tag so its click
	 * handler can read it back.
	 */
	public void addViewFlipperViews(ViewFlipper vf,
				List<TradeAdListItem> items) {

		for (int i = 0; i < items.size(); i++) {
			final TradeAdListItem adListItem = items.get(i);
			View view = View.inflate(getActivity(),
					R.layout.list_item_ad_pic_bottom, null);
			ImageView image = (ImageView) view
					.findViewById(R.id.iv_image);
			// Loads the ad image through AQuery with memory and file caching both enabled.
			aquery.id(image).image(adListItem.image, true, true);
			view.setTag(adListItem);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getTag() != null
							&& v.getTag() instanceof TradeAdListItem) {
						final TradeAdListItem adItem = (TradeAdListItem) v.getTag();
						// A non-empty event means a download. Off Wi-Fi, a DownloadAlert is shown
						// and the service starts only from its button; on Wi-Fi, DownloadService
						// starts at once. Both paths pass the url and event extras.
						if (!TextUtils.isEmpty(adItem.event)) {
							if (!Http.isWifi(TickerApplication
									.getInstance())) {
								new DownloadAlert(getActivity(),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												Intent intent = new Intent();
												intent.setClass(
														TickerApplication
																.getInstance(),
														DownloadService.class);
												intent.putExtra("url",
														adItem.url);
												intent.putExtra("event",
														adItem.event);
												TickerApplication
														.getInstance()
														.startService(intent);
											}
										}).show();
							} else {
								Intent intent = new Intent();
								intent.setClass(TickerApplication
										.getInstance(),
										DownloadService.class);
								intent.putExtra("url", adItem.url);
								intent.putExtra("event", adItem.event);
								TickerApplication.getInstance()
										.startService(intent);
							}
						} else {
							// With no event the ad opens through ACTION_VIEW, using DEFAULT_PAGE
							// when the item has no URL.
							Intent i = new Intent(Intent.ACTION_VIEW);
							if (TextUtils.isEmpty(adItem.url)) {
								adLoadUrl = DEFAULT_PAGE;
							} else {
								adLoadUrl = adItem.url;
							}
							i.setData(Uri.parse(adLoadUrl));
							startActivity(i);
						}

					}
				}
			});
			vf.addView(view, i, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			vf.setTag(true);
		}

	}

	
}
