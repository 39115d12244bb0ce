/*
 * Holds process-wide state: a static reference to the running instance and the signed-in Account.
 * On start it sweeps the AQuery cache directory in the background, starts IndexImgsService, and
 * loads a stored account from AccountTable when none is held. Every account change goes through
 * setCurrentAccount, which flags the owner account and broadcasts ACTION_LOGIN.
 */
package com.veldania.mobile_ticket;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.androidquery.util.AQUtility;
import com.veldania.config.UrlConfig;
import com.veldania.mobile_ticket.db.AccountTable;
import com.veldania.model.Account;
import com.veldania.service.IndexImgsService;
import com.veldania.util.LogDebugUtil;
import com.veldania.util.SYSharedPreferences;

import java.io.File;

/**
 * Use Application as the Context of the application
 */
public class TickerApplication extends Application {
	public static TickerApplication INSTANCE;
	public static final String IGID = "igid";
	public static final String KEYWORD = "keyword";
	public static final String ACTION_LOGIN = "com.veldania.ticket.login";
	public static final String INDEX_DATA = "index_data";
	private Account currentAccount;
	public boolean m_bKeyRight = true;
	public static final String PREF_NAME = "urlconfig";
	private static SYSharedPreferences sysp = SYSharedPreferences.getInstance();

	public TickerApplication() {
		INSTANCE = this;
	}

	/**
	 * One hour in milliseconds (60 × 60 × 1000). Cache files at least this old are marked for
	 * deletion.
	 */
	public static final long EXPIRE = 3600000;
	public static boolean sysRecAd = true;// 控制是否显示今日推荐的ad
	public static boolean srpRecAd = true;// 控制是否显示搜索界面顶的部ad

	public static void setAdState(boolean closed) {
		sysp.putBoolean("ad_closed", closed);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		INSTANCE = this;
		AQUtility.setContext(this);
		// The cache sweep runs on an AsyncTask so the file scan stays off the main thread.
		new CacheFileTask().execute();
		Intent service = new Intent(this, IndexImgsService.class);
		startService(service);
		// Opens AccountTable, takes the result of query() as the current account, then closes the
		// table. This path also sends the login broadcast.
		if (getCurrentAccount() == null) {
			AccountTable accountTable = new AccountTable();
			accountTable.open();
			setCurrentAccount(accountTable.query());
			accountTable.close();
		}
	}

	public Account getCurrentAccount() {
		Log.d("Application", "getCurrentAccount," + currentAccount);
		return currentAccount;
	}

	public void setCurrentAccount(Account currentAccount) {
		// Only an account whose uid equals UrlConfig.RUID is marked as owner. A null account is
		// still stored and still broadcast.
		if (currentAccount != null
				&& UrlConfig.RUID.equals(currentAccount.uid)) {
			currentAccount.isOwner = true;
		}
		this.currentAccount = currentAccount;
		Intent login = new Intent(ACTION_LOGIN);
		sendBroadcast(login);
	}

	public static TickerApplication getInstance() {
		return INSTANCE;
	}

	public class CacheFileTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// The sweep runs only while a network is available.
			if (AQUtility.isNetworkAvailable()) {
				File dir = AQUtility.getCacheDir(AQUtility.getContext());
				long now = System.currentTimeMillis();
				LogDebugUtil.v("FAN", "cache Dir=" + dir.getAbsolutePath());
				for (File cf : dir.listFiles()) {
					// Example: a file last modified 90 minutes ago gives 5400000 ≥ 3600000, so it
					// is marked. deleteOnExit removes it only when the VM exits, not right away.
					if (cf.isFile() && ((now - cf.lastModified()) >= EXPIRE)) {
						cf.deleteOnExit();
					}
				}
			}
			return null;
		}
	}
}
