/*
 * Lets the user type a keyword, pick news or supply as the search type from a popup, and open the
 * matching list activity, recording each non-empty keyword in a history list. The search button,
 * the keyboard action and a tap on a history row all run through searchByKey. History lives in
 * SearchHistoryHelper; after each change the adapter gets a fresh getAll list and is notified. The
 * loading methods and the cache-file callback move LoadingHelp between its loading, error and
 * retry states.
 */
package com.veldania.mobile_ticket.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.config.UrlConfig;
import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.db.SearchHistoryHelper;
import com.veldania.mobile_ticket.fragment.NewsCenterFragment;
import com.veldania.mobile_ticket.fragment.ProductCenterFragment;
import com.veldania.model.Product;
import com.veldania.net.AQueryHelper;
import com.veldania.net.ILoadData;
import com.veldania.ui.MyListView;
import com.veldania.ui.help.IntentHelper;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.ui.help.ToastHelper;
import com.veldania.util.CommonInputMethodManager;
import com.veldania.util.FileUtils;
import com.veldania.util.LogDebugUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AbstractBaseActivity implements
		ILoadData, View.OnClickListener {

	public static final String TAG = "SearchActivity";
	/**
	 * Chosen in the popup; searchByKey uses it to decide which list activity to open.
	 */
	private static final int SEARCH_TYPE_NEWS = 0;
	private static final int SEARCH_TYPE_SUPPLY = 1;
	private int type = SEARCH_TYPE_NEWS;
	private Button searchType, searchBtn, clearHistory;
	private EditText search;
	private MyListView searchList;
	/**
	 * Inflated once in onCreate and reused as the content of every PopupWindow that showPopuWindow
	 * creates.
	 */
	private View popView;
	private PopupWindow pop;
	private TextView typeNews, typeSupply;
	private SearchHistoryListAdapter historyAdapter;
	private AQuery aquery;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		popView = View.inflate(getApplicationContext(), R.layout.pop_content,
				null);
		navi.setTitle(R.string.search);
		aquery = new AQuery(this);
		View lhroot = findViewById(R.id.load_root);
		loadingHelp = new LoadingHelp(lhroot, this);
		loadingHelp.dismiss();
		initView();
		initPopView();
	}

	private void initView() {
		searchType = (Button) findViewById(R.id.btn_search_type);
		searchBtn = (Button) findViewById(R.id.btn_search);
		searchBtn.setOnClickListener(this);
		search = (EditText) findViewById(R.id.et_search);
		searchList = (MyListView) findViewById(R.id.lv_search_history);
		historyAdapter = new SearchHistoryListAdapter();
		// The adapter only holds the list that getAll last returned; SearchHistoryHelper remains
		// the store.
		historyAdapter.setData(SearchHistoryHelper.getAll());
		searchList.setAdapter(historyAdapter);
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the adapter's current list by position. This matches the rows on screen as
				// long as notifyDataSetChanged follows every setData.
				searchByKey(historyAdapter.historyData.get(position));
			}
		});
		clearHistory = (Button) findViewById(R.id.btn_clear_search_history);
		searchType.setOnClickListener(this);
		clearHistory.setOnClickListener(this);
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// a hardware Enter comes as down and up: search once, on the down
				if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
					return true;
				}
				// Any other editor action, including one with a null event from the soft keyboard,
				// searches with the untrimmed text.
				String key = search.getText().toString();
				searchByKey(key);
				return true;
			}
		});
	}

	@Override
	public void onLeftClick(View v) {
		// Both leave paths clear IndexActivity's tag before finishing.
		IndexActivity.setTag(null,null);
		finish();
		super.onLeftClick(v);
	}
	
	@Override
	public void onBackPressed() {
		IndexActivity.setTag(null, null);
		finish();
		super.onBackPressed();
	}
	private void initPopView() {
		// The popup's items are relabelled as the two search types and the third item is hidden.
		// onClick tells the two apart by these view ids.
		typeNews = (TextView) popView
				.findViewById(R.id.tv_current_position);
		typeNews.setText("资讯");
		typeSupply = (TextView) popView.findViewById(R.id.tv_company_position);
		typeSupply.setText("供应");
		typeSupply.setOnClickListener(this);
		typeNews.setOnClickListener(this);
		popView.findViewById(R.id.tv_map_position).setVisibility(View.GONE);
	}

	public void searchByKey(String key) {
		// A non-empty key is recorded before navigating. The history list is refreshed even when
		// the key is empty.
		if (!TextUtils.isEmpty(key)) {
			SearchHistoryHelper.addKeyword(key);
		}
		historyAdapter.setData(SearchHistoryHelper.getAll());
		historyAdapter.notifyDataSetChanged();
		if (!TextUtils.isEmpty(key)) {
			// The key goes in as the title extra and TYPE_SEARCH as the tag extra. The activity
			// opened depends on type.
			if (type == SEARCH_TYPE_NEWS) {
				Intent news = new Intent(getApplicationContext(), NewsListActivity.class);
				news.putExtra(NewsListActivity.TITLE, key);
				news.putExtra(NewsListActivity.TAG, NewsCenterFragment.TYPE_SEARCH);
				IntentHelper.startActivityWithAnim(this, news);
			} else if (type == SEARCH_TYPE_SUPPLY) {
				Intent intent=new Intent(getApplicationContext(), ProductsListActivity.class);
				intent.putExtra(ProductsListActivity.TAG, ProductCenterFragment.TYPE_SEARCH);
				intent.putExtra(ProductsListActivity.TITLE, key);
				IntentHelper.startActivityWithAnim(this, intent);
			}
		}else{
			ToastHelper.getInstance().show("请输入搜索关键字");
		}
	}

	@Override
	protected void onResume() {
		// Cleared on every resume, so returning from a results screen shows an empty field.
		search.setText("");
		super.onResume();
	}

	@Override
	protected void onPause() {
		new CommonInputMethodManager(this).hideSoftInput();
		super.onPause();
	}

	@Override
	public void loadOrHistoryData() {
		// Shows the loading view, then fetches CONTACTME_URL through AQueryHelper. onLoadFromError
		// calls this method again to retry.
		loadingHelp.onLoading();
		AQueryHelper.loadOrHistoryData(aquery, UrlConfig.CONTACTME_URL, this,
				false);
	}

	public void loadOrHistoryData(String keyword, int type) {
		loadingHelp.onLoading();
		// The keyword is appended to SEARCH_INQUIRY as it is.
		String inquiryUrl = UrlConfig.SEARCH_INQUIRY + keyword;
		AQueryHelper
				.loadOrHistoryData(aquery, inquiryUrl, this, false);
	}

	@Override
	public void onloadOrHistoryDataCallback(String url, File cacheFile,
			AjaxStatus status) {
		// A non-OK status shows the error view, whose retry reaches onLoadFromError. A JSON parse
		// failure also shows it and logs the message.
		if (status.getCode() != AjaxStatus.NETWORK_OK) {
			loadingHelp.onError();
		} else {
			loadingHelp.dismiss();
			try {
				// The response body is read from the cache file that AQueryHelper delivers.
				String dataStr = FileUtils.readDataFromFile(cacheFile);
				JSONObject root = new JSONObject(dataStr);
				Product.newInstanceWithStr(root);
			} catch (JSONException e) {
				loadingHelp.onError();
				LogDebugUtil.v("JSON", e.getMessage());
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void showPopuWindow(View v) {
		// Fixed at 170 by 300 pixels. A new window is built on each click around the same popView.
		pop = new PopupWindow(popView, 170, 300);
		// A background drawable is set so that, together with setOutsideTouchable, a touch outside
		// dismisses the popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.showAsDropDown(v);
		pop.update();
	}

	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {
		loadOrHistoryData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_current_position:
			// Choosing a type dismisses the popup, stores the type and copies the item's label
			// onto the type button.
			pop.dismiss();
			type = SEARCH_TYPE_NEWS;
			searchType.setText(typeNews.getText().toString());
			break;
		case R.id.tv_company_position:
			pop.dismiss();
			type = SEARCH_TYPE_SUPPLY;
			searchType.setText(typeSupply.getText().toString());
			break;
		case R.id.btn_search_type:
			showPopuWindow(v);
			break;
		case R.id.btn_search:
			String key = search.getText().toString();
			searchByKey(key);
			break;
		case R.id.btn_clear_search_history:
			// History is cleared in the store and then read again, so the list shows whatever
			// getAll returns after the removal.
			SearchHistoryHelper.removeAll();
			historyAdapter.setData(SearchHistoryHelper.getAll());
			historyAdapter.notifyDataSetChanged();
			break;
		}
	}

	class SearchHistoryListAdapter extends BaseAdapter {
		/**
		 * Starts empty so getCount works before setData. setData swaps in the given list reference
		 * by plain assignment.
		 */
		private List<String> historyData = new ArrayList<String>();

		public void setData(List<String> list) {
			historyData = list;
		}

		@Override
		public int getCount() {
			return historyData.size();
		}

		@Override
		public String getItem(int position) {
			return historyData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are inflated only when no recycled view is supplied. The ViewHolder kept in the
			// tag avoids repeated findViewById calls on reuse.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.search_history_list_item, null);
				viewHolder.tvHistory = (TextView) convertView
						.findViewById(R.id.tv_search_history);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvHistory.setText(historyData.get(position));
			return convertView;
		}

		class ViewHolder {
			TextView tvHistory;
		}
	}
}
