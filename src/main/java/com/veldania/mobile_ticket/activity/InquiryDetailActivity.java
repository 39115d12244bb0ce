/*
 * Shows one message thread ("inquiry") about the item whose id arrives in the ID extra, and lets
 * the signed-in account send messages and delete them. Owner accounts first get a horizontal
 * gallery of contacts, and choosing one loads that contact's messages page by page; other accounts
 * go straight to their single thread with UrlConfig.RUID. Every request goes through AQuery, which
 * calls back a method of this activity by its name. The callbacks update the message adapter and
 * the selected contact's count. All loads share the paging state pageIndex, hasMore, loadingUid
 * and sendTouid, and a delete relies on delComment being set by the action dialog.
 */
package com.veldania.mobile_ticket.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veldania.adapter.CommentAdapter;
import com.veldania.adapter.InquiryGalleryAdapter;
import com.veldania.config.UrlConfig;
import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.TickerApplication;
import com.veldania.model.Account;
import com.veldania.model.Comment;
import com.veldania.model.InquiryContact;
import com.veldania.net.AQueryHelper;
import com.veldania.ui.HorizontalListView;
import com.veldania.ui.help.DialogHelper;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.ui.help.ToastHelper;
import com.veldania.util.CommonInputMethodManager;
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

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InquiryDetailActivity extends AbstractBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Intent extra keys read in onCreate: ID is required, START_TYPE defaults to START_PROD and
	 * its number is sent as the type parameter of every request, and SELECTED_ID names a contact
	 * to put first in the owner's gallery.
	 */
	public static final String ID = "id";
	public static final String START_TYPE = "START_TYPE";
	public static final String SELECTED_ID = "SELECTED_ID";
	public static final int START_PROD = 1;
	public static final int START_INQUIRY = 2;
	/**
	 * Taken from the ID extra; sent as mid in message requests and used to build the contacts URL.
	 */
	private String pid;
	private AQuery aquery;
	private int startType;
	private InputMethodManager imm;
	/**
	 * Used once in loadInquiryContactsCallback and then set to null, so the contact is moved to
	 * the front only on the first load.
	 */
	private String selectedId;

	private HorizontalListView		gallery;
	private PullToRefreshListView	listView_prodComment;
	private InquiryGalleryAdapter	contactsAdapter;
	private CommentAdapter			commentAdapter;

	private String loginUid;
	private Account account;
	private EditText editText_comment;

	/**
	 * Next page to request: reset to 1 whenever the conversation changes or the list is pulled
	 * down, and incremented after each page that brought messages.
	 */
	private int pageIndex = 1;
	/**
	 * Gate for loadInquiry: set false whenever a page arrives, and set back to true only when the
	 * server total says more messages remain.
	 */
	private boolean hasMore;
	private View footer_parent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pid = getIntent().getStringExtra(ID);
		account = TickerApplication.getInstance().getCurrentAccount();

		// Leaves before setContentView, so no view or request is ever set up without an item id
		// and an account.
		if (TextUtils.isEmpty(pid) || null == account) {
			finish();
			return;
		}
		loginUid = account.uid;
		startType = getIntent().getIntExtra(START_TYPE, START_PROD);
		selectedId = getIntent().getStringExtra(SELECTED_ID);

		aquery = new AQuery(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		setContentView(R.layout.inquiry_list);
		navi.setTitle(R.string.inquiry);

		initCommon();

		// Inflated with the list as parent so it gets list layout params, but not attached to it.
		// It stays hidden until several pages have been read.
		View footer = LayoutInflater.from(this).inflate(
				R.layout.load_more,
				listView_prodComment.getRefreshableView(), false);
		footer_parent = footer.findViewById(R.id.load_more_parent);
		footer_parent.setVisibility(View.GONE);
		listView_prodComment.getRefreshableView().addFooterView(footer);

		gallery = (HorizontalListView) findViewById(R.id.gallery);
		contactsAdapter = new InquiryGalleryAdapter(this);
		gallery.setAdapter(contactsAdapter);
		gallery.setOnItemClickListener(this);

		commentAdapter = new CommentAdapter(this);
		listView_prodComment.setAdapter(commentAdapter);

		// Runs last because the load callbacks use the gallery, the adapters and the footer
		// created above.
		initData();

	}

	private ProgressDialog handingDialog;

	/**
	 * The dialog is built on first use and reused afterwards; show is skipped when it is already
	 * visible, so overlapping requests share one dialog.
	 */
	public void showHandingDialog() {
		if (handingDialog == null) {
			handingDialog = new ProgressDialog(this);
			handingDialog.setMessage(getString(R.string.waiting));
			handingDialog.setIndeterminate(true);
			handingDialog.setCanceledOnTouchOutside(false);
			handingDialog.setCancelable(true);
			handingDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							AjaxCallback.setReuseHttpClient(true);
							LogDebugUtil.v("TAG", "onCancel");

						}
					});
		}
		if (!handingDialog.isShowing()) {
			handingDialog.show();
		}
	}

	/**
	 * Does nothing if the dialog was never created.
	 */
	public void hideHandingDialog() {
		if (handingDialog != null) {
			handingDialog.dismiss();
		}
	}

	/**
	 * Also runs as the retry from the error view. Owners load contacts first, and messages load
	 * only once a contact is selected; other accounts load their own thread at once, with RUID as
	 * the counterpart.
	 */
	private void initData() {
		loadingHelp.onLoading();
		pageIndex = 1;
		hasMore = true;

		if (account.isOwner) {
			loadInquiryContacts();
		} else {
			gallery.setVisibility(View.GONE);
			loadingUid = loginUid;
			sendTouid = UrlConfig.RUID;
			loadInquiry(pageIndex, sendTouid, hasMore);
		}
	}

	private void initCommon() {
		findViewById(R.id.editeDelegate).setVisibility(View.GONE);
		this.editText_comment = ((EditText) findViewById(R.id.comment_replay_text));
		this.editText_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView,
					int actionId, KeyEvent keyEvent) {
				// Only the send action is consumed; other editor actions return false so the
				// default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					InquiryDetailActivity.this.sendClick();
					return true;
				}
				return false;
			}
		});
		this.editText_comment.setHint(R.string.inquiry_hint);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.listView_prodComment = ((PullToRefreshListView) findViewById(R.id.listView_prodComment));
		// Both pull directions are enabled: pulling down reloads page 1 and pulling up asks for
		// the next page.
		this.listView_prodComment.setMode(Mode.BOTH);
		this.listView_prodComment.setOnRefreshListener(this);
		this.listView_prodComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The parent's adapter may also report the pull-to-refresh header and the footer,
				// so only positions holding a Comment open the dialog.
				try {
					Object item = parent.getAdapter()
							.getItem(position);
					if ((item instanceof Comment)) {
						InquiryDetailActivity.this
								.showActionDialog((Comment) item);
					}

				} catch (Exception e) {
					LogDebugUtil.v("error", e.toString());
				}

			}
		});

		this.listView_prodComment
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

					}

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// The keyboard is hidden as soon as the user starts dragging the list.
						if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
							InquiryDetailActivity.this.hideSoftKeyboard();
					}
				});

	}

	/**
	 * Forgets the delete target and closes the dialog; dialogAction must already exist, which
	 * holds because only the dialog's own paths call this.
	 */
	private void resetComment() {
		this.delComment = null;
		this.dialogAction.dismiss();
	}

	private Comment delComment;

	/**
	 * Non-owner accounts cannot act on messages of messageType 1, so the target is cleared and no
	 * dialog appears. The dialog is built once with this activity as click listener, so its
	 * buttons reach onClick. Delete is shown and reply hidden.
	 */
	public void showActionDialog(Comment comment) {
		delComment = comment;
		if (!account.isOwner && delComment.messageType == 1) {
			delComment = null;
			return;
		}
		{
			if (this.dialogAction == null) {
				this.dialogAction = DialogHelper.createCommentDialog(this,
						this, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								InquiryDetailActivity.this.resetComment();
							}
						});
				commentDel = dialogAction
						.findViewById(R.id.comment_delete);
				commentRep = dialogAction
						.findViewById(R.id.comment_reply);
				commentDel.setVisibility(View.VISIBLE);
				commentRep.setVisibility(View.GONE);
			}
			this.dialogAction.show();
			return;
		}
	}

	private Dialog dialogAction;
	private View commentDel, commentRep;

	private static final int DIALOG_VIP_REPLY = 0;

	private static final int DIALOG_DELETE = 1;

	private static final int DIALOG_MASTER = 2;

	/**
	 * comment_delete dismisses without resetComment, because deleteInquiry and its callback still
	 * read delComment.
	 */
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.comment_reply:
			ToastHelper.getInstance().show("回复评论");
			this.dialogAction.dismiss();
			showSoftKeyboard();
			break;
		case R.id.comment_delete:
			this.dialogAction.dismiss();
			deleteInquiry();
			break;
		case R.id.comment_cancel:
			resetComment();
			break;
		case R.id.send:
			sendClick();
			break;
		default:
			break;
		}

	}

	/**
	 * Input of only spaces, e.g. "   ", shows the empty hint. Text longer than 300 as measured by
	 * StringUtil.getChineseLen shows the limit message. Anything else is sent, and the keyboard is
	 * hidden.
	 */
	private void sendClick() {
		String content = editText_comment.getText().toString();
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
			ToastHelper.getInstance().show(R.string.prod_inquiry_hint);
		} else if (StringUtil.getChineseLen(content) > 300) {
			ToastHelper.getInstance().show(R.string.prod_inquiry_limit);
		} else {
			sendInquiry(content);
			hideSoftKeyboard();
		}
	}

	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {
		initData();
	}

	/**
	 * Uses the window token of whichever view has focus; with no focused view or token nothing
	 * happens.
	 */
	public void hideSoftKeyboard() {
		try {
			View currentFocus = getCurrentFocus();
			if (currentFocus != null) {
				IBinder token = currentFocus.getWindowToken();
				if (token != null)
					this.imm.hideSoftInputFromWindow(token,
							InputMethodManager.HIDE_NOT_ALWAYS);
			}

		} catch (Exception e) {
			LogDebugUtil.v("favo", e.toString());
		}
	}

	/**
	 * The 100 ms timer lets the focus request settle before the keyboard is toggled. The timer
	 * cancels itself after its single run.
	 */
	public void showSoftKeyboard() {
		this.editText_comment.setHint("回复 ");
		this.editText_comment.requestFocus();
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				if (InquiryDetailActivity.this.imm.isActive())
					InquiryDetailActivity.this.imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 100L);
	}

	/**
	 * The tapped gallery item's holder uid becomes the selection; changeLoadingUid reloads only if
	 * it differs from the thread already shown.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		InquiryGalleryAdapter.ViewHolder holder = (InquiryGalleryAdapter.ViewHolder) view.getTag();
		this.contactsAdapter.setSelected(holder.uid);
		changeLoadingUid();
	}

	/**
	 * The URL format receives messageType, loginUid, formatMsgId and messageid in that order. The
	 * callback name string must match deleteInquiryCallback exactly, since AQuery finds the method
	 * by name.
	 */
	public void deleteInquiry() {
		if (null != delComment) {
			String url = String
					.format(UrlConfig.INQUIRY_DELETE,
							delComment.messageType, loginUid,
							delComment.formatMsgId, delComment.messageid);
			aquery.ajax(url, String.class, InquiryDetailActivity.this,
					"deleteInquiryCallback", true);
			showHandingDialog();
		}
	}

	/**
	 * Success needs HTTP 200, a JSON code of 200 and a data value of true. If the list is empty
	 * after the removal, the page is stepped back and the pull-up path runs: with hasMore false it
	 * closes the screen for non-owners and lowers the contact's count for owners. Otherwise the
	 * count is lowered directly.
	 */
	public void deleteInquiryCallback(String url, String data, AjaxStatus status) {
		boolean delRes = false;
		if (status.getCode() == HttpStatus.SC_OK) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				int code = jsonObject.getInt("code");
				if (code == HttpStatus.SC_OK) {
					delRes = jsonObject.getBoolean("data");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (delRes == true) {
			ToastHelper.getInstance().show(R.string.del_succ);
			commentAdapter.deleteData(delComment);
			if (commentAdapter.getCount() <= 0) {
				pageIndex--;
				if (pageIndex < 0) {
					pageIndex = 1;
				}
				onPullUpToRefresh(listView_prodComment);
			} else {
				updateShowCount(UPDATE_DEL);
			}
		} else {
			ToastHelper.getInstance().show(R.string.del_fail);
		}
		hideHandingDialog();
	}

	private String	sendTouid;
	String			inquiryContactsUrl	= null;

	/**
	 * The message goes to sendTouid, which is the selected contact for owners and RUID for others.
	 * The nick is sent as companyName, and logoPath falls back to a fixed image when the account
	 * has no small avatar.
	 */
	public void sendInquiry(String content) {
		if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim())) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", loginUid);
			params.put("touid", sendTouid);
			params.put("mid", pid);
			params.put("type", "" + startType);
			params.put("content", content);
			params.put("companyName", account.nick);
			params.put(
					"logoPath",
					TextUtils.isEmpty(account.avatarSmall) ? "http://img.example/ydcp/ydcplogo.png"
							: account.avatarSmall);

			String url = UrlConfig.buildUrl(UrlConfig.INQUIRY_SEND, params);
			aquery.ajax(url, String.class, InquiryDetailActivity.this,
					"sendInquiryCallback", true);
			showHandingDialog();
		}
	}

	/**
	 * The code is compared as the string "200" here, while the delete callback reads it as an int.
	 * The new message from data goes to the front of the list, and the selected contact's count
	 * goes up by one.
	 */
	public void sendInquiryCallback(String url, String data, AjaxStatus status) {
		boolean sendRes = false;
		if (status.getCode() == HttpStatus.SC_OK) {

			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(data);
				String code = jsonObject.getString("code");
				if ("200".equals(code)) {
					editText_comment.setText("");
					JSONObject mapJson = jsonObject.getJSONObject("data");
					Comment newComment = Comment.newInstanceWithStr(mapJson);
					sendRes = true;
					commentAdapter.addToFront(newComment);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (sendRes == true) {
			ToastHelper.getInstance().show(R.string.send_succ);
			updateShowCount(UPDATE_ADD);
		} else {
			ToastHelper.getInstance().show(R.string.send_fail);
		}
		hideHandingDialog();
	}

	/**
	 * Actions for updateShowCount: a message was added, a message was deleted, or a fresh server
	 * total arrived.
	 */
	public static final int UPDATE_ADD = 0;
	public static final int UPDATE_DEL = 1;
	public static final int UPDATE_REF = 2;

	private void updateShowCount(int action) {
		updateShowCount(action, -1);
	}

	/**
	 * For owners, UPDATE_ADD and UPDATE_DEL change the selected contact's count by one. When
	 * releaseOneCount returns true, the selection is reread, which loads another contact or closes
	 * the screen. Any exception on delete leaves the screen. UPDATE_REF copies the server total
	 * into the contact, and a total of 0 releases it instead. For other accounts only UPDATE_DEL
	 * with a total of 0 acts, closing the screen after a one second pause.
	 */
	private void updateShowCount(int action, int total) {
		if (account.isOwner) {
			switch (action) {
			case UPDATE_ADD:
				contactsAdapter.addOneCount();
				break;
			case UPDATE_DEL:
				try {
					boolean removeContact = contactsAdapter.releaseOneCount();
					if (removeContact) {
						changeLoadingUid();
					}
				} catch (Exception e) {
					onBackPressed();
				}
				break;
			case UPDATE_REF:
				if (contactsAdapter.getSelected() != null) {
					if (total == 0) {
						boolean removeContact = contactsAdapter
								.releaseOneCount();
						if (removeContact) {
							changeLoadingUid();
						}
					} else {
						contactsAdapter.getSelected().count = total;
						contactsAdapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
			}
		} else {
			if (UPDATE_DEL == action && total == 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				onBackPressed();
			}
		}
	}

	/**
	 * The contacts URL is built once and kept in inquiryContactsUrl, so retries reuse it. The
	 * answer arrives as a cache file through AQueryHelper.loadOrHistoryData.
	 */
	public void loadInquiryContacts() {
		if (inquiryContactsUrl == null) {
			inquiryContactsUrl = String
					.format(UrlConfig.INQUIRY_CONTACTS,
							"" + startType, pid, loginUid);
		}
		AQueryHelper.loadOrHistoryData(aquery, inquiryContactsUrl,
				InquiryDetailActivity.this, "loadInquiryContactsCallback", true);
	}

	public void loadInquiryContactsCallback(String url, File cacheFile,
			AjaxStatus status) {
		// The error view is set first and dismissed only when a non-empty contact list is parsed,
		// so an HTTP failure, a bad code, bad JSON or an empty list all leave the retry view
		// showing.
		loadingHelp.onError();
		if (status.getCode() == HttpStatus.SC_OK) {
			String dataStr = null;
			try {
				dataStr = FileUtils.readDataFromFile(cacheFile);
				JSONObject root = new JSONObject(dataStr);
				String code = root.getString("code");
				if ("200".equals(code)) {
					JSONArray usersJson = root.getJSONArray("userlist");
					List<InquiryContact> contacts = new ArrayList<InquiryContact>();
					InquiryContact firstOne = null;
					for (int i = 0; i < usersJson.length(); i++) {
						InquiryContact inquiryContact = InquiryContact
								.newInstanceWithStr(usersJson.getJSONObject(i));
						// Example: with selectedId "b" and users a, b, c, the gallery gets b, a,
						// c.
						if (!TextUtils.isEmpty(selectedId)
								&& selectedId.equals(inquiryContact.uid)) {
							firstOne = inquiryContact;
							selectedId = null;
						} else {
							contacts.add(inquiryContact);
						}
					}
					if (firstOne != null) {
						contacts.add(0, firstOne);
					}
					if (contacts.size() <= 0) {
						gallery.setVisibility(View.GONE);
					} else {
						if (gallery.getVisibility() != View.VISIBLE) {
							gallery.setVisibility(View.VISIBLE);
						}
						contactsAdapter.addToEnd(contacts);
						changeLoadingUid();
						loadingHelp.dismiss();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	private String	loadingUid;

	/**
	 * Returns at once when the selection still matches loadingUid. Otherwise it resets paging,
	 * clears the visible messages and loads page 1 for the new contact.
	 */
	private void changeLoadingUid() {
		String tempUid = contactsAdapter.getSelectedUid();
		// the last contact is gone: nothing is left to show
		if (tempUid == null) {
			onBackPressed();
			return;
		}
		if (TextUtils.isEmpty(loadingUid) || !loadingUid.equals(tempUid)) {
			pageIndex = 1;
			loadingUid = tempUid;

			sendTouid = tempUid;
			hasMore = true;
			commentAdapter.clearData();
			commentAdapter.notifyDataSetChanged();
			loadInquiry(pageIndex, sendTouid, hasMore);
		}
	}

	/**
	 * The pageIndex and hasMore parameters shadow the fields. Nothing is sent when touid is empty
	 * or hasMore is false, so extra pull-ups after the last page make no request.
	 */
	public void loadInquiry(int pageIndex, String touid, boolean hasMore) {
		if (!TextUtils.isEmpty(touid) && hasMore) {

			if (account.isOwner) {
				showHandingDialog();
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", loginUid);
			params.put("touid", touid);
			params.put("mid", pid);
			params.put("type", "" + startType);
			params.put("page", pageIndex + "");
			String inquiryListUrl = UrlConfig
					.buildUrl(
							UrlConfig.INQUIRY_DETAIL,
							params);
			AQueryHelper.loadOrHistoryData(aquery, inquiryListUrl,
					InquiryDetailActivity.this, "loadInquiryCallback", true);
		}
	}

	/**
	 * The refresh spinner, pull mode and dialog are reset before any check, so even a failed or
	 * stale answer ends the refresh.
	 */
	public void loadInquiryCallback(String url, File cacheFile,
			AjaxStatus status) {
		listView_prodComment.onRefreshComplete();
		listView_prodComment.setMode(Mode.BOTH);
		hideHandingDialog();
		// A buyer's conversation that could not be shown yet offers a retry; a good answer
		// dismisses it below.
		if (!account.isOwner && commentAdapter.getCount() == 0) {
			loadingHelp.onError();
		}
		// An answer whose URL lacks the current loadingUid belongs to a contact no longer selected
		// and is ignored.
		if (url.contains(loadingUid) && status.getCode() == HttpStatus.SC_OK) {
			String dataStr = null;
			try {
				dataStr = FileUtils.readDataFromFile(cacheFile);
				JSONObject root = new JSONObject(dataStr);
				String code = root.getString("code");
				if ("200".equals(code)) {
					int totalnum = root.getInt("total");
					hasMore = false;
					if (totalnum == 0) {
						footer_parent.setVisibility(View.GONE);
						updateShowCount(UPDATE_REF, totalnum);
					} else {
						updateShowCount(UPDATE_REF, totalnum);

						JSONArray msgsJson = root.getJSONArray("lmsglist");

						List<Comment> datas = new ArrayList<Comment>();
						for (int i = 0; i < msgsJson.length(); i++) {
							Comment comment = Comment
									.newInstanceWithStr(msgsJson
											.getJSONObject(i));
							datas.add(comment);
						}
						if (datas.size() > 0) {
							// Page 1 replaces the list and scrolls to the top, so a pull-down
							// refresh does not append duplicates.
							if (pageIndex == 1) {
								commentAdapter.clearData();
								listView_prodComment.getRefreshableView()
										.setSelectionAfterHeaderView();
							}
							pageIndex++;
						}
						commentAdapter.addToEnd(datas);
						// Example: a total of 25 with 10 loaded keeps hasMore true. Once all 25
						// are loaded, only pulling down stays possible, and the footer shows only
						// if at least two pages brought data.
						if (totalnum >= 10 && totalnum > commentAdapter.getCount()) {
							hasMore = true;
							footer_parent.setVisibility(View.GONE);
						} else {
							if (pageIndex > 2) {
								footer_parent.setVisibility(View.VISIBLE);
							} else {
								footer_parent.setVisibility(View.GONE);
							}
							listView_prodComment
									.setMode(Mode.PULL_FROM_START);
						}
					}
					if(!account.isOwner){// 供应商不显示空页面
						loadingHelp.dismiss();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts over from page 1 with hasMore forced true, so a refresh works even after the last
	 * page was reached.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageIndex = 1;
		hasMore = true;
		loadInquiry(pageIndex, sendTouid, hasMore);
	}

	/**
	 * With pages left it requests pageIndex. When nothing remains, non-owners leave the screen and
	 * owners lower the selected contact's count.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (!hasMore) {// 当没有更多
			listView_prodComment.onRefreshComplete();
			if (!account.isOwner) {
				onBackPressed();
			} else {
				updateShowCount(UPDATE_DEL);
			}

		} else {
			loadInquiry(pageIndex, sendTouid, hasMore);
		}
	}

	/**
	 * Hides the keyboard and clears the InquiryForMeFragment tag in IndexActivity before closing.
	 */
	@Override
	public void onLeftClick(View v) {
		new CommonInputMethodManager(this).hideSoftInput();
		IndexActivity.setTag("InquiryForMeFragment", null);
		this.finish();
		super.onLeftClick(v);
	}

	/**
	 * Clears the same IndexActivity tag as onLeftClick, so leaving by back key or by the left
	 * button has the same effect on it.
	 */
	@Override
	public void onBackPressed() {
		IndexActivity.setTag("InquiryForMeFragment", null);
		this.finish();
		super.onBackPressed();
	}
}
