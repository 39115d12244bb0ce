/*
 * One entry of the product list; newInstanceWithStr fills a fresh instance from JSON via
 * JSONUtil.newInstaceFromJson.
 */
package com.veldania.model;

import com.veldania.util.JSONUtil;

import org.json.JSONObject;

/**
 * 产品列表里的一条
 */
public class ProductCenter {
	public String infoid;
	public String title;
	public String intro;
	public String imageurl;

	public static ProductCenter newInstanceWithStr(JSONObject jsonObject) {
		ProductCenter info = new ProductCenter();
		JSONUtil.newInstaceFromJson(jsonObject, info);
		return info;
	}
}
