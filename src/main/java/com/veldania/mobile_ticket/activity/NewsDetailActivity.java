/*
 * Shows one news article with a comment list beneath it. An id extra is required and is appended
 * to INFO_URL. AQueryHelper loads that URL and later calls onloadOrHistoryDataCallback with a
 * cache file. The JSON in that file is turned into a News object when its status is "200". The
 * article is then rendered into a WebView in the list header through an HTML template. Load errors
 * go through loadingHelp, whose retry calls onLoadFromError to run the load again. Leaving the
 * screen sets a tag on IndexActivity so the index screen comes back on the home or the news center
 * fragment, depending on the "from" extra.
 */
package com.veldania.mobile_ticket.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.adapter.CommentAdapter;
import com.veldania.config.UrlConfig;
import com.veldania.igupwyw.R;
import com.veldania.model.News;
import com.veldania.net.AQueryHelper;
import com.veldania.net.ILoadData;
import com.veldania.ui.help.IntentHelper;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.util.FileUtils;
import com.veldania.util.LogDebugUtil;

import java.io.File;

import org.json.JSONObject;

public class NewsDetailActivity extends AbstractBaseActivity implements
		ILoadData {
	public static final String TAG = "NewsDetailActivity";
	public static final String ID = "id";
	public static final String EXP = "exp";
	public static final int FROM_HOME = 3;

	private ListView listView_newsComment;
	private News information;
	/**
	 * 从哪个界面进入该activity 默认为-1
	 */
	private int from;
	private String id;
	private String url;
	private WebView info_webview_text;

	private AQuery aquery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = getIntent().getStringExtra(ID);
		// The origin is read under the TAG key, "NewsDetailActivity". A caller must put FROM_HOME
		// (3) under that key for leaving to return to the home fragment, and a missing value gives
		// -1.
		from = getIntent().getIntExtra(TAG, -1);
		// Without an id no URL can be built, so the screen closes before any layout is set or any
		// load starts.
		if (TextUtils.isEmpty(id)) {
			finish();
		} else {
			setContentView(R.layout.news_detail);
			// 初始化控件
			initViews();
			navi.setTitle(R.string.news_detail);
			aquery = new AQuery(this);
			// For example, an id of "42" gives INFO_URL followed directly by "42".
			url = UrlConfig.INFO_URL + id;
			loadOrHistoryData();
		}
	}

	@Override
	public void loadOrHistoryData() {
		// The loading state is shown first. The callback later either dismisses it or replaces it
		// with an error or a tip.
		loadingHelp.onLoading();
		AQueryHelper.loadOrHistoryData(aquery, url, this, false);
	}

	@Override
	public void onloadOrHistoryDataCallback(String url, File cache,
											AjaxStatus status) {
		// Any non-OK network status shows the error state, and a retry from there reloads the same
		// url.
		if (status.getCode() != AjaxStatus.NETWORK_OK) {
			loadingHelp.onError();
		} else {
			try {
				String json = FileUtils.readDataFromFile(cache);
				JSONObject jsonObject = new JSONObject(json);
				String statusStr = jsonObject
						.getString("status");
				// The status is compared as the string "200". Any other value, or any exception
				// while reading or parsing, is shown as the news_delete tip without a progress
				// spinner.
				if ("200".equals(statusStr)) {
					loadingHelp.dismiss();
					information = News.newInstance(jsonObject);
					refreshUI();
				} else {
					loadingHelp.showOtherTipNoProgress(R.string.news_delete);
				}
			} catch (Exception e) {
				LogDebugUtil.v("JSON", e.toString());
				loadingHelp.showOtherTipNoProgress(R.string.news_delete);
			}
		}
	}

	protected void refreshUI() {
		if (information != null) {
			info_webview_text.getSettings().setDefaultTextEncodingName("UTF-8");
			info_webview_text.getSettings().setDefaultFontSize(16);

			// The HTML is passed as a string with a null base URL, so the WebView has no server
			// base to resolve relative paths in the article body against.
			info_webview_text.loadDataWithBaseURL(null,
					rebuildHtml(information), "text/html", "UTF-8", null);
		}
	}

	public void onClick(View v) {
		v.getId();
	}

	private void initViews() {
		listView_newsComment = (ListView) findViewById(R.id.listView_newsComment);
		// The header is inflated against the list without being attached, so it gets list layout
		// params. The WebView lives in this header, above the comment rows.
		View headerView = mInflater.inflate(R.layout.news_detail_header,
				listView_newsComment, false);
		listView_newsComment.addHeaderView(headerView);
		listView_newsComment.setAdapter(new CommentAdapter(this));

		info_webview_text = (WebView) headerView
				.findViewById(R.id.news_webview_text);

		info_webview_text.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				Intent mIntent = Intent.createChooser(i, "");
				IntentHelper.startActivityWithAnim(NewsDetailActivity.this,
						mIntent);
				LogDebugUtil.v("FAN", url);
				return true;// 链接交给外部应用打开
			}
		});
	}

	@Override
	public void onLeftClick(View v) {
		//如果是从首页跳转过来
		if (from==FROM_HOME){
			//则需要再将要跳转的fragment的tag重新赋值
			IndexActivity.setTag("IndexFragment",null);
		}
		//要保证当前在新闻资讯的页面
		else{
			// Any origin other than FROM_HOME, including the default -1, sends the index screen
			// back to the news center.
			IndexActivity.setTag("NewsCenterFragment",null);
		}
		finish();
	}

	/**
	 * This does the same as onLeftClick. super is not called, so finish() is what closes the
	 * screen after the tag is set.
	 */
	@Override
	public void onBackPressed() {
		//如果是从首页跳转过来
		if (from==FROM_HOME){
			//要保证当前在首页的页面
			IndexActivity.setTag("IndexFragment",null);
		}
		else{
			IndexActivity.setTag("NewsCenterFragment",null);
		}
		finish();
	}

	// 重新构建html字符串
	public String rebuildHtml(News information) {
		// The template holds three placeholders, %title%, %time% and %text%, which are replaced
		// below with the News fields as they are. Any markup in the text therefore renders as
		// HTML.
		String res = "<!DOCTYPE html><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><meta name=\"viewport\" content=\"width=device-width,inital-scale=1.0,minimum-scale=1.0,maximum-scale=1.0,user-scalable=no;\" /><style>body{background:#fff;width:100%;overflow-x:hidden;font-size:14px;margin: 0;padding: 0;} .layout{left:0;overflow:hidden;position:relative;top:0;width:100%;z-index:10;background:#E0DFD7;}.lay-main{margin:0 auto;padding:0;background:#e0dfd7;}section{display: block;margin: 0;padding: 0;}.pageNews{padding-top: 0px;}.lay-c{ background:#fff;}.Detail{padding:1em 20px;word-break: break-all;word-wrap: break-word;}.Detail p{padding: 0;margin:10px auto;line-height:1em;font-size:14px; line-height:1.5em;color:#636363;}.Detail h2{font-size:22px;text-align:left;margin: 0;padding: 0;}.Detail .time{color:#999;font-size:12px;}.Detailbox{overflow:hidden;zoom:1;}img{max-width: 100%; border: medium none;}</style></head><body><div id=\"warp\" class=\"layout\"><div class=\"lay-main pageNews\"><section><div class=\"lay-c\"><div class=\"Detail\"><h2>%title%</h2><div class=\"time\">%time%</div><div class=\"Detailbox\"><p>%text%</p></div></div></div></section></div></div></body></html>";

		res = res.replace("%title%", information.tit);
		res = res.replace("%time%", information.ctime);
		// String.replace replaces every occurrence, so a placeholder repeated in the template
		// would be filled each time.
		return res.replace("%text%", information.text);
	}

	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {
		loadOrHistoryData();
	}

}
