/*
 * Data holder of string fields, built from a JSONObject by passing a new instance to
 * JSONUtil.newInstaceFromJson with no further processing.
 */
package com.veldania.model;

import com.veldania.util.JSONUtil;

import org.json.JSONObject;

public class Branch {
	public String name;
	public String linkname;
	public String tel;
	public String fax;
	public String email;
	public String address;
	public String lng;
	public String lat;
	public String url;
	public String mobile;
	public String logo;
	public String postcode;

	public static Branch newInstanceWithStr(JSONObject jsonObject) {
		Branch info = new Branch();
		JSONUtil.newInstaceFromJson(jsonObject, info);
		return info;
	}
}
