/*
 * Builds every server address from one base and helps finish the addresses. Constants ending in
 * "=" take one value appended, those ending in "?" or "&" take buildUrl parameters, and those with
 * %s take String.format arguments in their own order. getNetwork reports the current connection
 * type for the application.
 */
package com.veldania.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.veldania.mobile_ticket.TickerApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 服务器地址配置。所有地址都建立在 SERVER 之上，SERVER 由系统属性 igupwyw.server 设置，默认指向本机。
 */
public class UrlConfig {
	/**
	 * Read once when the class loads, so every later constant is fixed by then; setting the
	 * property afterwards has no effect.
	 */
	public static final String SERVER = System.getProperty("igupwyw.server", "http://localhost:8086/");

	/** 企业自己的uid（店主） */
	public static final String RUID = "10001";
	public static final int APP_ID = 1208;
	public static final String APP_NAME = "igupwyw";
	/** 广告签名用的key */
	public static final String KW = "ydcp_ad_key";
	/** 默认头像地址 */
	public static final String DEFAULT_PHOTO = "http://i0.shop.example/ydcp/ydcplogo.png";

	public static final String INDEX_URL = SERVER + "np/mobile?t=index&fmt=json";
	public static final String CATEGORY_URL = SERVER + "np/mobile?t=category&fmt=json";
	public static final String INFOS_URL = SERVER + "np/mobile?t=infos&fmt=json&";
	public static final String SEARCH_INQUIRY = SERVER + "np/mobile?t=searchinfo&fmt=json&kw=";
	public static final String INFO_URL = SERVER + "np/mobile?t=info&fmt=json&id=";
	public static final String CATEGORY_PROD_URL = SERVER + "np/mobile?t=prodcates&fmt=json";
	public static final String PRODUCTS_URL = SERVER + "np/mobile?t=products&fmt=json&";
	public static final String SEARCH_PRODUCT = SERVER + "np/mobile?t=searchprod&fmt=json&kw=";
	public static final String PRODUCT_DETAIL = SERVER + "np/mobile?t=detail&app=s&fmt=json&id=";
	public static final String ADV_INFO_URL = SERVER + "np/mobile?t=adv&fmt=json&id=";
	public static final String CONTACTME_URL = SERVER + "np/mobile?t=contact&fmt=json";
	public static final String BRANCH_URL = SERVER + "np/mobile?t=branch&fmt=json";
	public static final String BRANCH_URL_COUNT = SERVER + "np/mobile?t=branchcount&fmt=json";
	public static final String BRANCH_URL_ADD = SERVER + "np/mobile?t=branchaddr&fmt=json";
	public static final String BRANCH_URL_TEL = SERVER + "np/mobile?t=branchtel&fmt=json";
	/**
	 * Callers append parameters, usually through buildUrl.
	 */
	public static final String AD_LIST = SERVER + "ad/lists?";

	public static final String REGISTER_VALIDTOR = SERVER + "open/users/regcode.json?phonenum=";
	public static final String REGISTER_URL = SERVER + "open/users/register.json?";
	public static final String LOGIN_URL = SERVER + "open/users/login.json?";
	public static final String FORGET_PWD_VALIDTOR = SERVER + "open/users/pwdcode.json?phonenum=";
	public static final String RESET_PWD = SERVER + "open/users/resetpwd.json?";
	public static final String USER_INFO = SERVER + "open/users/userinfo.json?nmsg=0&";
	public static final String PROFILE = SERVER + "open/users/zsprofile.json?";
	public static final String EDIT_PROFILE = SERVER + "open/users/ydcp_editprofile.json?";
	/**
	 * APP_ID is concatenated here; callers append the igid value.
	 */
	public static final String IS_AUTHORIZATION = SERVER + "app/member/check?appid=" + APP_ID + "&igid=";
	public static final String ADD_MEMBER = SERVER + "app/member/add?appid=" + APP_ID + "&igid=";

	public static final String INQUIRY_SEND = SERVER + "supdem/ydcp/sendask?";
	/** String.format(INQUIRY_LIST, uid) + page */
	public static final String INQUIRY_LIST = SERVER + "supdem/ydcp/getasklist?uid=%s&page=";
	/** String.format(INQUIRY_PRODUCT_COUNT, type, uid, mid) */
	public static final String INQUIRY_PRODUCT_COUNT = SERVER + "supdem/ydcp/getaskcount?type=%s&uid=%s&mid=%s";
	/**
	 * Argument order is type, mid, uid, which differs from INQUIRY_PRODUCT_COUNT's type, uid, mid.
	 */
	public static final String INQUIRY_CONTACTS = SERVER + "supdem/ydcp/getotherlist?type=%s&mid=%s&uid=%s&page=1";
	public static final String INQUIRY_DETAIL = SERVER + "supdem/ydcp/getaskdetail?psize=10&";
	/**
	 * Takes four String.format arguments: priceReply, uid, mid, msgid.
	 */
	public static final String INQUIRY_DELETE = SERVER + "supdem/ydcp/delask?priceReply=%s&uid=%s&mid=%s&msgid=%s";

	/**
	 * 在base后追加url编码的 k=v&k=v
	 */
	public static String buildUrl(String base, Map<String, String> params) {
		// No separator is added before the first pair, so base must already end with "?" or "&".
		StringBuilder sb = new StringBuilder(base);
		boolean first = true;
		// Pairs come out in the map's iteration order; for example base "x?" with {kw="a b"} gives
		// "x?kw=a+b".
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (!first) {
				sb.append('&');
			}
			first = false;
			// Only values are encoded; keys are appended as they are.
			sb.append(e.getKey()).append('=').append(encode(e.getValue()));
		}
		return sb.toString();
	}

	private static String encode(String value) {
		try {
			// A null value becomes an empty value ("k="), not the text "null".
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported on the platform, so this fallback returns the raw value
			// only in theory.
			return value;
		}
	}

	/**
	 * 当前网络类型：wifi、mobile 或 none
	 */
	public static String getNetwork() {
		ConnectivityManager cm = (ConnectivityManager) TickerApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one not yet connected, both count as "none".
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Every connected type other than WiFi is reported as "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	public static boolean isVSDefaultPhoto(String url) {
		// DEFAULT_PHOTO is the receiver, so a null url gives false instead of throwing.
		return DEFAULT_PHOTO.equals(url);
	}
}
