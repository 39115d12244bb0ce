/*
 * Home-page company data: an empty instance is handed with its JSON to JSONUtil.newInstaceFromJson
 * to fill.
 */
package com.veldania.model;

import com.veldania.util.JSONUtil;

import org.json.JSONObject;

/**
 * 首页的公司信息
 */
public class IndexData_Company {
	public String companyName;
	public String logo;

	public static IndexData_Company newInstance(JSONObject jsonObject) {
		IndexData_Company info = new IndexData_Company();
		JSONUtil.newInstaceFromJson(jsonObject, info);
		return info;
	}
}
