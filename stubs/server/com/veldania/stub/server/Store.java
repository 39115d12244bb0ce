// Stand-in for the company's web server: the data behind it (seed content from seed.json plus what
// the app sent: accounts, verify codes, profiles, avatars, inquiry messages) and the rules that
// answer each address. The SMS gateway and the ad service are plain stand-ins here: a "sent" code
// is kept in memory and printed to stdout; the ad list comes from the data file. Not part of the app.
package com.veldania.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {
	static final int PAGE_SIZE = 10;

	// The same rules the app checks in VerifyUtils.
	private static final String MOBILE = "^1[358][0-9]{9}$";
	private static final String TEL_OR_MOBILE = "^(([0-9]{3,4}-)?[0-9]{7,8}(-[0-9]{1,4})?)$|^1[358][0-9]{9}$";
	private static final String PASSWORD = "[0-9a-zA-Z_]{6,20}";
	private static final Pattern ILLEGAL = Pattern.compile(
			"[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？ ]");
	private static final Pattern HTML_IMG = Pattern.compile("\\{img:([A-Za-z0-9_-]+)\\}");
	/** Profile fields kept per account, as MemberInfo names them. */
	private static final String[] PROFILE_KEYS = { "nick", "cman", "cpnum", "fax", "introduction", "email",
			"location", "zipcode", "industry", "industryid", "regdate", "netaddress" };

	/** Bytes with their content type (an uploaded avatar). */
	static final class Blob {
		final byte[] data;
		final String type;

		Blob(byte[] data, String type) {
			this.data = data;
			this.type = type;
		}
	}

	private static final class User {
		String uid;
		String phone;
		String pwd;
		String token;
		String igid;
		boolean joined;
		final Map<String, String> profile = new LinkedHashMap<String, String>();
		Blob avatar;
		int avatarVersion;

		String nick() {
			return profile.get("nick");
		}
	}

	private static final class Msg {
		long id;
		long time;
		String sender;
		String receiver;
		String mid;
		String content;
		String companyName;
		String logoPath;

		boolean involves(String uid) {
			return sender.equals(uid) || receiver.equals(uid);
		}

		String other(String uid) {
			return sender.equals(uid) ? receiver : sender;
		}
	}

	private final Random random = new Random();
	private volatile String base = "http://localhost:8086/";
	private JSONObject seed;
	private String owner;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> regCodes = new HashMap<String, String>(); // phone -> code
	private final Map<String, String> pwdCodes = new HashMap<String, String>(); // code -> phone
	private final Map<String, String> sms = new HashMap<String, String>(); // phone -> last code sent
	private final List<Msg> msgs = new ArrayList<Msg>(); // oldest first
	private long nextMsgId;
	private long lastTime;
	private long nextUid;

	Store() {
		reset();
	}

	void setBase(String base) {
		this.base = base;
	}

	/** Back to the seed: users from seed.json only, no codes, messages or avatars. */
	synchronized void reset() {
		try {
			InputStream in = Store.class.getResourceAsStream("seed.json");
			if (in == null) {
				throw new IllegalStateException("seed.json is not beside " + Store.class.getName());
			}
			try {
				seed = new JSONObject(new String(StubServer.readAll(in), StandardCharsets.UTF_8));
			} finally {
				in.close();
			}
			owner = seed.getString("owner");
			users.clear();
			regCodes.clear();
			pwdCodes.clear();
			sms.clear();
			msgs.clear();
			nextMsgId = 1;
			lastTime = 0;
			nextUid = 20001;
			JSONArray accounts = seed.getJSONArray("accounts");
			for (int i = 0; i < accounts.length(); i++) {
				JSONObject a = accounts.getJSONObject(i);
				User u = new User();
				u.uid = a.getString("uid");
				u.phone = a.getString("phonenum");
				u.pwd = a.getString("pwd");
				u.token = a.getString("token");
				u.igid = a.getString("igid");
				u.joined = a.optBoolean("joined");
				for (String k : PROFILE_KEYS) {
					u.profile.put(k, a.optString(k));
				}
				users.put(u.uid, u);
				nextUid = Math.max(nextUid, Long.parseLong(u.uid) + 1);
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot load seed.json", e);
		}
	}

	synchronized String lastCode(String phone) {
		return sms.get(phone);
	}

	synchronized String ownerLogin() {
		User u = users.get(owner);
		return u.phone + " / " + u.pwd;
	}

	// ---- content -------------------------------------------------------------------------------

	synchronized JSONObject index() throws JSONException {
		JSONObject home = seed.getJSONObject("home");
		JSONObject data = new JSONObject();
		JSONArray products = new JSONArray();
		for (String id : strings(home.getJSONArray("products"))) {
			JSONObject p = find(seed.getJSONArray("products"), "infoid", id);
			if (p != null) {
				products.put(new JSONObject().put("infoID", id).put("title", p.getString("title"))
						.put("img", link(p.getJSONArray("images").getString(0))));
			}
		}
		JSONArray news = new JSONArray();
		for (String id : strings(home.getJSONArray("news"))) {
			JSONObject n = find(seed.getJSONArray("news"), "id", id);
			if (n != null) {
				news.put(new JSONObject().put("id", id).put("tit", n.getString("tit"))
						.put("desc", n.getString("desc")).put("img", link(n.optString("iurl"))));
			}
		}
		JSONArray splash = new JSONArray();
		for (String name : strings(home.getJSONArray("img"))) {
			splash.put(link(name));
		}
		data.put("products", products);
		data.put("news", news);
		data.put("sliderImgs", copies(home.getJSONArray("sliderImgs"), "img"));
		data.put("adv", copies(home.getJSONArray("adv"), "img"));
		data.put("img", splash);
		data.put("company", contact());
		return new JSONObject().put("data", data);
	}

	synchronized JSONArray newsCategories() throws JSONException {
		return new JSONArray(seed.getJSONArray("newsCategories").toString());
	}

	/** News of a category (a child's src or id, or a top-level one meaning all its children), or all. */
	synchronized JSONObject newsList(String category, String keyword, int page) throws JSONException {
		List<JSONObject> hits = new ArrayList<JSONObject>();
		List<String> sources = category.isEmpty() ? null : newsSources(category);
		for (JSONObject n : objects(seed.getJSONArray("news"))) {
			if (sources != null && !sources.contains(n.getString("src"))) {
				continue;
			}
			if (keyword != null && !holds(keyword, n.getString("tit"), stripTags(n.getString("text")))) {
				continue;
			}
			hits.add(n);
		}
		JSONArray info = new JSONArray();
		for (JSONObject n : page(hits, page, PAGE_SIZE)) {
			info.put(new JSONObject().put("id", n.getString("id")).put("tit", n.getString("tit"))
					.put("desc", n.getString("desc")).put("iurl", link(n.optString("iurl")))
					.put("ctime", n.getString("ctime")));
		}
		return new JSONObject().put("ttl", String.valueOf(hits.size())).put("info", info);
	}

	private List<String> newsSources(String category) throws JSONException {
		List<String> sources = new ArrayList<String>();
		for (JSONObject top : objects(seed.getJSONArray("newsCategories"))) {
			boolean whole = category.equals(top.getString("src")) || category.equals(top.getString("id"));
			for (JSONObject child : objects(top.getJSONArray("child"))) {
				if (child.getInt("type") == 1 && (whole || category.equals(child.getString("src"))
						|| category.equals(child.getString("id")))) {
					sources.add(child.getString("src"));
				}
			}
		}
		return sources;
	}

	synchronized JSONObject news(String id) throws JSONException {
		JSONObject n = find(seed.getJSONArray("news"), "id", id);
		if (n == null) {
			return new JSONObject().put("status", "404");
		}
		return new JSONObject().put("status", "200").put("id", id).put("src", n.getString("src"))
				.put("tit", n.getString("tit")).put("ctime", n.getString("ctime")).put("desc", n.getString("desc"))
				.put("iurl", link(n.optString("iurl"))).put("text", html(n.getString("text")));
	}

	synchronized JSONObject productCategories() throws JSONException {
		return new JSONObject().put("cates", new JSONArray(seed.getJSONArray("productCategories").toString()));
	}

	synchronized JSONObject productList(String cid, String keyword, int page) throws JSONException {
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject p : objects(seed.getJSONArray("products"))) {
			if (!cid.isEmpty() && !cid.equals(p.getString("cid"))) {
				continue;
			}
			if (keyword != null && !holds(keyword, p.getString("title"), p.getString("intro"))) {
				continue;
			}
			hits.add(p);
		}
		JSONArray products = new JSONArray();
		for (JSONObject p : page(hits, page, PAGE_SIZE)) {
			products.put(new JSONObject().put("infoid", p.getString("infoid")).put("title", p.getString("title"))
					.put("intro", p.getString("intro")).put("imageurl", link(p.getJSONArray("images").getString(0))));
		}
		return new JSONObject().put("totalnum", String.valueOf(hits.size())).put("products", products);
	}

	synchronized JSONObject product(String id) throws JSONException {
		JSONObject p = find(seed.getJSONArray("products"), "infoid", id);
		if (p == null) {
			return new JSONObject().put("errorCode", "0");
		}
		JSONArray images = new JSONArray();
		for (String name : strings(p.getJSONArray("images"))) {
			images.put(new JSONObject().put("smallimg", link(name)).put("sourceimg", link(name + "_l")));
		}
		return new JSONObject().put("errorCode", "1").put("infoid", id).put("cid", p.getString("cid"))
				.put("title", p.getString("title")).put("pname", p.getString("title"))
				.put("intro", p.getString("intro")).put("desc", html(p.getString("desc"))).put("images", images)
				.put("attrs", new JSONArray(p.getJSONArray("attrs").toString()));
	}

	/** The home slider ad with that id, as a one-element array (empty when unknown). */
	synchronized JSONArray adv(String id) throws JSONException {
		JSONArray res = new JSONArray();
		JSONObject ad = find(seed.getJSONObject("home").getJSONArray("adv"), "id", id);
		if (ad != null) {
			JSONObject c = copy(ad, "img");
			c.put("content", html(ad.optString("content")));
			res.put(c);
		}
		return res;
	}

	synchronized JSONObject contact() throws JSONException {
		return copy(seed.getJSONObject("company"), "logo", "xxlogo");
	}

	synchronized JSONArray branchList() throws JSONException {
		return copies(seed.getJSONArray("branches"), "logo");
	}

	synchronized JSONObject branchCount() throws JSONException {
		return new JSONObject().put("title", seed.getString("branchTitle"))
				.put("ttl", String.valueOf(seed.getJSONArray("branches").length()));
	}

	/** The ad service stand-in: the bottom ad bar of the data file, whatever was asked. */
	synchronized JSONObject adList() throws JSONException {
		return new JSONObject().put("head", new JSONObject().put("status", 200))
				.put("body", copies(seed.getJSONArray("adList"), "image"));
	}

	// ---- accounts ------------------------------------------------------------------------------

	synchronized JSONObject sendRegisterCode(String phone) throws JSONException {
		if (!phone.matches(MOBILE)) {
			return error(3012, "请输入正确的手机号码");
		}
		if (byPhone(phone) != null) {
			return error(3032, "该手机号已注册");
		}
		String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
		regCodes.put(phone, code);
		sendSms(phone, code);
		return ok();
	}

	synchronized JSONObject register(String phone, String nick, String pwd, String code) throws JSONException {
		if (!phone.matches(MOBILE)) {
			return error(3012, "请输入正确的手机号码");
		}
		if (byPhone(phone) != null) {
			return error(3032, "该手机号已注册");
		}
		JSONObject bad = nickError(nick);
		if (bad != null) {
			return bad;
		}
		if (!pwd.matches(PASSWORD)) {
			return error(3014, "密码须为6到20位字母、数字或下划线");
		}
		if (byNick(nick) != null) {
			return error(3031, "该企业名称已被注册");
		}
		if (code.isEmpty() || !code.equals(regCodes.get(phone))) {
			return error(3002, "验证码错误");
		}
		regCodes.remove(phone);
		User u = new User();
		u.uid = String.valueOf(nextUid++);
		u.phone = phone;
		u.pwd = pwd;
		u.token = UUID.randomUUID().toString().replace("-", "");
		u.igid = "8" + u.uid;
		for (String k : PROFILE_KEYS) {
			u.profile.put(k, "");
		}
		u.profile.put("nick", nick);
		u.profile.put("regdate", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date()));
		users.put(u.uid, u);
		return ok();
	}

	synchronized JSONObject login(String phone, String pwd) throws JSONException {
		User u = byPhone(phone);
		if (u == null) {
			return new JSONObject().put("login_status", 0).put("errnum", 3074).put("errmsg", "该账号未注册");
		}
		if (!u.pwd.equals(pwd)) {
			return new JSONObject().put("login_status", 0).put("errnum", 3075).put("errmsg", "密码错误，请重新输入");
		}
		return new JSONObject().put("login_status", 1).put("uid", u.uid).put("nick", u.nick())
				.put("access_token", u.token).put("expires_in", "2592000").put("avatar", avatarLinks(u));
	}

	synchronized JSONObject sendPasswordCode(String phone) throws JSONException {
		if (!phone.matches(MOBILE)) {
			return error(3012, "请输入正确的手机号码");
		}
		if (byPhone(phone) == null) {
			return error(3045, "该手机号未注册");
		}
		pwdCodes.values().remove(phone); // only the newest code of a phone is valid
		String code;
		do {
			code = String.format(Locale.ROOT, "%07d", random.nextInt(10000000));
		} while (pwdCodes.containsKey(code));
		pwdCodes.put(code, phone);
		sendSms(phone, code);
		return ok();
	}

	/** The code alone names the account. */
	synchronized JSONObject resetPassword(String pwd, String code) throws JSONException {
		String phone = pwdCodes.get(code);
		if (phone == null) {
			return error(3041, "验证码错误");
		}
		if (!pwd.matches(PASSWORD)) {
			return error(3014, "密码须为6到20位字母、数字或下划线");
		}
		pwdCodes.remove(code);
		byPhone(phone).pwd = pwd;
		return ok();
	}

	synchronized JSONObject userInfo(String uids, String token) throws JSONException {
		JSONObject res = new JSONObject();
		if (byToken(token) == null) {
			return res.put("code", 3001).put("error", "登录已失效，请重新登录").put("users", new JSONObject());
		}
		JSONObject found = new JSONObject();
		for (String uid : uids.split(",")) {
			User u = users.get(uid.trim());
			if (u != null) {
				found.put(u.uid, new JSONObject().put("uid", u.uid).put("igid", u.igid).put("nick", u.nick()));
			}
		}
		return res.put("users", found);
	}

	synchronized JSONObject checkMember(String igid) throws JSONException {
		User u = byIgid(igid);
		return new JSONObject().put("state", u != null && u.joined ? 200 : 404);
	}

	synchronized JSONObject addMember(String igid) throws JSONException {
		User u = byIgid(igid);
		if (u == null) {
			return new JSONObject().put("state", "404");
		}
		if (u.joined) {
			return new JSONObject().put("state", "400");
		}
		u.joined = true;
		return new JSONObject().put("state", "200");
	}

	synchronized JSONObject profile(String uid, String token) throws JSONException {
		User u = authorized(uid, token);
		if (u == null) {
			return new JSONObject().put("code", "3001").put("error", "登录已失效，请重新登录");
		}
		JSONObject res = new JSONObject().put("code", "200").put("uid", u.uid);
		for (Map.Entry<String, String> e : u.profile.entrySet()) {
			res.put(e.getKey(), e.getValue());
		}
		int received = 0;
		for (Msg m : msgs) {
			if (m.receiver.equals(uid)) {
				received++;
			}
		}
		boolean isOwner = u.uid.equals(owner);
		res.put("companyname", u.nick()).put("phonenum", u.phone).put("isbanned", 0).put("base_verify", 1)
				.put("profile_image_url", avatarSmall(u))
				.put("domain_url", isOwner ? u.profile.get("netaddress") : "")
				.put("sale_count", isOwner ? String.valueOf(seed.getJSONArray("products").length()) : "0")
				.put("buy_count", "0").put("salebuy_count", "0").put("favorite_count", "0")
				.put("followings_count", "0").put("fans_count", "0").put("my_fan", "0").put("my_follow", "0")
				.put("msg_count", String.valueOf(received));
		return res;
	}

	synchronized JSONObject editProfile(String uid, String token, String key, String value) throws JSONException {
		User u = authorized(uid, token);
		if (u == null) {
			return error(3001, "登录已失效，请重新登录");
		}
		if ("nick".equals(key)) {
			JSONObject bad = nickError(value);
			if (bad != null) {
				return bad;
			}
			User other = byNick(value);
			if (other != null && other != u) {
				return error(3031, "该企业名称已被注册");
			}
		} else if ("cman".equals(key)) {
			if (gbkLength(value) > 20) {
				return error(3022, "联系人不能超过10个汉字或20个字符");
			}
		} else if ("cpnum".equals(key)) {
			if (!value.isEmpty() && !value.matches(TEL_OR_MOBILE)) {
				return error(3023, "请输入正确的电话号码");
			}
		} else if ("fax".equals(key)) {
			if (!value.isEmpty() && !value.matches(TEL_OR_MOBILE)) {
				return error(3024, "请输入正确的传真号码");
			}
		} else if ("introduction".equals(key)) {
			int len = gbkLength(value);
			if (len > 1 && len < 10) {
				return error(3020, "公司简介过短");
			}
			if (len > 400) {
				return error(3020, "公司简介不能超过200个汉字");
			}
		} else if ("photo".equals(key)) {
			return error(400, "没有收到图片");
		} else {
			return error(400, "不支持修改该项资料");
		}
		u.profile.put(key, value);
		return ok();
	}

	synchronized JSONObject uploadAvatar(String uid, String token, byte[] data, String type) throws JSONException {
		User u = authorized(uid, token);
		if (u == null) {
			return error(3001, "登录已失效，请重新登录");
		}
		if (data == null || data.length == 0) {
			return error(400, "没有收到图片");
		}
		u.avatar = new Blob(data, type == null || type.isEmpty() ? "image/jpeg" : type);
		u.avatarVersion++;
		return new JSONObject().put("code", 200).put("data", avatarLinks(u));
	}

	/** avatar/<uid>_s.jpg or avatar/<uid>_t.jpg: the uploaded bytes, or null. */
	synchronized Blob avatar(String file) {
		Matcher m = Pattern.compile("(\\d+)_[st]\\.jpg").matcher(file);
		if (!m.matches()) {
			return null;
		}
		User u = users.get(m.group(1));
		return u == null ? null : u.avatar;
	}

	// ---- inquiries -----------------------------------------------------------------------------

	synchronized JSONObject sendInquiry(String uid, String touid, String mid, String content, String companyName,
			String logoPath) throws JSONException {
		User from = users.get(uid);
		User to = users.get(touid);
		if (from == null || to == null || from == to) {
			return new JSONObject().put("code", "404").put("error", "用户不存在");
		}
		if (!owner.equals(uid) && !owner.equals(touid)) {
			return new JSONObject().put("code", "400").put("error", "询价只能发给企业");
		}
		if (content.trim().isEmpty() || mid.isEmpty()) {
			return new JSONObject().put("code", "400").put("error", "内容不能为空");
		}
		Msg m = new Msg();
		m.id = nextMsgId++;
		m.time = lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		m.sender = uid;
		m.receiver = touid;
		m.mid = mid;
		m.content = content;
		m.companyName = companyName.isEmpty() ? from.nick() : companyName;
		m.logoPath = logoPath.isEmpty() ? photo(from, "") : logoPath;
		msgs.add(m);
		return new JSONObject().put("code", "200").put("data", comment(m));
	}

	/**
	 * The account's conversations (one per other party and product), newest first, each with its
	 * newest message. A row's sender is the asking account and its receiver the other party, whoever
	 * wrote that message: the app opens the conversation with the receiver selected.
	 */
	synchronized JSONObject conversations(String uid, int page) throws JSONException {
		Map<String, Msg> newest = new LinkedHashMap<String, Msg>();
		for (Msg m : newestFirst()) {
			String key = m.other(uid) + "|" + m.mid;
			if (m.involves(uid) && !newest.containsKey(key)) {
				newest.put(key, m);
			}
		}
		JSONArray list = new JSONArray();
		for (Msg m : page(new ArrayList<Msg>(newest.values()), page, PAGE_SIZE)) {
			User other = users.get(m.other(uid));
			JSONObject p = find(seed.getJSONArray("products"), "infoid", m.mid);
			list.put(new JSONObject().put("messageid", String.valueOf(m.id)).put("sender", uid)
					.put("receiver", other.uid).put("title", p == null ? "" : p.getString("title"))
					.put("content", m.content).put("time", m.time).put("nick", other.nick())
					.put("companyName", other.nick()).put("logoPath", photo(other, m.mid))
					.put("formatMsgId", m.mid));
		}
		return new JSONObject().put("code", 200).put("lmsgtotal", String.valueOf(newest.size())).put("lmsglist", list);
	}

	/** Messages on product mid the account can see: every one for the owner, its own for a buyer. */
	synchronized JSONObject inquiryCount(String uid, String mid) throws JSONException {
		int total = 0;
		for (Msg m : msgs) {
			if (m.mid.equals(mid) && m.involves(uid)) {
				total++;
			}
		}
		return new JSONObject().put("total", total);
	}

	/** Who talked with uid (the owner) about mid, most recent first, with their message counts. */
	synchronized JSONObject contacts(String uid, String mid) throws JSONException {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (Msg m : newestFirst()) {
			if (m.mid.equals(mid) && m.involves(uid)) {
				String other = m.other(uid);
				counts.put(other, counts.containsKey(other) ? counts.get(other) + 1 : 1);
			}
		}
		JSONArray list = new JSONArray();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			User u = users.get(e.getKey());
			list.put(new JSONObject().put("count", e.getValue()).put("companyname", u.nick()).put("nick", u.nick())
					.put("photo", photo(u, mid)).put("uid", u.uid));
		}
		return new JSONObject().put("code", "200").put("userlist", list);
	}

	/** The conversation of uid and touid on mid, newest first. */
	synchronized JSONObject conversation(String uid, String touid, String mid, int page, int size)
			throws JSONException {
		List<Msg> hits = new ArrayList<Msg>();
		for (Msg m : newestFirst()) {
			if (m.mid.equals(mid) && m.involves(uid) && m.involves(touid) && !uid.equals(touid)) {
				hits.add(m);
			}
		}
		JSONArray list = new JSONArray();
		for (Msg m : page(hits, page, size)) {
			list.put(comment(m));
		}
		return new JSONObject().put("code", "200").put("total", hits.size()).put("lmsglist", list);
	}

	synchronized JSONObject deleteInquiry(String uid, String mid, String msgid) throws JSONException {
		boolean done = false;
		for (int i = 0; i < msgs.size(); i++) {
			Msg m = msgs.get(i);
			if (String.valueOf(m.id).equals(msgid) && m.involves(uid) && (mid.isEmpty() || mid.equals(m.mid))) {
				msgs.remove(i);
				done = true;
				break;
			}
		}
		return new JSONObject().put("code", 200).put("data", done);
	}

	// ---- helpers -------------------------------------------------------------------------------

	private JSONObject comment(Msg m) throws JSONException {
		return new JSONObject().put("messageid", String.valueOf(m.id)).put("sender", m.sender)
				.put("receiver", m.receiver).put("content", m.content).put("time", m.time)
				.put("companyName", m.companyName).put("logoPath", m.logoPath).put("formatMsgId", m.mid)
				.put("messageType", owner.equals(m.sender) ? 0 : 1);
	}

	/** The account's avatar, else the logo it last sent on mid, else the company logo for the owner. */
	private String photo(User u, String mid) throws JSONException {
		if (u.avatar != null) {
			return avatarSmall(u);
		}
		for (Msg m : newestFirst()) {
			if (m.sender.equals(u.uid) && m.mid.equals(mid) && !m.logoPath.isEmpty()) {
				return m.logoPath;
			}
		}
		return u.uid.equals(owner) ? link(seed.getJSONObject("company").getString("logo")) : "";
	}

	/** The small avatar link, or "" before any upload. */
	private String avatarSmall(User u) {
		return u.avatar == null ? "" : base + "avatar/" + u.uid + "_s.jpg?v=" + u.avatarVersion;
	}

	/** ["small","tiny"] as text (slashes left plain), or "[]" before any upload. */
	private String avatarLinks(User u) {
		if (u.avatar == null) {
			return "[]";
		}
		return "[\"" + avatarSmall(u) + "\",\"" + base + "avatar/" + u.uid + "_t.jpg?v=" + u.avatarVersion + "\"]";
	}

	private List<Msg> newestFirst() {
		List<Msg> list = new ArrayList<Msg>(msgs);
		Collections.reverse(list);
		return list;
	}

	private void sendSms(String phone, String code) {
		sms.put(phone, code);
		System.out.println("[sms] " + phone + " <- " + code);
	}

	private JSONObject nickError(String nick) throws JSONException {
		if (nick.isEmpty() || ILLEGAL.matcher(nick).find()) {
			return error(3013, "企业名称不能为空，也不能含有特殊字符");
		}
		int len = gbkLength(nick);
		if (len < 4 || len > 28) {
			return error(3013, "企业名称须为2到14个汉字或4到28个字符");
		}
		return null;
	}

	private User authorized(String uid, String token) {
		User u = users.get(uid);
		return u != null && u.token.equals(token) ? u : null;
	}

	private User byPhone(String phone) {
		return first(u -> u.phone.equals(phone));
	}

	private User byNick(String nick) {
		return first(u -> u.nick().equalsIgnoreCase(nick.trim()));
	}

	private User byToken(String token) {
		return first(u -> u.token.equals(token));
	}

	private User byIgid(String igid) {
		return first(u -> u.igid.equals(igid));
	}

	private User first(Predicate<User> test) {
		for (User u : users.values()) {
			if (test.test(u)) {
				return u;
			}
		}
		return null;
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("code", 200);
	}

	private static JSONObject error(int code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("error", message);
	}

	/** An image name of the data file as a link on this server. */
	private String link(String name) {
		if (name == null || name.isEmpty() || name.startsWith("http")) {
			return name == null ? "" : name;
		}
		return base + "img/" + name + ".png";
	}

	/** HTML of the data file with its {img:name} marks turned into links. */
	private String html(String text) {
		Matcher m = HTML_IMG.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(link(m.group(1))));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private JSONObject copy(JSONObject o, String... imageKeys) throws JSONException {
		JSONObject c = new JSONObject(o.toString());
		for (String k : imageKeys) {
			if (c.has(k)) {
				c.put(k, link(c.getString(k)));
			}
		}
		return c;
	}

	private JSONArray copies(JSONArray a, String... imageKeys) throws JSONException {
		JSONArray res = new JSONArray();
		for (JSONObject o : objects(a)) {
			res.put(copy(o, imageKeys));
		}
		return res;
	}

	private static JSONObject find(JSONArray a, String key, String value) throws JSONException {
		for (JSONObject o : objects(a)) {
			if (o.getString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static List<JSONObject> objects(JSONArray a) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			list.add(a.getJSONObject(i));
		}
		return list;
	}

	private static List<String> strings(JSONArray a) throws JSONException {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) {
			list.add(a.getString(i));
		}
		return list;
	}

	/** Page p (from 1) of the list; a page before 1 is page 1. */
	static <T> List<T> page(List<T> list, int p, int size) {
		int from = (Math.max(p, 1) - 1) * size;
		if (from >= list.size()) {
			return new ArrayList<T>();
		}
		return list.subList(from, Math.min(from + size, list.size()));
	}

	private static boolean holds(String keyword, String... texts) {
		String k = keyword.trim().toLowerCase(Locale.ROOT);
		for (String t : texts) {
			if (t.toLowerCase(Locale.ROOT).contains(k)) {
				return true;
			}
		}
		return false;
	}

	private static String stripTags(String html) {
		return html.replaceAll("<[^>]*>", "");
	}

	private static int gbkLength(String s) {
		try {
			return s.getBytes("GBK").length;
		} catch (UnsupportedEncodingException e) {
			int n = 0;
			for (int i = 0; i < s.length(); i++) {
				n += s.charAt(i) < 0x80 ? 1 : 2;
			}
			return n;
		}
	}
}
