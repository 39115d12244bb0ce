/*
 * Builds a message from a JSONObject through JSONUtil.newInstaceFromJson, then normalises two
 * fields: logoPath is cleared to null when UrlConfig.isVSDefaultPhoto reports true, and content is
 * replaced by StringUtil.replaceMark's result.
 */
package com.veldania.model;

import com.veldania.config.UrlConfig;
import com.veldania.util.JSONUtil;
import com.veldania.util.StringUtil;

import org.json.JSONObject;

/**
 * 我的询报价 对话框里的对象
 */
public class InquiryMsg {
	public String messageid;
	public String sender;
	public String receiver;
	public String title;
	public String content;
	public String time;
	public String nick;
	public String companyName;
	public String logoPath;
	public String formatMsgId;

	public static InquiryMsg newInstanceWithStr(JSONObject jsonObject) {
		InquiryMsg info = new InquiryMsg();
		JSONUtil.newInstaceFromJson(jsonObject, info);
		if (UrlConfig.isVSDefaultPhoto(info.logoPath)) {
			info.logoPath = null;
		}
		info.content = StringUtil.replaceMark(info.content);
		return info;
	}
}
