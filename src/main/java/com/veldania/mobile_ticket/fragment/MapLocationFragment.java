/*
 * Lists the company's contact address followed by its branches; tapping a row that has an address
 * and coordinates opens MapNavigationActivity. Loading is two chained requests through
 * AQueryHelper, and the branch request is sent only after the contact reply parses. Both replies
 * arrive as cache files in one callback, which routes them by URL. isIdel keeps a new load from
 * starting while one is pending. datas is rebuilt from empty on each load and given to the adapter
 * only when the branch reply arrives.
 */
package com.veldania.mobile_ticket.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.adapter.LocationCallingnAdapter;
import com.veldania.config.UrlConfig;
import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.activity.MapNavigationActivity;
import com.veldania.model.Branch;
import com.veldania.model.ContactUs;
import com.veldania.net.AQueryHelper;
import com.veldania.net.ILoadData;
import com.veldania.ui.help.IntentHelper;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.ui.help.ToastHelper;
import com.veldania.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapLocationFragment extends Fragment implements LoadingHelp.LoadingClickListener, ILoadData {
    public static final String TAG = "MapLocationFragment";
    private ListView listView;
    private List<Branch> datas = new ArrayList<Branch>();
    private LocationCallingnAdapter locationAdapter;
    private LoadingHelp loadingHelp;
    private AQuery aquery;
    /**
     * True when no request is pending: set false when a load starts and back to true on every
     * reply.
     */
    private boolean isIdel;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        aquery = new AQuery(getActivity());
        View view = inflater.inflate(R.layout.speed_calling, null);
        View lhroot = view.findViewById(R.id.load_root);
        loadingHelp = new LoadingHelp(lhroot, this);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be true before the first load, or loadOrHistoryData would send nothing.
        isIdel = true;
        loadOrHistoryData();
    }


    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.lv_call_list);
        locationAdapter = new LocationCallingnAdapter(getActivity(), TAG);
        listView.setAdapter(locationAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Position i indexes datas, the same list last handed to the adapter through
                // setDatas.
                String address = datas.get(i).address;
                String title = datas.get(i).name;

                String lat = datas.get(i).lat;
                String lng = datas.get(i).lng;

                // Rows missing an address, latitude or longitude ignore the tap.
                if (TextUtils.isEmpty(address) || TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng))
                    return;


                Intent intent = new Intent(getActivity(), MapNavigationActivity.class);
                intent.putExtra("address", address);
                intent.putExtra("title", title);
                intent.putExtra("latitude", lat);
                intent.putExtra("longtitude", lng);
                IntentHelper.startActivityWithAnim(getActivity(), intent);

            }
        });
    }


    @Override
    public void onLoadFromError(LoadingHelp loadingHelp) {
        loadOrHistoryData();
    }

    @Override
    public void loadOrHistoryData() {
        // Emptied first so the contact entry and the branches are rebuilt from scratch; the
        // adapter keeps showing its old rows until setDatas runs.
        datas.clear();
        if (isIdel) {
             // The loading view appears only when the list is empty, so a reload over existing
             // rows leaves them visible.
             if (locationAdapter.getCount() <= 0)
                loadingHelp.onLoading();
            isIdel = false;
            AQueryHelper.loadOrHistoryData(aquery, UrlConfig.CONTACTME_URL, this, false);
        }
    }

    @Override
    public void onloadOrHistoryDataCallback(String url, File cacheFile, AjaxStatus status) {
        isIdel = true;
        if (UrlConfig.CONTACTME_URL.equals(url)) {
            if (status.getCode() != AjaxStatus.NETWORK_OK) {
                ToastHelper.getInstance().show(R.string.tip_click_navi);
                loadingHelp.onError();
                return;
            }
            // The loading view is hidden as soon as the contact reply arrives, before the branches
            // load.
            loadingHelp.dismiss();
            try {
                String dataStr = FileUtils.readDataFromFile(cacheFile);
                JSONObject root = new JSONObject(dataStr);
                ContactUs contactUs = ContactUs.newInstance(root);
                // The contact details are wrapped as a Branch and added first, so they always sit
                // at position 0.
                Branch branch = new Branch();
                branch.name = contactUs.companyName;
                branch.address = contactUs.linkAddress;
                branch.lat = contactUs.lat;
                branch.lng = contactUs.lng;
                datas.add(branch);

                // Sent only after the contact reply parses; a JSONException above shows the error
                // view and no branch request is made.
                AQueryHelper.loadOrHistoryData(aquery, UrlConfig.BRANCH_URL_ADD, this, false);

            } catch (JSONException e) {
                e.printStackTrace();
                loadingHelp.onError();
            }

        }
        if (UrlConfig.BRANCH_URL_ADD.equals(url)) {
            if (status.getCode() != AjaxStatus.NETWORK_OK) {
                ToastHelper.getInstance().show(R.string.tip_click_navi);
                loadingHelp.onError();
                return;
            } else {
                //解析出分店信息
                try {
                    String dataStr = FileUtils.readDataFromFile(cacheFile);
                    // An empty body or the literal text "null" means there are no branches, and
                    // the list then holds only the contact entry.
                    if (!TextUtils.isEmpty(dataStr) && !dataStr.equals("null")) {
                        JSONArray jsonArray = new JSONArray(dataStr);
                        int len = jsonArray.length();
                        for (int index = 0; index < len; index++) {
                            JSONObject info_json = jsonArray.getJSONObject(index);
                            Branch branch = Branch.newInstanceWithStr(info_json);
                            datas.add(branch);

                        }
                    }
                    // The adapter is updated only here, so if the branch request fails, the
                    // contact entry already in datas is never shown.
                    locationAdapter.setDatas(datas);
                    locationAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingHelp.onError();
                }
            }


        }


    }
}
