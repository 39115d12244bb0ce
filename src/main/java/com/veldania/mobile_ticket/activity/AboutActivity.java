/*
 * Shows the installed version name with a "V" prefix and loads the contact information from
 * CONTACTME_URL through AQueryHelper. Company name, app name and logo are filled only for
 * non-empty fields, so otherwise the layout's own content stays. A retry from the error view
 * reruns the same request. The left navigation button clears IndexActivity's "SettingFragment" tag
 * before finishing.
 */
package com.veldania.mobile_ticket.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.config.UrlConfig;
import com.veldania.igupwyw.R;
import com.veldania.model.ContactUs;
import com.veldania.net.AQueryHelper;
import com.veldania.net.ILoadData;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.util.FileUtils;
import com.veldania.util.LogDebugUtil;

import java.io.File;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends AbstractBaseActivity implements ILoadData {
	private TextView version;
	private ImageView iv_icon;
	private TextView tv_appName;
	private TextView tv_companyName;

	private AQuery aquery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		navi.setTitle(R.string.about); // 设置结果页标题

		version = (TextView) findViewById(R.id.about_version);
		// Example: a versionName of "2.1" shows "V2.1". An unavailable version shows just "V".
		version.setText("V" + getAppVersionName(this));
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_appName = (TextView) findViewById(R.id.tv_appName);
		tv_companyName = (TextView) findViewById(R.id.tv_companyName);
		// loadOrHistoryData sets the loading state again right after.
		loadingHelp.onLoading();
		// 数据本地缓存
		aquery = new AQuery(this);
		// 加载数据
		loadOrHistoryData();
	}

	/**
	 * 取得版本号version Name
	 */
	public static String getAppVersionName(Context ctx) {
		// Returns "" when versionName is null or empty, or when the package lookup throws.
		String version = "";
		try {
			PackageManager manager = ctx.getPackageManager();
			PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
			version = info.versionName;
			if (version == null || version.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
		}
		return version;
	}

	@Override
	public void loadOrHistoryData() {
		loadingHelp.onLoading();
		AQueryHelper.loadOrHistoryData(aquery, UrlConfig.CONTACTME_URL, this,
				false);
	}

	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {
		loadOrHistoryData();
	}

	@Override
	public void onloadOrHistoryDataCallback(String url, File cacheFile,
			AjaxStatus status) {
		// Any status other than 200 shows the error view with its retry.
		if (status.getCode() != HttpURLConnection.HTTP_OK) {
			loadingHelp.onError();
		} else {
			loadingHelp.dismiss();
			try {
				String dataStr = FileUtils.readDataFromFile(cacheFile);
				// This reply is a single JSON object, not an array.
				JSONObject root = new JSONObject(dataStr);
				ContactUs contactUs = ContactUs.newInstance(root);
				if (!TextUtils.isEmpty(contactUs.companyName)) {
					tv_companyName.setText(contactUs.companyName);
				}
				if (!TextUtils.isEmpty(contactUs.appName)) {
					tv_appName.setText(contactUs.appName);
				}
				if (!TextUtils.isEmpty(contactUs.logo)) {
					// A fallback of 0 means no placeholder image is set if the logo fails.
					aquery.id(iv_icon).image(contactUs.logo, true, true, 0, 0,
							null, AQuery.FADE_IN);
				}
			} catch (JSONException e) {
				loadingHelp.onError();
				LogDebugUtil.v("JSON", e.getMessage());
			}
		}
	}

	@Override
	public void onLeftClick(View v) {
		// 获取对应的Tag，保证Fragmnet保持住关闭状态
		IndexActivity.setTag("SettingFragment", null);
		// finish runs first. super.onLeftClick then calls finish again and plays the right_out
		// animation.
		finish();
		super.onLeftClick(v);
	}
}
