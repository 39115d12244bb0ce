/*
 * One entry of the news list; newInstance fills a fresh instance from JSON via
 * JSONUtil.newInstaceFromJson.
 */
package com.veldania.model;

import com.veldania.util.JSONUtil;

import org.json.JSONObject;

/**
 * 资讯列表里的一条
 */
public class NewsCenter {
	public String id;
	public String tit;
	public String desc;
	public String iurl;

	public static NewsCenter newInstance(JSONObject jsonObject) {
		NewsCenter info = new NewsCenter();
		JSONUtil.newInstaceFromJson(jsonObject, info);
		return info;
	}
}
