/*
 * Describes a tree of menu entries, where each node has a type code from the constants below and
 * an optional children list. Nodes come from JSON, parsed recursively through the child array, or
 * from getData's fixed list. getTagName turns a node's type and whether it has children into a
 * string tag. The child helpers create the list lazily.
 */
package com.veldania.model;

import com.veldania.util.JSONUtil;
import com.veldania.util.LogDebugUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeftMenuCate {

	public static final String TAG = "LeftMenuCate";

	public String id;
	public String name;
	public String src;
	public int type;
	public List<LeftMenuCate> children;

	public static final int SEPARATE = 0;
	public static final int PRODUCT = 1;
	public static final int SETTING = 2;
	public static final int MYINFO = 3;
	public static final int MYINQUIRY = 4;
	public static final int HOME = 5;
	public static final int LOGOUT = 6;

	public LeftMenuCate() {

	}

	public LeftMenuCate(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public static final String SEPARATE_TAG = "LeftMenuCate01";

	/**
	 * @return "IndexFragment" for HOME, otherwise
	 *         size > 0 ? LeftMenuCate[type]1 : LeftMenuCate[type]0
	 */
	public String getTagName() {
		if (type == HOME) {
			return "IndexFragment";
		}
		// Example: a PRODUCT node with three children gives "LeftMenuCate11", and one with none
		// gives "LeftMenuCate10".
		return "LeftMenuCate" + type + (size() > 0 ? 1 : 0);
	}

	public static LeftMenuCate newInstanceWithStr(JSONObject jsonObject) {
		LeftMenuCate cate = new LeftMenuCate();
		JSONUtil.newInstaceFromJson(jsonObject, cate);

		// Only children whose type is PRODUCT are kept. A missing child array or any bad element
		// throws to the catch, which logs and leaves children unassigned, so one bad element drops
		// the whole list.
		try {
			JSONArray children = jsonObject.getJSONArray("child");
			List<LeftMenuCate> childs = new ArrayList<LeftMenuCate>();
			for (int i = 0; i < children.length(); i++) {
				LeftMenuCate c = LeftMenuCate
						.newInstanceWithStr(children.getJSONObject(i));
				if (c.type == PRODUCT) {
					childs.add(c);
				}
			}
			cate.children = childs;
		} catch (JSONException e) {
			LogDebugUtil.v("JSON", "no child");
		}
		return cate;
	}

	/**
	 * Empties the previous list before swapping, so anyone else holding that list sees it empty.
	 */
	public void setChild(List<LeftMenuCate> child) {
		if (this.children != null) {
			this.children.clear();
		}
		this.children = child;
	}

	public void addChild(LeftMenuCate child) {
		if (this.children == null) {
			this.children = new ArrayList<LeftMenuCate>();
		}
		this.children.add(child);
	}

	/**
	 * Returns null when there is no list or the index is at or past its end.
	 */
	public LeftMenuCate getChild(int index) {
		if (children != null && index < children.size()) {
			return children.get(index);
		}
		return null;
	}

	public List<LeftMenuCate> getChild() {
		return children;
	}

	public int size() {
		return children == null ? 0 : children.size();
	}

	/**
	 * Fixed menu of five entries in display order, including a SEPARATE entry with an empty name.
	 * None of the entries has children.
	 */
	public static List<LeftMenuCate> getData() {
		List<LeftMenuCate> res = new ArrayList<LeftMenuCate>();
		LeftMenuCate index = new LeftMenuCate("首页", HOME);
		res.add(index);
		LeftMenuCate myInquiry = new LeftMenuCate("我的询报价", MYINQUIRY);
		res.add(myInquiry);
		LeftMenuCate myInfo = new LeftMenuCate("我的资料", MYINFO);
		res.add(myInfo);
		LeftMenuCate sep = new LeftMenuCate("", SEPARATE);
		res.add(sep);
		LeftMenuCate setting = new LeftMenuCate("设置", SETTING);
		res.add(setting);
		return res;
	}
}
