/*
 * Hosts a WebView that opens one fixed start page with JavaScript on, file access off and zoom
 * off. onCreate wires the title bar, then the loading overlay, then the WebView, and only then
 * loads the page, because the WebView client dismisses an overlay that must already exist. The
 * activity itself serves as the page's script bridge, the title bar's click listener and the
 * overlay's retry listener, but its bridge methods and retry handler do nothing.
 */
package com.veldania.mobile_ticket.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.veldania.igupwyw.R;
import com.veldania.model.JavascriptInterface;
import com.veldania.ui.help.LoadingHelp;

/**
 * 
 * 浏览器,显示网页
 * 
 */
public class WebSrcViewActivity extends Activity implements JavascriptInterface,
		View.OnClickListener, LoadingHelp.LoadingClickListener {

	/**
	 * 默认网页地址
	 */
	public static final String DEFAULT_PAGE = "http://www.portal.example/";

	/**
	 * 存放url 的key
	 */
	public static final String PAGE_URL = "source_url";

	private ImageButton button_back;
	private ImageButton button_forword;
	private ImageButton button_refresh;
	private WebView webView;
	private String sourcePageUrl;
	private LoadingHelp loadingHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_src_view);
		// Set unconditionally, so every launch starts on DEFAULT_PAGE.
		sourcePageUrl = DEFAULT_PAGE;
		initTitleBar();
		initView();
		initWebView();
		if (webView != null) {
			webView.loadUrl(sourcePageUrl);
		}
	}

	/**
	 * 设置标题栏
	 * 
	 */
	private void initTitleBar() {
		button_forword = (ImageButton) findViewById(R.id.button_forword);
		button_back = (ImageButton) findViewById(R.id.button_back);
		button_refresh = (ImageButton) findViewById(R.id.button_reload);
		// Forward and reload start disabled and get no listener; only back reacts to clicks.
		button_forword.setEnabled(false);
		button_refresh.setEnabled(false);
		// Back closes the activity instead of stepping back through the page history.
		button_back.setOnClickListener(this);
	}

	/**
	 * 初始化WebView
	 * 
	 */
	private void initWebView() {
		webView = (WebView) findViewById(R.id.webView);
		// Below Android 4.2 a page can reach any public method of a bridge; no bridge is given there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(this, "JavascriptInterface");
		}
		// Downloads are not handled inside the WebView; the URL goes out in an ACTION_VIEW intent
		// to whichever app claims it.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(false);
		settings.setSaveFormData(true);
		settings.setLoadsImagesAutomatically(true);
		// Registers the same object a second time under the name syh, so pages can reach it by
		// either name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(this, "syh");
		}
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Relies on initView having built loadingHelper before any page loads.
				loadingHelper.dismiss();
			}
		});
	}

	private void initView() {
		View loadingView = findViewById(R.id.load_root);
		loadingHelper = new LoadingHelp(loadingView, this);
		// Hidden straight away, so no overlay shows while the first page loads.
		loadingHelper.dismiss();
	}

	/**
	 * The bridge methods are empty, and those returning String give null, so a page calling
	 * getAppInfo, getNetworkType or getSouyueInfo receives null.
	 */
	@Override
	public void setButtonDisable() {

	}

	@Override
	public void setImages(String images) {

	}

	@Override
	public void gotoSRP(String keyword, String srpId) {

	}

	@Override
	public void openAd2(String json) {

	}

	@Override
	public String getSouyueInfo() {
		return null;
	}

	@Override
	public void gotoShare() {

	}

	@Override
	public String getNetworkType() {
		return null;
	}

	@Override
	public void onJSClick(String json) {

	}

	@Override
	public String getAppInfo() {
		return null;
	}

	@Override
	public void onClick(View v) {
		// Only button_back has this listener; any other id falls through to default.
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Retry from the overlay does nothing, so a failed page is not reloaded.
	 */
	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {

	}

}
