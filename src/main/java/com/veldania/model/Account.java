/*
 * Models an account response and derives two avatar addresses from avatar, a string holding a JSON
 * array. The factory runs JSONUtil.newInstaceFromJson on a new object, then copies array entry 0
 * into avatarSmall and entry 1 into avatarTiny. The getters redo this on each call and overwrite
 * those fields. Any empty or null result becomes UrlConfig.DEFAULT_PHOTO.
 */
package com.veldania.model;

import android.text.TextUtils;

import com.veldania.config.UrlConfig;
import com.veldania.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Account {

	public String uid; // 用户的ID
	public String nick; // 用户的昵称

	public int login_status; // 登录的状态
	public int code; // 请求接口状态码

	public int errnum; // 错误代码
	public String errmsg; // 错误信息
	public String access_token; // 授权后的token
	public String expires_in; // 授权时效

	public String avatar; // 头像信息为一维数组

	public boolean isOwner = false;// 是否是当前用户
	public boolean isAutorized; // 是否被授权 如果值为true 表示用户已授权

	public static Account newInstanceWithStr(JSONObject jsonObject) {
		Account info = new Account();
		JSONUtil.newInstaceFromJson(jsonObject, info);
		JSONArray ary = info.getAvatar();
		if (ary != null) {
			try {
				if (ary.length() > 0) {
					info.avatarSmall = ary.getString(0);
				}
				if (ary.length() > 1) {
					info.avatarTiny = ary.getString(1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		if (TextUtils.isEmpty(info.avatarSmall)) {
			info.avatarSmall = UrlConfig.DEFAULT_PHOTO;
		}
		if (TextUtils.isEmpty(info.avatarTiny)) {
			info.avatarTiny = UrlConfig.DEFAULT_PHOTO;
		}
		return info;
	}

	public String avatarSmall; // 小头像信息
	public String avatarTiny; // 极小头像信息

	/**
	 * If the array is absent or too short, the value already held is kept, and it is replaced only
	 * if it is empty.
	 */
	public String getAvatarSmall() {
		JSONArray ary = getAvatar();
		if (ary != null && ary.length() > 0) {
			try {
				avatarSmall = ary.getString(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (TextUtils.isEmpty(avatarSmall)) {
			avatarSmall = UrlConfig.DEFAULT_PHOTO;
		}
		return avatarSmall;
	}

	public String getAvatarTiny() {
		JSONArray ary = getAvatar();
		if (ary != null && ary.length() > 1) {
			try {
				avatarTiny = ary.getString(1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (TextUtils.isEmpty(avatarTiny)) {
			avatarTiny = UrlConfig.DEFAULT_PHOTO;
		}
		return avatarTiny;

	}

	/**
	 * Returns null for a null or unparseable avatar and swallows the exception. Example:
	 * ["s.png","t.png"] yields s.png and t.png, while ["s.png"] leaves the tiny avatar at the
	 * default.
	 */
	private JSONArray getAvatar() {
		if (avatar == null) {
			return null;
		}
		JSONArray ary = null;
		try {
			ary = new JSONArray(avatar);
		} catch (JSONException e) {
		}
		return ary;
	}
}
