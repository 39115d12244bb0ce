/*
 * One home-page product, also used for the carousel; newInstance fills its fields from JSON
 * through JSONUtil.newInstaceFromJson.
 */
package com.veldania.model;

import com.veldania.util.JSONUtil;

import org.json.JSONObject;

/**
 * 首页产品，也用于首页轮播图
 */
public class IndexData_Products {
	public String infoID;
	public String title;
	public String img;

	public static IndexData_Products newInstance(JSONObject jsonObject) {
		IndexData_Products info = new IndexData_Products();
		JSONUtil.newInstaceFromJson(jsonObject, info);
		return info;
	}
}
