/*
 * One home-page news item; newInstance fills a new instance from its JSON through
 * JSONUtil.newInstaceFromJson.
 */
package com.veldania.model;

import com.veldania.util.JSONUtil;

import org.json.JSONObject;

/**
 * 首页资讯
 */
public class IndexData_News {
	public String id;
	public String tit;
	public String desc;
	public String img;

	public static IndexData_News newInstance(JSONObject jsonObject) {
		IndexData_News info = new IndexData_News();
		JSONUtil.newInstaceFromJson(jsonObject, info);
		return info;
	}
}
