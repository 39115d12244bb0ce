/*
 * Builds a list of phone contacts and dials the number of a tapped row. Loading happens in two
 * steps: the CONTACTME_URL response supplies the company name and phone as the first entry, and
 * only after it succeeds is BRANCH_URL_TEL requested for the branch list. The adapter receives the
 * combined list after the second response, so the company entry comes first. Both responses arrive
 * in onloadOrHistoryDataCallback and are told apart by URL. isIdel stops loadOrHistoryData from
 * starting a second chain while a CONTACTME_URL request is pending.
 */
package com.veldania.mobile_ticket.fragment;

import android.content.Intent;
import android.net.Uri;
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
import com.veldania.model.Branch;
import com.veldania.model.ContactUs;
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

public class SpeedCallingFragment extends Fragment implements LoadingHelp.LoadingClickListener, ILoadData {
    public static final String TAG = "SpeedCallingFragment";
    private LocationCallingnAdapter adapter;
    private AQuery aquery;
    /**
     * Set back to true at every callback, including the one for the company data.
     */
    private boolean isIdel;
    private ListView listView;
    private LoadingHelp loadingHelp;
    /**
     * Filled across both responses. Row taps index into this list, which is the one given to the
     * adapter.
     */
    private ArrayList<Branch> datas = new ArrayList<Branch>();

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.aquery = new AQuery(getActivity());
        View view = inflater.inflate(R.layout.speed_calling, null);

        View lhroot = view.findViewById(R.id.load_root);
        this.loadingHelp = new LoadingHelp(lhroot, this);

        initView(view);
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.loadingHelp.onLoading();
        // isIdel starts out false, so it must be set to true before the first load or no request
        // would go out.
        this.isIdel = true;
        loadOrHistoryData();
    }

    private void initView(View view) {
        this.listView = ((ListView) view.findViewById(R.id.lv_call_list));
        this.adapter = new LocationCallingnAdapter(getActivity(), TAG);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes datas, the same list passed to the adapter at setDatas.
                String phoneNumber = datas.get(position).tel;
                // Rows without a number do nothing.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    // ACTION_VIEW with a tel: URI opens the dialer with the number filled in and
                    // does not place the call.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phoneNumber));
                    IntentHelper.startActivityWithAnim(getActivity(), intent);
                }
            }
        });
    }

    public void onLoadFromError(LoadingHelp loadingHelp) {
        loadOrHistoryData();
    }

    public void loadOrHistoryData() {
        // Clearing first stops a retry from adding the company entry twice.
        this.datas.clear();
        if (this.isIdel) {
            if (this.adapter.getCount() <= 0) {
                this.loadingHelp.onLoading();
            }
            this.isIdel = false;
            AQueryHelper.loadOrHistoryData(this.aquery, UrlConfig.CONTACTME_URL, this, false);
        }
    }

    public void onloadOrHistoryDataCallback(String url, File cacheFile, AjaxStatus status) {
        this.isIdel = true;
        // The company response becomes the first entry. On failure the branch request is never
        // sent.
        if (UrlConfig.CONTACTME_URL.equals(url)) {
            if (status.getCode() != AjaxStatus.NETWORK_OK) {
                this.loadingHelp.onError();
                return;
            }
            this.loadingHelp.dismiss();
            try {
                String dataStr = FileUtils.readDataFromFile(cacheFile);
                JSONObject root = new JSONObject(dataStr);
                ContactUs contactUs = ContactUs.newInstance(root);
                Branch branch = new Branch();
                branch.name = contactUs.companyName;
                branch.tel = contactUs.phone;
                this.datas.add(branch);

                // The branch request starts only after the company entry is added. The adapter is
                // not updated until that response comes back.
                AQueryHelper.loadOrHistoryData(this.aquery, UrlConfig.BRANCH_URL_TEL, this, false);
            } catch (JSONException e) {
                e.printStackTrace();
                this.loadingHelp.onError();
            }
        }
        // The branch response appends rows after the company entry and then updates the adapter.
        if (UrlConfig.BRANCH_URL_TEL.equals(url)) {
            if (status.getCode() != AjaxStatus.NETWORK_OK) {
                this.loadingHelp.onError();
            } else {
                this.loadingHelp.dismiss();
                try {
                    String dataStr = FileUtils.readDataFromFile(cacheFile);
                    // An empty body or the literal text "null" adds no branch rows, but the
                    // company entry is still shown.
                    if ((!TextUtils.isEmpty(dataStr)) && (!dataStr.equals("null"))) {
                        JSONArray jsonArray = new JSONArray(dataStr);
                        int len = jsonArray.length();
                        for (int index = 0; index < len; index++) {
                            JSONObject info_json = jsonArray.getJSONObject(index);
                            Branch branch = Branch.newInstanceWithStr(info_json);
                            this.datas.add(branch);
                        }
                    }
                    this.adapter.setDatas(this.datas);
                    this.adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.loadingHelp.onError();
                }
            }
        }
    }
}
