/*
 * Shows the detail of one recommended ad, chosen by the ID extra; without an ID the activity
 * closes at once. It builds the ad-info URL from the id and loads it through
 * AQueryHelper.loadOrHistoryData. The file callback parses the first element of the returned JSON
 * array into IndexData_Ads and hands it to refreshView. Tapping the image shows or hides the text
 * block. Back and the left navigation button clear IndexActivity's "IndexFragment" tag before
 * finishing.
 */
package com.veldania.mobile_ticket.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.config.UrlConfig;
import com.veldania.igupwyw.R;
import com.veldania.model.IndexData_Ads;
import com.veldania.net.AQueryHelper;
import com.veldania.net.ILoadData;
import com.veldania.ui.CharTextView;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.util.FileUtils;
import com.veldania.util.LogDebugUtil;

import java.io.File;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * 推荐广告的详细界面
 * 
 */
public class ADDetailActivity extends AbstractBaseActivity implements
		ILoadData, View.OnClickListener {
	public static final String ID = "id";
	public static final String TYPE = "TYPE";
	/**
	 * Intent extra with a fallback title, used when the ad itself has none.
	 */
	public static final String EMPTY_TITLE = "EMPTY_TITLE";
	private String id;
	private String empty_title;
	private int type;
	private String url;

	private View ad_descRoot;// 内容显示的root，为了点击显示或隐藏
	private CharTextView ad_title;
	private TextView ad_desc;
	private ImageView ad_img;

	private AQuery aquery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = getIntent().getStringExtra(ID);
		// Read with a default of 1 when the extra is absent.
		type = getIntent().getIntExtra(TYPE, 1);
		empty_title = getIntent().getStringExtra(EMPTY_TITLE);
		if (TextUtils.isEmpty(id)) {
			// This branch returns before setContentView, so navi, loadingHelp and the views are
			// never created for this instance.
			finish();
		} else {
			setContentView(R.layout.ad_detail);
			navi.setTitle(R.string.ad_detail); // 设置结果页标题
			ad_descRoot = findViewById(R.id.ad_descRoot);
			ad_title = (CharTextView) findViewById(R.id.ad_title);
			ad_desc = (TextView) findViewById(R.id.ad_desc);
			ad_img = (ImageView) findViewById(R.id.ad_img);
			ad_img.setOnClickListener(this);
			// The dismiss is immediately followed by loadOrHistoryData, which switches the helper
			// back to its loading state.
			loadingHelp.dismiss();
			// 数据本地缓存
			aquery = new AQuery(this);
			// 加载数据
			url = UrlConfig.ADV_INFO_URL + id;
			loadOrHistoryData();
		}
	}

	private void refreshView(IndexData_Ads ads) {
		// Title order: the ad's own title, then the EMPTY_TITLE extra, and if both are empty the
		// title view is hidden.
		if (!TextUtils.isEmpty(ads.title)) {
			ad_title.setChars(ads.title);
		} else if (!TextUtils.isEmpty(empty_title)) {
			ad_title.setChars(empty_title);
		} else {
			ad_title.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(ads.content)) {
			ad_desc.setText(ads.content);
		} else {
			ad_desc.setVisibility(View.GONE);
		}
		ad_img.setTag(ads.chosen);
		// Loads with memory and file caching, no target width, img_def as the fallback image, and
		// a fade-in.
		aquery.id(ad_img).image(ads.img, true, true, 0, R.drawable.img_def,
				null, AQuery.FADE_IN);
	}

	@Override
	public void onBackPressed() {
		// The base class plays the right_out animation here. IndexActivity's tag is cleared
		// afterwards.
		super.onBackPressed();

		IndexActivity.setTag("IndexFragment", null);
		finish();
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);

		IndexActivity.setTag("IndexFragment", null);
		finish();
	}

	@Override
	public void loadOrHistoryData() {
		loadingHelp.onLoading();
		AQueryHelper.loadOrHistoryData(aquery, url, this, false);
	}

	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {
		// The retry from the error view repeats the same request.
		loadOrHistoryData();
	}

	@Override
	public void onloadOrHistoryDataCallback(String url, File cacheFile,
			AjaxStatus status) {
		// Any status other than 200 shows the error view, whose retry comes back through
		// onLoadFromError.
		if (status.getCode() != HttpURLConnection.HTTP_OK) {
			loadingHelp.onError();
		} else {
			loadingHelp.dismiss();
			try {
				String dataStr = FileUtils.readDataFromFile(cacheFile);
				JSONArray root = new JSONArray(dataStr);
				// Only element 0 is used. An empty array throws JSONException and ends in the
				// error view.
				IndexData_Ads ads = IndexData_Ads
						.newInstance(root.getJSONObject(0));
				refreshView(ads);
			} catch (JSONException e) {
				loadingHelp.onError();
				LogDebugUtil.v("JSON", e.getMessage());
			}
		}
	}

	@Override
	public void onClick(View v) {
		int viewState = ad_descRoot.getVisibility();
		// Anything not VISIBLE (GONE or INVISIBLE) becomes VISIBLE, so each tap flips the block.
		if (viewState == View.VISIBLE) {
			ad_descRoot.setVisibility(View.GONE);
		} else {
			ad_descRoot.setVisibility(View.VISIBLE);
		}
	}
}
