/*
 * Holds product fields built from a JSONObject through JSONUtil.newInstaceFromJson and parses two
 * of them, images and attrs, which hold JSON text, into lists of Pair. Both parsers return an
 * empty list rather than null when the text is empty or unreadable.
 */
package com.veldania.model;

import android.text.TextUtils;

import com.veldania.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product {
	public static final String FORMAT = "json";

	public String pname;

	public String images;

	public String imageurl;

	public String desc;

	public String attrs;

	public String articleDesc;

	public String intro;

	public String title;

	public String infoid;

	public String infotype;

	public static Product newInstanceWithStr(JSONObject jsonObject) {
		Product info = new Product();
		JSONUtil.newInstaceFromJson(jsonObject, info);
		return info;
	}

	/**
	 * Each array element gives Pair(smallimg, sourceimg), and an element missing either key is
	 * skipped silently. Example: [{"smallimg":"s","sourceimg":"b"},{}] yields one pair. Text that
	 * is not an array is read as an object whose img member supplies the single pair.
	 */
	public List<Pair> getInfoImgs() {
		List<Pair> imgs = new ArrayList<Pair>();
		if (!TextUtils.isEmpty(this.images)) {
			try {
				JSONArray jsonImages = new JSONArray(this.images);
				for (int i = 0; i < jsonImages.length(); i++) {
					try {
						JSONObject jsonImage = jsonImages.getJSONObject(i);
						Pair pair = new Pair(jsonImage.getString("smallimg"),
								jsonImage.getString("sourceimg"));
						imgs.add(pair);
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
				// not an array: a single {"img": {...}} object
				try {
					JSONObject oneJsonImg = new JSONObject(images)
							.getJSONObject("img");
					Pair pair = new Pair(oneJsonImg.getString("smallimg"),
							oneJsonImg.getString("sourceimg"));
					imgs.add(pair);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		return imgs;
	}

	/**
	 * Each element's name and value become one Pair. Bad elements are skipped after their stack
	 * trace is printed.
	 */
	public List<Pair> getInfoAttrs() {
		List<Pair> attrs_res = new ArrayList<Pair>();
		if (!TextUtils.isEmpty(attrs)) {
			try {
				JSONArray jsonArray = new JSONArray(attrs);
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject k_v = jsonArray.getJSONObject(i);
						String k = k_v.getString("name");
						String v = k_v.getString("value");
						Pair pair = new Pair(k, v);
						attrs_res.add(pair);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return attrs_res;
	}
}
