/*
 * An abstract base fragment that inflates a layout with a pull-to-refresh grid and a horizontal
 * category bar. It registers itself as the refresh, item-click and loading-retry listener.
 * Subclasses supply the loading, refresh and click logic. onCreateView is final, so every subclass
 * uses this layout. The grid and the menu bar share one onItemClick, so subclasses tell them apart
 * by the parent view.
 */
package com.veldania.mobile_ticket.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.veldania.adapter.SlideMenuBarAdapter;
import com.veldania.igupwyw.R;
import com.veldania.ui.HorizontalListView;
import com.veldania.ui.help.LoadingHelp;

public abstract class PullToRefreshGridViewFragment extends Fragment implements
	PullToRefreshBase.OnRefreshListener2<GridView>,
	LoadingHelp.LoadingClickListener, AdapterView.OnItemClickListener {
    protected LoadingHelp loadingHelp;
    protected Context mContext;
    protected PullToRefreshGridView mPullToRefreshGridView;
    protected SlideMenuBarAdapter menuAdapter;
    protected HorizontalListView slideMenuList;
    protected SlidingMenu slidingMenu;

    public PullToRefreshGridViewFragment() {
    }

    /**
     * The SlidingMenu is passed to the menu bar through setSlidingIntercept. With the no-argument
     * constructor it stays null.
     */
    public PullToRefreshGridViewFragment(final SlidingMenu sm) {
	slidingMenu = sm;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View layout = inflater.inflate(R.layout.slide_product_list, container,
		false);
	initGridView(layout);
	// mContext is set only after initGridView, so initGridView uses getActivity() directly.
	mContext = getActivity();

	View lhroot = layout.findViewById(R.id.load_root);
	// The LoadingHelp reports retries back to this fragment through onLoadFromError.
	loadingHelp = new LoadingHelp(lhroot, this);
	return layout;
    }

    private void initGridView(View layout) {
	mPullToRefreshGridView = (PullToRefreshGridView) layout
		.findViewById(R.id.pull_refresh_gridview);
	slideMenuList = (HorizontalListView) layout
		.findViewById(R.id.list_slide_menu_bar);
	menuAdapter = new SlideMenuBarAdapter(getActivity(), SlideMenuBarAdapter.TYPE_SUPPLY);
	slideMenuList.setAdapter(menuAdapter);
	// Both pull directions start out enabled. Subclasses may narrow this once the last page is
	// reached.
	mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
	mPullToRefreshGridView.setOnRefreshListener(this);
	mPullToRefreshGridView.setOnItemClickListener(this);
	slideMenuList.setSlidingIntercept(slidingMenu);
	slideMenuList.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	// The loading view appears as soon as the activity exists. Subclasses call super first and
	// then start their requests.
	loadingHelp.onLoading();
    }

    public final PullToRefreshGridView getPullToRefreshGridView() {
	return mPullToRefreshGridView;
    }

    @Override
    public abstract void onLoadFromError(LoadingHelp loadingHelp);

    @Override
    public abstract void onPullDownToRefresh(
	    PullToRefreshBase<GridView> refreshView);

    @Override
    public abstract void onPullUpToRefresh(
	    PullToRefreshBase<GridView> refreshView);
}
