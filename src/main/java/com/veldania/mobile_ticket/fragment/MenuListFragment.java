/*
 * Shows the side menu: a member header with avatar and nickname above a list of LeftMenuCate
 * entries, with the row at the stored "last_item" position drawn in the selected colour. Login
 * state drives the header and whether a logout row is appended. onCreate registers a receiver for
 * TickerApplication.ACTION_LOGIN and onDestroy removes it. onCreateView builds the views and
 * adapter, and onActivityCreated hands row and login clicks to the host activity when it
 * implements the listener types. onResume and each login broadcast rerun changeLoginState, which
 * shares the static isShowLogout flag with the adapter's setData.
 */
package com.veldania.mobile_ticket.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.config.UrlConfig;
import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.TickerApplication;
import com.veldania.model.Account;
import com.veldania.model.LeftMenuCate;
import com.veldania.net.ILoadData;
import com.veldania.ui.CharTextView;
import com.veldania.ui.help.LoadingHelp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MenuListFragment extends Fragment implements ILoadData, LoadingHelp.LoadingClickListener {

    private boolean isOuterIdel;
    private boolean isInnerIdel;
    /**
     * Static, so every instance of this fragment sees the same value; setData clears it and
     * changeLoginState sets it.
     */
    public static boolean isShowLogout = false;
    private ListView list_menu;
    private LoadingHelp loadingHelp;
    private FragmentActivity mContext;
    public MyListViewAdapter mAdapter;
    private LayoutInflater mInflater;
    private LinearLayout ll_login;
    private String currentAppName;
    private AQuery aquery;
    private List<LeftMenuCate> cates = new ArrayList<LeftMenuCate>();
    private ImageView vip_icon;
    private TextView vip_name;
    private TickerApplication app;
    private SharedPreferences sp;
    public static final int REQ_LOGIN = 0;
    public static final int REQ_MEM = 1;
    public static final int REQ_SETTING = 2;

    public MenuListFragment() {
    }

    @SuppressLint("ValidFragment")
    public MenuListFragment(String currentAppName) {
        this.currentAppName = currentAppName;
    }

    /**
     * Expects a JSON array of objects, each turned into a LeftMenuCate; for "[{..},{..}]" cates
     * gets two entries. On malformed JSON the trace is printed and cates keeps whatever was parsed
     * before the failing element.
     */
    public MenuListFragment(String cate, String currentAppName) {
        this.currentAppName = currentAppName;
        try {
            JSONArray jsonArray = new JSONArray(cate);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject cateObj = jsonArray.getJSONObject(i);
                LeftMenuCate category = LeftMenuCate.newInstanceWithStr(cateObj);
                cates.add(category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mInflater = inflater;
        mContext = getActivity();
        aquery = new AQuery(getActivity());
        app = TickerApplication.getInstance();
        // The same preferences file is read in getView for the "last_item" key, so both places
        // must use this name.
        sp = getActivity().getSharedPreferences("app_trade", Context.MODE_PRIVATE);
        View root = inflater.inflate(R.layout.menu_main, null);
        View lhroot = root.findViewById(R.id.load_root);
        lhroot.setBackgroundResource(R.color.list_group);
        // LoadingHelp draws its states over load_root and calls back onLoadFromError on this
        // fragment when the user retries.
        loadingHelp = new LoadingHelp(lhroot, this);
        list_menu = (ListView) root.findViewById(R.id.list_menu);

        View header = inflater.inflate(R.layout.index_member_info, null);
        // The header takes list position 0, so positions delivered to the item-click listener are
        // one higher than adapter positions.
        list_menu.addHeaderView(header);
        vip_name = (TextView) root.findViewById(R.id.vip_name);
        vip_icon = (ImageView) root.findViewById(R.id.vip_icon);

        mAdapter = new MyListViewAdapter();
        // Filling the adapter here also clears isShowLogout, so the next changeLoginState with an
        // account appends the logout row again.
        mAdapter.setData();
        list_menu.setAdapter(mAdapter);
        ll_login = (LinearLayout) root.findViewById(R.id.loginRoot);
        return root;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(TickerApplication.ACTION_LOGIN);
        // Registering here and unregistering in onDestroy ties the receiver to the fragment's
        // life; both need getActivity() to be non-null.
        getActivity().registerReceiver(receiver, filter);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            changeLoginState();
        }
    };
    /**
     * Needs onCreateView to have run, since it uses aquery, vip_icon, vip_name and mAdapter. With
     * an account it shows the avatar and nick and adds the logout row at most once per list.
     * Without one it resets the header and rebuilds the list, which drops that row. Both paths end
     * by redrawing.
     */
    public void changeLoginState() {
        if (this.app.getCurrentAccount() != null) {
            Account account = app.getCurrentAccount();
            if (!UrlConfig.isVSDefaultPhoto(account.avatarSmall) && !TextUtils.isEmpty(account.avatarSmall)) {
                // Skips the request for an empty or default-photo URL, so the current icon stays.
                // The two true flags enable AQuery's memory and file caches, 0 keeps the original
                // width, and def_profile_header is the fallback image.
                aquery.id(vip_icon).image(account.avatarSmall == null ? "" : account.avatarSmall, true, true, 0, R.drawable.def_profile_header);
            }
            vip_name.setText(account.nick);

            // The flag tells whether the current data holds the logout entry (type 6): setData
            // builds the list anew without it, so it is appended once to each such list.
            if (!isShowLogout) {
                mAdapter.data.add(new LeftMenuCate("注销", LeftMenuCate.LOGOUT));
                isShowLogout = true;
            }
        } else {
            vip_icon.setImageResource(R.drawable.def_profile_header);
            vip_name.setText(getString(R.string.click_login));
            mAdapter.setData();
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Only redraws, so each row re-reads "last_item" in getView and the highlight follows the
     * stored value.
     */
    public void changeMenuState(int groupPosition) {
        mAdapter.notifyDataSetChanged();
    }

    public void changeMenuTitle(String appName) {
        // Stores the name only; nothing is redrawn.
        this.currentAppName = appName;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With a host that does not implement the listener, rows get no click handling at all.
        if (getActivity() instanceof AdapterView.OnItemClickListener)
            list_menu.setOnItemClickListener((AdapterView.OnItemClickListener) getActivity());

        if (getActivity() instanceof View.OnClickListener)
            ll_login.setOnClickListener((View.OnClickListener) getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rerunning on each resume picks up a login change made while this fragment was hidden,
        // even when no broadcast arrived.
        changeLoginState();
        isOuterIdel = true;
        isInnerIdel = true;
        // Completes the "load" at once; no request is made, so onloadOrHistoryDataCallback gets
        // nothing from here.
        loadOrHistoryData();
    }

    public class MyListViewAdapter extends BaseAdapter {

        private int TYPE_SEPARATE = -1;
        private int TYPE_DATA = 1;

        int defaultItem = -1;
        private boolean isInit = true;
        private int selectedPosition;
        private List<LeftMenuCate> data = new ArrayList<LeftMenuCate>();
        private int group_txt_selected;
        private int group_txt_normal;

        public MyListViewAdapter() {
            super();
            group_txt_selected =
                    mContext.getResources().getColor(R.color.menu_group_txt_selected);
            group_txt_normal =
                    mContext.getResources().getColor(R.color.menu_group_txt_normal);
        }

        /**
         * Replaces the whole list object, so rows appended earlier are lost; callers must call
         * notifyDataSetChanged afterwards.
         */
        public void setData() {
            data = LeftMenuCate.getData();
            isShowLogout = false;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public LeftMenuCate getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int lastItem = 0;
            // Read for every row on every bind. It defaults to 0, so with nothing stored the first
            // entry is highlighted; with 2 stored, the third entry is.
            lastItem = sp.getInt("last_item", 0);
            Log.e("veldania","getView>>lastItem===="+lastItem);
            if(convertView==null ){
                convertView = mInflater.inflate(R.layout.list_item_group, parent, false);
            }
            LeftMenuCate leftMenu = data.get(position);
            CharTextView tv_group_title = (CharTextView) convertView.findViewById(R.id.tv_group_title);
            tv_group_title.setChars(leftMenu.name);
            // Both branches set a colour, so a recycled convertView never keeps the previous row's
            // highlight.
            if(lastItem == position){
                tv_group_title.setCharsColor(group_txt_selected);
            }else{
                tv_group_title.setCharsColor(group_txt_normal);
            }
            // The tag carries the entry so a click listener can read it from the clicked view.
            convertView.setTag(leftMenu);
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // Entries of type SEPARATE map to TYPE_SEPARATE and every other type maps to
            // TYPE_DATA.
            return data.get(position).type == LeftMenuCate.SEPARATE ? TYPE_SEPARATE : TYPE_DATA;
        }
    }

    @Override
    public void loadOrHistoryData() {

        loadingHelp.dismiss();
    }

    @Override
    public void onloadOrHistoryDataCallback(String url, File cacheFile, AjaxStatus status) {

    }

    @Override
    public void onLoadFromError(LoadingHelp loadingHelp) {

        // A retry reaches only loadOrHistoryData, which just hides the loading view again.
        loadOrHistoryData();
    }

}
