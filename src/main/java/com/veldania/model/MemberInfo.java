package com.veldania.model;

import com.veldania.config.UrlConfig;
import com.veldania.util.JSONUtil;

import org.json.JSONObject;

public class MemberInfo {

	public String uid; // 用户ID
	public String cman; // 联系人
	public String cpnum;
	/**
	 * Unlike Account, code is a String here.
	 */
	public String code; // 错误码
	public int isbanned;
	public String location; // 地区
	public String regdate; // 注册时间
	public String phonenum; // 手机号
	public String zipcode; // 邮编
	public String email; // 邮箱
	public String fax; // 传真
	public String industry; // 行业
	public String industryid; // 行业的id
	public String companyname; // 公司名称
	public String netaddress; // 网站地址
	public String introduction; // 公司介绍
	public String nick; // 用户名
	public int base_verify;
	public String profile_image_url; // 头像
	public String domain_url; // 网店地址

	/**
	 * The counters below are strings, so parse them before any arithmetic.
	 */
	public String sale_count; // 销售统计
	public String buy_count; // 求购统计
	public String salebuy_count; // 供求统计
	public String favorite_count; // 收藏统计
	public String followings_count; // 我关注的人数
	public String fans_count; // 关注我的人数
	public String msg_count; // 商业信件数量计数
	public String my_fan; // 被别人关注的人数
	public String my_follow; // 关注别人的人数

	/**
	 * profile_image_url is cleared to null when UrlConfig.isVSDefaultPhoto accepts it; other
	 * fields stay as JSONUtil.newInstaceFromJson set them.
	 */
	public static MemberInfo newInstance(JSONObject jsonObject) {
		MemberInfo info = new MemberInfo();
		JSONUtil.newInstaceFromJson(jsonObject, info);
		if (UrlConfig.isVSDefaultPhoto(info.profile_image_url)) {
			info.profile_image_url = null;
		}
		return info;
	}
}
