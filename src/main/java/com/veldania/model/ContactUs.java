/*
 * Holds company contact fields built from a JSONObject through JSONUtil.newInstaceFromJson, then
 * blanks logo and xxlogo when they hold one fixed image URL.
 */
package com.veldania.model;

import com.veldania.util.JSONUtil;

import org.json.JSONObject;

public class ContactUs {
	public String companyName;
	public String linkAddress;
	public String postCode;
	public String realName;
	public String phone;
	public String mobile;
	public String weiXinID;
	public String mail;
	public String fax;
	public String appName;
	public String mobileUrl;
	public String vShangUrl;
	public String email;
	public String companyUrl;
	public String logo;
	public String xxlogo;
	public String lng;
	public String lat;
	public String weiboUrl;

	public static ContactUs newInstance(JSONObject jsonObject) {
		ContactUs info = new ContactUs();
		JSONUtil.newInstaceFromJson(jsonObject, info);

		// Only an exact string match is cleared. Calling equals on the literal means a null field
		// causes no error and simply stays null.
		if ("http://pigimg.search.example/space/stbd/morentu.jpg".equals(info.logo)) {
			info.logo = null;
		}
		if ("http://pigimg.search.example/space/stbd/morentu.jpg".equals(info.xxlogo)) {
			info.xxlogo = null;
		}
		return info;
	}

}
