/*
 * Holds message fields, either built from a JSONObject or made directly for sample lists. The
 * factory runs JSONUtil.newInstaceFromJson, clears logoPath when UrlConfig.isVSDefaultPhoto
 * reports true, and passes content through StringUtil.replaceMark. Identity rests only on
 * messageid and formatMsgId.
 */
package com.veldania.model;

import com.veldania.config.UrlConfig;
import com.veldania.util.JSONUtil;
import com.veldania.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Comment {
	public String messageid;
	public String sender;
	public String receiver;
	public String content;
	public String time;
	public String companyName;
	public String logoPath;
	public String formatMsgId;
	public int messageType;

	public Comment() {
	}

	public Comment(String companyName, String content, String time) {
		this.companyName = companyName;
		this.content = content;
		this.time = time;
	}

	/**
	 * Uses the same two fields as equals, so equal objects hash alike. A null field contributes 0
	 * to the usual 31-multiplier scheme.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((formatMsgId == null) ? 0 : formatMsgId.hashCode());
		result = prime * result
				+ ((messageid == null) ? 0 : messageid.hashCode());
		return result;
	}

	/**
	 * Two objects with matching messageid and formatMsgId are equal even if content, time or
	 * sender differ. Both fields being null on each side also counts as a match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Comment other = (Comment) obj;
		if (formatMsgId == null) {
			if (other.formatMsgId != null)
				return false;
		} else if (!formatMsgId.equals(other.formatMsgId))
			return false;
		if (messageid == null) {
			if (other.messageid != null)
				return false;
		} else if (!messageid.equals(other.messageid))
			return false;
		return true;
	}

	public static Comment newInstanceWithStr(JSONObject jsonObject) {
		Comment info = new Comment();
		JSONUtil.newInstaceFromJson(jsonObject, info);
		if (UrlConfig.isVSDefaultPhoto(info.logoPath)) {
			info.logoPath = null;
		}
		info.content = StringUtil.replaceMark(info.content);
		return info;
	}

	/**
	 * Returns 20 entries as ten pairs, each a short line from ydcp followed by a longer reply.
	 * Both entries in a pair share one time string read from the millisecond clock.
	 */
	public static List<Comment> getTestData() {
		List<Comment> res = new ArrayList<Comment>();
		for (int i = 0; i < 10; i++) {
			String date = "" + (System.currentTimeMillis() - 24 * 3600);
			Comment my = new Comment("ydcp", "亲，有什么需要的吗？", date);
			Comment reply = new Comment("示例服饰", "希望您常来选购！希望您常来选购！希望您常来选购！希望您常来选购！希望您常来选购！希望您常来选购！希望您常来选购！希望您常来选购！", date);
			res.add(my);
			res.add(reply);
		}
		return res;
	}
}
