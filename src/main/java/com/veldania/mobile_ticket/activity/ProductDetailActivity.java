/*
 * Shows one product's detail screen: it reads a product id from the launching intent, fetches the
 * product JSON through AQueryHelper, and fills a list header with a looping image pager, attribute
 * rows, an HTML description and the title, above a list bound to a CommentAdapter. A bottom input
 * bar sends inquiries for authorized non-owner accounts, while signed-out users are routed to
 * login or authorization first. A broadcast on TickerApplication.ACTION_LOGIN then refreshes the
 * bar and the inquiry count. The count on the navigation bar's right button is refetched on every
 * resume and bumped locally after each successful send.
 */
package com.veldania.mobile_ticket.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.adapter.CommentAdapter;
import com.veldania.adapter.CommonBaseAdapter;
import com.veldania.config.UrlConfig;
import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.TickerApplication;
import com.veldania.mobile_ticket.fragment.LoginFragment;
import com.veldania.model.Account;
import com.veldania.model.Comment;
import com.veldania.model.Pair;
import com.veldania.model.Product;
import com.veldania.net.AQueryHelper;
import com.veldania.net.ILoadData;
import com.veldania.ui.ExpandLinearLayout;
import com.veldania.ui.help.DialogHelper;
import com.veldania.ui.help.IntentHelper;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.ui.help.ToastHelper;
import com.veldania.util.FileUtils;
import com.veldania.util.LogDebugUtil;
import com.veldania.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends AbstractBaseActivity implements View.OnClickListener, ILoadData {
	/**
	 * Intent extra key carrying the product id; the same key passes the id on to the inquiry
	 * detail screen.
	 */
	public static final String ID = "id";
	public static final int INTERVAL = 5000;
	/**
	 * Value of the "from" extra that makes closing this screen set the IndexFragment tag instead
	 * of ProductCenterFragment.
	 */
	public static final int FROM_HOME = 3;
	private String id;
	private String url_prod;
	private Account account;
	/**
	 * Inquiry total for the right button; replaced by the server count on each load and
	 * incremented by one after each successful send.
	 */
	private int count = 0;
	// 3组对话框
	private static final int DIALOG_VIP_REPLY = 0; // vip对回复 回复
	private static final int DIALOG_DELETE = 1; // vip对自己的 删除
	private static final int DIALOG_MASTER = 2; // master的 删除 + 回复
	/**
	 * Built on the first showActionDialog call and reused afterwards; commentDel and commentRep
	 * are its delete and reply buttons, looked up once with it.
	 */
	private Dialog dialogAction;
	private View commentDel;
	private View commentRep;// 回复按钮
	// 键盘 之类
	private View input_root;
	private EditText editText_comment;
	private InputMethodManager imm;
	// 键盘 之类
	private View editeDelegate;
	// 登陆 之类
	private static final int RES_LOGIN = 0;// 登陆
	private Dialog loginDialog;

	/**
	 * Format string with one number placeholder, filled with count for the right button label.
	 */
	private String inquiry_withNumber;

	private Product product;
	/**
	 * Raw product JSON, kept so the image viewer can be handed the whole product when a pager
	 * image is tapped.
	 */
	private String productJSON;

	// ----------------------
	private View pagerParent;
	private ExpandLinearLayout prod_infos;// 每项属性
	private TextView pd_title;// 标题
	private WebView web_desc;// 详情
	private ListView listView_prodComment;// 评论
	private CommentAdapter commentAdapter;
	
	private String lastComment;//最后一条评论，如果发送失败恢复到编辑框中

	// header
	private View headerView;
	/**
	 * Pager height in pixels, 70% of the visible window width; a 1080-pixel-wide frame gives 756.
	 */
	private int imgHeight;
	private ImgsAdapter adapter;
	private ViewPager prod_imgs;

	private LinearLayout point_linear;
	/**
	 * Number of real images, which is also the number of indicator dots; excludes the two padding
	 * pages.
	 */
	private int pointSize;
	/**
	 * Index of the highlighted dot, kept in real-image terms (0 to pointSize - 1).
	 */
	private int positon;
	private AQuery aQuery;
	/**
	 * Runs after a login broadcast: it rereads the account, and only for an authorized one updates
	 * the input bar and count, then opens the keyboard unless the account is an owner.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			account = TickerApplication.getInstance().getCurrentAccount();
			if (account == null || !account.isAutorized) {
				return;
			}
			changeInputState();
			loadInquiryCount();
			if (!account.isOwner) {
				showSoftKeyboard();
			}
		}
	};

	/**
	 * CSS colours for the description HTML, built as "#" plus the hex of the colour int, which
	 * includes the alpha byte, so 0xFF336699 becomes "#ff336699".
	 */
	private String bgcolor;
	private String fontcolor;
	/**
	 * -1 when the launching intent has no "from" extra.
	 */
	private int from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = getIntent().getStringExtra(ID);
		from = getIntent().getIntExtra("from", -1);
		// A missing id closes the screen without registering the receiver, which is why onDestroy
		// checks id before unregistering.
		if (TextUtils.isEmpty(id)) {
			finish();
		} else {
			int colorInt = getResources().getColor(R.color.pd_detail_bg_color);
			bgcolor = "#" + Integer.toHexString(colorInt);
			colorInt = getResources().getColor(R.color.pd_detail_font_color);
			fontcolor = "#" + Integer.toHexString(colorInt);
			// 监听登录注册成功
			IntentFilter filter = new IntentFilter(TickerApplication.ACTION_LOGIN);
			registerReceiver(receiver, filter);

			account = TickerApplication.getInstance().getCurrentAccount();
			aQuery = new AQuery(this);
			imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			setContentView(R.layout.product_info);
			initCommon();
			// Must follow initCommon, which looks up the views this toggles.
			changeInputState();

			// 产品详情
			url_prod = UrlConfig.PRODUCT_DETAIL + id;
			// 指定高度
			measureHeight();

			// Must follow measureHeight, because the pager container takes imgHeight as its
			// height.
			initHeaderView();
			inquiry_withNumber = getString(R.string.inquiry_withNumber);

			navi.setTitle(R.string.prod_detail);
			commentAdapter = new CommentAdapter(this);
			listView_prodComment.setAdapter(commentAdapter);
			// Comes last because its callback fills the header views and adapter set up above.
			loadOrHistoryData();
		}
	}

	@Override
	public void onLeftClick(View v) {
		// Before finishing, sets a tag on IndexActivity naming IndexFragment or
		// ProductCenterFragment depending on where the screen was opened from; onBackPressed
		// repeats this and both must stay in step.
		if(from==FROM_HOME){
			IndexActivity.setTag("IndexFragment", null);
		} else{
			IndexActivity.setTag("ProductCenterFragment", null);
		}
		finish();
		super.onLeftClick(v);
	}

	@Override
	public void onBackPressed() {
		if(from==FROM_HOME){
			IndexActivity.setTag("IndexFragment", null);
		} else{
			IndexActivity.setTag("ProductCenterFragment", null);
		}
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetched on every resume so the button is current after returning from screens such as
		// the inquiry detail.
		loadInquiryCount();
	}

	private void loadInquiryCount() {
		account = TickerApplication.getInstance().getCurrentAccount();
		if (account != null) {
			// The first placeholder is "1" for owner accounts and "2" otherwise, followed by the
			// account uid and the product id.
			String url = String.format(UrlConfig.INQUIRY_PRODUCT_COUNT, account.isOwner ? 1 + "" : 2 + "", account.uid, id);
			// The callback is named by string, so renaming loadInquiryCountCallback means changing
			// this literal too.
			AQueryHelper.loadOrHistoryData(aQuery, url, ProductDetailActivity.this, "loadInquiryCountCallback", true);
		} else {
			// Signed-out users never see the inquiry button.
			navi.hideRightBtn();
		}
	}

	public void loadInquiryCountCallback(String url, File cacheFile, AjaxStatus status) {
		// A network failure, unparsable body or missing "total" key leaves total at 0, which hides
		// the button.
		int total = 0;
		if (status.getCode() == AjaxStatus.NETWORK_OK) {
			try {
				String dataStr = FileUtils.readDataFromFile(cacheFile);
				JSONObject jsonObject = new JSONObject(dataStr);
				total = jsonObject.getInt("total");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		count = total;
		showInquiryCount();
	}

	private void showInquiryCount() {
		// With count 3 the label is inquiry_withNumber formatted with 3; zero or less hides the
		// button.
		if (count > 0) {
			navi.showRightWithWrap(String.format(inquiry_withNumber, count));
		} else {
			navi.hideRightBtn();
		}
	}

	private void initHeaderView() {
		// The list is passed only for layout params; the view is then added as a header so it
		// scrolls with the comments.
		headerView = mInflater.inflate(R.layout.product_header, listView_prodComment, false);
		listView_prodComment.addHeaderView(headerView);
		prod_infos = (ExpandLinearLayout) headerView.findViewById(R.id.prod_infos);
		pd_title = (TextView) headerView.findViewById(R.id.pd_title);
		web_desc = (WebView) headerView.findViewById(R.id.web_desc);
		// Links tapped in the description open through a chooser outside the app; returning true
		// stops the WebView from navigating itself.
		web_desc.setWebViewClient(new WebViewClient(){   
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 链接交给外部应用打开
				Intent i = new Intent(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				i.setData(content_url);
				Intent mIntent=Intent.createChooser(i, "");
				IntentHelper.startActivityWithAnim(ProductDetailActivity.this, mIntent);
				LogDebugUtil.v("FAN", url);
				return true;
             }      
		}); 

		pagerParent = headerView.findViewById(R.id.rl_pager_parent);
		ViewGroup.LayoutParams params = pagerParent.getLayoutParams();
		params.height = imgHeight;
		pagerParent.setLayoutParams(params);

		point_linear = (LinearLayout) headerView.findViewById(R.id.point_linear);

		adapter = new ImgsAdapter();
		prod_imgs = (ViewPager) headerView.findViewById(R.id.prod_imgs);
		prod_imgs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(final int current) {
				// A single image has no padding pages and its dots are hidden.
				if (pointSize == 1) {
					return;
				}
				if (current == 0 || current == pointSize) {
					changePointView(pointSize - 1);
				} else if (current == (pointSize + 1)) {
					changePointView(0);
				} else {
					changePointView(current - 1);
				}

				// 首尾为占位页，跳回对应的真实页
				if (current == 0 || current == adapter.getCount() - 1) {
					// After 100 ms the pager jumps without animation to the matching real page:
					// page 0 goes to count - 2 and the last page to 1, so with 5 pages 0 goes to 3
					// and 4 goes to 1.
					prod_imgs.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (current == 0) {
								prod_imgs.setCurrentItem(adapter.getCount() - 2, false);
							} else if (current == adapter.getCount() - 1) {
								prod_imgs.setCurrentItem(1, false);
							}
						}
					}, 100);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void measureHeight() {
		Rect outRect = new Rect();
		// Uses the decor view's visible frame, so the height follows the window's usable width.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		imgHeight = (int) (outRect.width() * 0.7f);
	}

	public void changeInputState() {
		// Authorized accounts lose the overlay, and owner accounts also lose the whole bar; anyone
		// else sees both the bar and the overlay.
		if (account != null && account.isAutorized) {
			editeDelegate.setVisibility(View.GONE);
			// Reads the owner flag from the application's current account rather than the account
			// field.
			if (TickerApplication.getInstance().getCurrentAccount().isOwner) {
				input_root.setVisibility(View.GONE);
			}
		} else {
			input_root.setVisibility(View.VISIBLE);
			editeDelegate.setVisibility(View.VISIBLE);
		}
	}

	private void initCommon() {
		input_root = findViewById(R.id.input_root);
		editeDelegate = findViewById(R.id.editeDelegate);
		editeDelegate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No account opens login; an authorized one just drops the overlay to expose the
				// input; a signed-in but unauthorized one opens AuthorizationActivity. Both
				// screens use request code RES_LOGIN.
				if (ProductDetailActivity.this.account == null) {
					showLogin();
				} else if (ProductDetailActivity.this.account.isAutorized) {
					editeDelegate.setVisibility(View.GONE);
				} else {
					Intent mIntent = new Intent(ProductDetailActivity.this, AuthorizationActivity.class);
					mIntent.putExtra(LoginFragment.FROM, LoginFragment.FROM_PROD);
					IntentHelper.startActivityForResultWithAnim(ProductDetailActivity.this, mIntent, RES_LOGIN);
				}
			}
		});

		// 底栏输入框
		editText_comment = (EditText) findViewById(R.id.comment_replay_text);
		// The keyboard's send action goes through the same sendClick as the send button.
		editText_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					sendClick();
					return true;
				}
				return false;
			}
		});
		editText_comment.setHint(R.string.prod_inquiry_hint);
		// Keeps the keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		listView_prodComment = (ListView) findViewById(R.id.listView_prodComment);
		listView_prodComment.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Dragging the list closes the keyboard.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					hideSoftKeyboard();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void showLogin() {
		Intent cIntent = new Intent(ProductDetailActivity.this, LoginActivity.class);
		cIntent.putExtra(LoginFragment.FROM, LoginFragment.FROM_PROD);
		IntentHelper.startActivityForResultWithAnim(ProductDetailActivity.this, cIntent, RES_LOGIN);
	}

	public void showActionDialog(int id) {
		if (dialogAction == null) {
			// This activity is passed as the click listener, so the dialog's reply, delete and
			// cancel buttons are handled in onClick.
			dialogAction = DialogHelper.createCommentDialog(this, this, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					resetComment();
				}

			});
			commentDel = dialogAction.findViewById(R.id.comment_delete);
			commentRep = dialogAction.findViewById(R.id.comment_reply);
		}
		// Ids other than the three constants leave the buttons as the previous call set them.
		switch (id) {
		case DIALOG_VIP_REPLY:
			commentDel.setVisibility(View.GONE);
			commentRep.setVisibility(View.VISIBLE);
			break;
		case DIALOG_DELETE:
			commentDel.setVisibility(View.VISIBLE);
			commentRep.setVisibility(View.GONE);
			break;
		case DIALOG_MASTER:
			commentDel.setVisibility(View.VISIBLE);
			commentRep.setVisibility(View.VISIBLE);
			break;
		}
		dialogAction.show();
	}

	@Override
	public void loadOrHistoryData() {
		loadingHelp.onLoading();
		// The result arrives in onloadOrHistoryDataCallback through the ILoadData interface.
		AQueryHelper.loadOrHistoryData(aQuery, url_prod, this, false);
	}

	@Override
	public void onloadOrHistoryDataCallback(String url, File cache, AjaxStatus status) {
		// A non-OK status shows the error state, whose retry comes back through onLoadFromError.
		if (status.getCode() != AjaxStatus.NETWORK_OK) {// error !=200
			loadingHelp.onError();
		} else {
			try {
				String json = FileUtils.readDataFromFile(cache);
				JSONObject jsonObject = new JSONObject(json);
				String errorCode = jsonObject.getString("errorCode");
				// Only errorCode "1" counts as success; any other code, or any parse failure,
				// shows the news_delete tip without progress.
				if ("1".equals(errorCode)) {
					product = Product.newInstanceWithStr(jsonObject);
					productJSON = json;
					refreshUI();
					loadingHelp.dismiss();
				} else {
					loadingHelp.showOtherTipNoProgress(R.string.news_delete);
				}
			} catch (Exception e) {
				LogDebugUtil.v("JSON", e.getMessage());
				loadingHelp.showOtherTipNoProgress(R.string.news_delete);
			}
		}
	}

	protected void refreshUI() {
		if (product != null) {
			List<Pair> imgs = product.getInfoImgs();
			// With no images the whole pager area is hidden.
			if (imgs.size() <= 0) {
				pagerParent.setVisibility(View.GONE);
			}else {
				pointSize = imgs.size();
				if (imgs.size() == 1) {
					point_linear.setVisibility(View.GONE);
				} else {
					// Old dots are removed so a reload does not duplicate them; the first dot
					// starts highlighted to match the first real page.
					point_linear.removeAllViews();
					for (int i = 0; i < pointSize; i++) {
						ImageView pointView = new ImageView(this);
						if (i == 0) {
							pointView.setBackgroundResource(R.drawable.feature_point_cur);
						} else {
							pointView.setBackgroundResource(R.drawable.feature_point);
						}
						point_linear.addView(pointView);
					}
				}
				// Setting the data before attaching the adapter makes the pager read the padded
				// page count.
				adapter.setDatas(imgs);
				prod_imgs.setAdapter(adapter);
				// Page 1 is the first real image once padding pages exist.
				prod_imgs.setCurrentItem(1, false);
				// Reset so changePointView starts from the highlighted first dot.
				positon = 0;
			}
			

			// ------pd_infos
			prod_infos.removeAllViews();
			List<Pair> infoAttrs = product.getInfoAttrs();
			ProductsInfoAdapter infoAdapter = new ProductsInfoAdapter();
			infoAdapter.setDatas(infoAttrs);
			prod_infos.setAdapter(infoAdapter);

			// ------desc
			if(!TextUtils.isEmpty(product.desc)){
				web_desc.setVisibility(View.VISIBLE);
				// The raw description is wrapped by rebuildHtml, and no base URL is given.
				web_desc.loadDataWithBaseURL(null, rebuildHtml(product.desc), "text/html", "UTF-8", null);
			} else {
				web_desc.setVisibility(View.GONE);
			}

			if(!TextUtils.isEmpty(product.title)){
				pd_title.setVisibility(View.VISIBLE);
				pd_title.setText(product.title);
			} else {
				pd_title.setVisibility(View.GONE);
			}

		}
	}

	public String rebuildHtml(String desc) {
		// The template caps images at full width and breaks long words so the description fits the
		// screen; %content%, %fontcolor% and %bgcolor% are replaced in that order.
		return ("<!DOCTYPE html><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
		+ "<meta name=\"viewport\" content=\"width=device-width,inital-scale=1.0,minimum-scale=1.0,maximum-scale=1.0,user-scalable=no;\" />"
		+ "<style>body{background:%bgcolor%; } .Detail{word-break: break-all;word-wrap: break-word; color:%fontcolor%}img{max-width: 100%; border: medium none;}</style></head>"
		+ "<body><div class=\"Detail\">%content%</div></body></html>")
		.replace("%content%", desc).replace("%fontcolor%", fontcolor).replace("%bgcolor%", bgcolor);
	}

	/**
	 * data and views are parallel lists of equal length; views caches one inflated page per
	 * position, filled lazily.
	 */
	public class ImgsAdapter extends PagerAdapter {
		List<Pair> data = new ArrayList<Pair>();
		List<View> views = new ArrayList<View>();

		@Override
		public int getCount() {
			return data.size();
		}

		public void setDatas(List<Pair> list) {
			data.clear();
			views.clear();
			// Lists of two or more are padded at both ends, so [A, B, C] becomes [C, A, B, C, A].
			// A single image gives one page without padding, and null or empty gives none.
			if (list != null && list.size() > 1) {
				Pair first = list.get(0);
				Pair last = list.get(list.size() - 1);

				// 首尾各加一页，用于循环滑动
				data.add(last);
				views.add(null);
				for (int i = 0; i < list.size(); i++) {
					data.add(list.get(i));
					views.add(null);
				}
				data.add(first);
				views.add(null);
			} else if (list != null && list.size() == 1) {
				data.add(list.get(0));
				views.add(null);
			}
			notifyDataSetChanged();
		}

		/**
		 * Maps a page to its real image index: page 0 gives size - 3 (the last image), the last
		 * page gives 0, and any other page gives position - 1. With 5 pages, 0, 2 and 4 map to 2,
		 * 1 and 0; a single page maps to 0.
		 */
		public int getRealPosition(int position) {
			int p = 0;
			if (this.data.size() > 1) {
				if (position == 0) {
					p = this.data.size() - 3;
				} else if (position == this.data.size() - 1) {
					p = 0;
				} else {
					p = position - 1;
				}
			}
			return p;
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			Pair img = data.get(position);
			// A cached page is reused and re-added to the container rather than inflated again.
			View convertView = views.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.image_simple, container, false);
				views.set(position, convertView);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.splash_img);
			if (!TextUtils.isEmpty(img.first)) {
				// AQuery loads the image with memory and file caching, showing img_def if it
				// fails.
				aQuery.id(iv).image(img.first, true, true, 0, R.drawable.img_def);
			}
			iv.setOnClickListener(ProductDetailActivity.this);
			// The tag holds the real index so onClick opens the viewer at the matching image, even
			// from a padding page.
			iv.setTag(getRealPosition(position));
			container.addView(convertView);
			return convertView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			// Only detaches the view; the views list keeps it for reuse.
			collection.removeView((View) view);
		}
	}

	public class ProductsInfoViewHolder {
		public TextView tv_desc;
		public TextView tv_value;
	}

	public class ProductsInfoAdapter extends CommonBaseAdapter<Pair> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is made on every call but replaced by the view's tag when the row is
			// recycled.
			ProductsInfoViewHolder holder = new ProductsInfoViewHolder();
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.product_infos_item, parent, false);
				holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_product_des);
				holder.tv_value = (TextView) convertView.findViewById(R.id.tv_product_value);
				convertView.setTag(holder);
			} else {
				holder = (ProductsInfoViewHolder) convertView.getTag();
			}
			Pair pair = getItem(position);
			// A pair's first value fills the description text and its second fills the value text.
			holder.tv_desc.setText(pair.first);
			holder.tv_value.setText(pair.second);
			return convertView;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// registered in onCreate only when there is an id
		if (!TextUtils.isEmpty(id)) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.comment_reply:
			// Reply closes the dialog and opens the keyboard; delete only shows a toast and closes
			// the dialog.
			ToastHelper.getInstance().show("回复评论");
			dialogAction.dismiss();
			showSoftKeyboard();
			break;
		case R.id.comment_delete:
			ToastHelper.getInstance().show("删除评论");
			dialogAction.dismiss();
			break;
		case R.id.comment_cancel:
			resetComment();
			break;
		case R.id.send:
			sendClick();
			break;
		default:
			// Pager images are the only ImageViews wired here, and their tag is the Integer real
			// index set in instantiateItem.
			if (v instanceof ImageView) {
				int currP = (Integer) v.getTag();
				Intent intent = new Intent(ProductDetailActivity.this, ProductsImagesActivity.class);
				intent.putExtra(ProductsImagesActivity.IMG_URLS, productJSON);
				intent.putExtra(ProductsImagesActivity.CURRENT_POSITION, currP);
				IntentHelper.startActivityWithAnim(ProductDetailActivity.this, intent);
			}
			break;
		}
	}

	private void sendClick() {
		String comment = editText_comment.getText().toString();
		// Whitespace-only text is rejected with the hint toast.
		if (TextUtils.isEmpty(comment) || TextUtils.isEmpty(comment.trim())) {
			ToastHelper.getInstance().show(R.string.prod_inquiry_hint);
		} else if (StringUtil.getChineseLen(comment) > 300) {
			ToastHelper.getInstance().show(R.string.prod_inquiry_limit);
		} else {
			// The text is saved before the box is cleared so sendInquiryCallback can restore it on
			// failure.
			lastComment = comment;
			editText_comment.setText("");
			sendInquiry(comment);
			hideSoftKeyboard();
		}
	}

	public void sendInquiry(String content) {
		// Repeats the blank check because this method is public.
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		// Needs a non-null account; the input bar is only usable after the login or authorization
		// step.
		params.put("uid", account.uid);
		params.put("touid", UrlConfig.RUID);
		params.put("mid", id);
		params.put("type", "1");
		params.put("content", content);
		params.put("companyName", account.nick);
		// A fixed logo is sent when the account has no small avatar.
		params.put("logoPath", TextUtils.isEmpty(account.avatarSmall) ? "http://img.products.example/logo/logo.png" : account.avatarSmall);
		String url = UrlConfig.buildUrl(UrlConfig.INQUIRY_SEND, params);
		// Parameters are built into the URL, and the reply comes to sendInquiryCallback, named by
		// string.
		aQuery.ajax(url, String.class, this, "sendInquiryCallback", true);
	}

	public void sendInquiryCallback(String url, String data, AjaxStatus status) {
		boolean sendRes = false;
		if (status.getCode() == AjaxStatus.NETWORK_OK) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				String code = jsonObject.getString("code");
				// Success requires the body's "code" to be "200", a different key from the
				// errorCode checked when loading the product.
				if ("200".equals(code)) {
					editText_comment.setText("");
					Comment comment = Comment.newInstanceWithStr(jsonObject.getJSONObject("data"));
					sendRes = true;
					// The count is bumped locally instead of being refetched.
					count++;
					showInquiryCount();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (sendRes) {
			ToastHelper.getInstance().show(R.string.send_succ);
		} else {
			ToastHelper.getInstance().show(R.string.send_fail);
			// On failure the saved text goes back into the box, or empty text if nothing was
			// saved.
			editText_comment.setText(lastComment!=null? lastComment:"");
		}
	}

	public void showSoftKeyboard() {
		editText_comment.requestFocus();
		// A one-shot Timer waits 100 ms after focus is requested, toggles the keyboard if the
		// input method is active, then cancels itself to end its thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				if (imm.isActive()) {
					imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);// 显示
				}
				timer.cancel();
			}
		}, 100);
	}

	private void resetComment() {
		// Both the cancel button and cancelling the dialog end here.
		ToastHelper.getInstance().show("取消评论");
		dialogAction.dismiss();
	}

	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {
		// Retry from the error state reloads the product from scratch.
		loadingHelp.onLoading();
		loadOrHistoryData();
	}

	public void changePointView(int cur) {
		// getChildAt gives null for out-of-range indices, so an empty dot row or bad index changes
		// nothing, and the same index is a no-op. Moving from 0 to 2 dims dot 0, lights dot 2 and
		// stores 2.
		View view = point_linear.getChildAt(positon);
		View curView = point_linear.getChildAt(cur);
		if (view == null || curView == null) {
			return;
		}
		if (positon == cur) {
			return;
		}

		view.setBackgroundResource(R.drawable.feature_point);
		curView.setBackgroundResource(R.drawable.feature_point_cur);
		positon = cur;
	}

	@Override
	public void onRightClick(View v) {
		// Opens the inquiry detail screen for this product id.
		Intent intent = new Intent(ProductDetailActivity.this, InquiryDetailActivity.class);
		intent.putExtra(ID, id);
		IntentHelper.startActivityWithAnim(ProductDetailActivity.this, intent);
	}

	public void hideSoftKeyboard() {
		try {
			// Uses the focused view's window token; with no focus nothing happens, and errors are
			// only logged.
			View v = getCurrentFocus();
			if (v != null) {
				IBinder binder = v.getWindowToken();
				if (binder != null) {
					imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		} catch (Exception e) {
			LogDebugUtil.v("favo", e.toString());
		}
	}
}
