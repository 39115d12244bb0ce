/*
 * Builds a contact from a JSONObject through JSONUtil.newInstaceFromJson and clears photo to null
 * whenever UrlConfig.isVSDefaultPhoto reports true. isSelected is not set here and starts false.
 */
package com.veldania.model;

import com.veldania.config.UrlConfig;
import com.veldania.util.JSONUtil;

import org.json.JSONObject;

/**
 * 我的询报价联系人对象
 */
public class InquiryContact {
	public int count;
	public String companyname;
	public String nick;
	public String photo;
	public String uid;
	public boolean isSelected;
	public static InquiryContact newInstanceWithStr(JSONObject jsonObject) {
		InquiryContact info = new InquiryContact();
		JSONUtil.newInstaceFromJson(jsonObject, info);
		if (UrlConfig.isVSDefaultPhoto(info.photo)) {
			info.photo = null;
		}
		return info;
	}
}
