/*
 * Data holder built from a JSONObject through JSONUtil.newInstaceFromJson. Before that call, type
 * is an empty string rather than null and id is 0.
 */
package com.veldania.model;

import com.veldania.util.JSONUtil;

import org.json.JSONObject;

public class TradeAdListItem {
	public String type = "";
	public String image;
	public String url;
	public String event;
	public long id;

	public static TradeAdListItem newInstanceWithStr(JSONObject jsonObject) {
		TradeAdListItem info = new TradeAdListItem();
		JSONUtil.newInstaceFromJson(jsonObject, info);
		return info;
	}
}
