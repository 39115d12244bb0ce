/*
 * A news detail; newInstance creates one and fills it from the JSON through
 * JSONUtil.newInstaceFromJson.
 */
package com.veldania.model;

import com.veldania.util.JSONUtil;

import org.json.JSONObject;

/**
 * 资讯详情
 */
public class News {
	public String tit;
	public String ctime;
	public String text;

	public static News newInstance(JSONObject jsonObject) {
		News info = new News();
		JSONUtil.newInstaceFromJson(jsonObject, info);
		return info;
	}
}
