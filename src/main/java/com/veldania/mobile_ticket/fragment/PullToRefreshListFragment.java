/*
 * The list counterpart of the grid base fragment. It inflates a pull-to-refresh list, a horizontal
 * menu bar built with the news type, a title bar and an empty view, and registers itself as the
 * refresh, item-click and loading-retry listener. The title bar and empty view are hidden when the
 * view is created, so subclasses must show them if they need them. onCreateView is final, so the
 * layout is fixed for every subclass. The list and the menu bar share one onItemClick, and
 * subclasses tell them apart by the parent view. The loading view appears once the activity is
 * created.
 */
package com.veldania.mobile_ticket.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.veldania.adapter.SlideMenuBarAdapter;
import com.veldania.igupwyw.R;
import com.veldania.ui.HorizontalListView;
import com.veldania.ui.help.LoadingHelp;

public abstract class PullToRefreshListFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, LoadingHelp.LoadingClickListener, AdapterView.OnItemClickListener {
    /**
     * The android.R.id.empty view in the layout. It is hidden at creation.
     */
    protected View emptyTv;
    protected LoadingHelp loadingHelp;
    protected Context mContext;
    protected PullToRefreshListView mPullToRefreshListView;
    protected SlideMenuBarAdapter menuAdapter;
    /**
     * The container of the menu bar, kept so subclasses can show or hide the whole bar.
     */
    protected LinearLayout slideMenuLayout;
    protected HorizontalListView slideMenuList;
    protected RelativeLayout titleBar;
    protected SlidingMenu slidingMenu;

    public PullToRefreshListFragment() {
    }

    public PullToRefreshListFragment(SlidingMenu sm) {
        this.slidingMenu = sm;
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.list_ptr, container, false);
        this.mContext = getActivity();
        this.titleBar = (RelativeLayout) layout.findViewById(R.id.title_bar);
        // The layout's title bar is hidden by default.
        this.titleBar.setVisibility(View.GONE);

        View lhroot = layout.findViewById(R.id.load_root);
        this.loadingHelp = new LoadingHelp(lhroot, this);

        this.emptyTv = layout.findViewById(android.R.id.empty);
        this.mPullToRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.pull_refresh_list);

        this.slideMenuLayout = ((LinearLayout) layout.findViewById(R.id.slide_menu));
        this.slideMenuList = ((HorizontalListView) layout.findViewById(R.id.list_slide_menu_bar));
        // TYPE_NEWS is used here, where the grid base uses TYPE_SUPPLY.
        this.menuAdapter = new SlideMenuBarAdapter(getActivity(), SlideMenuBarAdapter.TYPE_NEWS);
        this.slideMenuList.setAdapter(this.menuAdapter);
        this.mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        this.mPullToRefreshListView.setOnRefreshListener(this);
        this.mPullToRefreshListView.setOnItemClickListener(this);

        // slidingMenu is null when the no-argument constructor was used.
        this.slideMenuList.setSlidingIntercept(this.slidingMenu);
        this.slideMenuList.setOnItemClickListener(this);

        // Hidden so the empty view does not appear before any data has loaded.
        this.emptyTv.setVisibility(View.GONE);
        return layout;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Subclasses call super first, so the loading view appears before their first request.
        this.loadingHelp.onLoading();
    }

    public final PullToRefreshListView getPullToRefreshListView() {
        return this.mPullToRefreshListView;
    }

    public abstract void onLoadFromError(LoadingHelp loadingHelp);

    public abstract void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView);

    public abstract void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView);
}
