/*
 * Holds one index entry, either built from a JSONObject through JSONUtil.newInstaceFromJson or
 * made from id, title, content and img for sample data.
 */
package com.veldania.model;

import com.veldania.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexData_Ads {
	public String id;
	public String title;
	public String img;
	public String content;
	public String chosen;
	public int type;
	public String version;
	public String caseid;
	public String pos;

	public static IndexData_Ads newInstance(JSONObject jsonObject) {
		IndexData_Ads info = new IndexData_Ads();
		JSONUtil.newInstaceFromJson(jsonObject, info);
		// For type 7 only, chosen is overwritten with the JSON's infoID value. If that key is
		// missing, the JSONException is printed and chosen keeps what it had.
		if (info.type == 7) {
			try {
				info.chosen = jsonObject.getString("infoID");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	public IndexData_Ads() {
	}

	public IndexData_Ads(String id, String title, String content, String img) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.img = img;
	}

	/**
	 * Builds five entries with ids "0" to "4" and titles suffixed 0 to 4, all sharing one
	 * description and image.
	 */
	public static List<IndexData_Ads> getTestData() {
		List<IndexData_Ads> res = new ArrayList<IndexData_Ads>();
		String title = "宝宝贴身哈衣";
		String desc = "舒适、体贴、亲肤,无缝的设计呵护宝宝的皮肤。最佳版型贴心保护宝宝的冷暖,有效防止宝宝因肚脐外露而手凉。品质佳,柔软,易打结,工艺精湛,包边压线处理,不会出现抽须现象。无毒植物染料。高品质纯天然染料,无毒无害,色泽明亮,鲜艳,既环保又健康,细节处体贴宝宝。";
		String img = "http://pigimg.shop.example/space/gallery/2013/04/08/19/b2b_20130308072901995119_120.png";
		for (int i = 0; i < 5; i++) {
			IndexData_Ads ad = new IndexData_Ads("" + i, title + i, desc,
					img);
			res.add(ad);
		}
		return res;
	}
}
