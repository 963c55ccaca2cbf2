/*
 * Stand-in for the app server's API methods (part of the API server replacement, see ApiServer).
 * It keeps users, favourites, comments, feedback, rewards, check-ins, bound mobiles and avatars for
 * the run, and answers each method the app calls from that data and from the Library's books.
 * Billing is a stand-in that answers unpaid: nobody has coins or VIP unless a test's own call on
 * ApiServer gives them, so rewards, VIP chapters (VIP readers pay coins for each), point purchases
 * and pre-orders are refused.
 */
package cn.xs8.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class Api {

	/** The signing secret shared with the app: AppConfig.getClientKey(). */
	static final String CLIENT_KEY = "xs8-local-client-key";
	/** The server's own secret: sskey = md5(SECRET + ssid), so sessions outlive a restart. */
	private static final String SECRET = "xs8-local-server-secret";
	/** The bookcase user.favorite.add fills: AppConfig.getBookShelfNetworkIndex(). */
	static final String NETWORK_SHELF = "7";
	private static final String BARGAINOR_ID = "1900000001";
	/** What a VIP reader pays for one VIP chapter. */
	private static final int VIP_CHAPTER_COIN = 10;
	private static final Set<String> UNSIGNED = Set.of("session.get", "book.info", "book.chapter.list",
			"book.chapter.get", "book.checkupdate", "sys.version", "sys.pop");

	static class ApiError extends Exception {
		final int code;

		ApiError(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static class User {
		int uid;
		String username;
		String password;
		String mobile = "";
		int coin;
		int vipLevel;
		byte[] avatar;
		/** bookcase -> bids, in the order they were added */
		final Map<String, List<String>> shelves = new TreeMap<String, List<String>>();
		/** recharges as {time, coins}: only a test's own call makes one */
		final List<long[]> recharges = new ArrayList<long[]>();
	}

	static class Record {
		int uid;
		String username;
		String bid;
		String text;
		String contact;
		int cost;
		long time = System.currentTimeMillis() / 1000;
	}

	static class Punch {
		int count;
		LocalDate last;
	}

	final Library library;
	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<String, Integer> tokens = new HashMap<String, Integer>();
	final List<Record> comments = new ArrayList<Record>();
	final List<Record> rewards = new ArrayList<Record>();
	final List<Record> feedback = new ArrayList<Record>();
	final Map<String, Punch> punches = new HashMap<String, Punch>();
	JsonObject version;
	private final JsonArray pop;
	private final SecureRandom random = new SecureRandom();

	Api(Path root) throws IOException {
		library = new Library(root);
		JsonObject sys = Library.read(root.resolve("stubs/data/sys.json")).getAsJsonObject();
		version = sys.getAsJsonObject("version");
		pop = sys.getAsJsonArray("pop");
	}

	static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String sessionKey(int ssid) {
		return md5(SECRET + ssid);
	}

	/** md5 of the client key, every param but sign (method included) sorted by key as key+value, and sskey. */
	static void checkSign(String method, Map<String, String> params) throws ApiError {
		int ssid;
		try {
			ssid = Integer.parseInt(params.get("ssid"));
		} catch (NumberFormatException e) {
			throw new ApiError(-3002, "会话无效");
		}
		TreeMap<String, String> sorted = new TreeMap<String, String>(params);
		sorted.remove("sign");
		sorted.put("method", method);
		StringBuilder s = new StringBuilder(CLIENT_KEY);
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			s.append(e.getKey()).append(e.getValue());
		}
		if (!md5(s.append(sessionKey(ssid)).toString()).equalsIgnoreCase(String.valueOf(params.get("sign")))) {
			throw new ApiError(-3001, "签名错误");
		}
	}

	/** Runs one API method; base is the server's url as the caller reached it. */
	Object call(String method, Map<String, String> p, String base) throws ApiError, IOException {
		if (!UNSIGNED.contains(method)) {
			checkSign(method, p);
		}
		switch (method) {
		case "session.get":
			int ssid = 1 + random.nextInt(Integer.MAX_VALUE - 1);
			return map("ssid", ssid, "sskey", sessionKey(ssid));
		case "book.info":
			return bookInfo(book(p));
		case "book.chapter.list":
			return library.catalogue(book(p));
		case "book.chapter.get":
			return chapters(p, false);
		case "book.checkupdate":
			return checkUpdate(p.get("bids"));
		case "sys.version":
			return version;
		case "sys.pop":
			return pop(base);
		case "user.signup":
			return signup(p.get("username"), p.get("password"));
		case "user.login":
			return login(p.get("username"), p.get("password"));
		case "user.coin":
			User u = user(p);
			return map("uid", u.uid, "username", u.username, "coin", u.coin, "vip_level", String.valueOf(u.vipLevel));
		case "user.favorite.get":
			return favorites(user(p));
		case "user.favorite.add":
			return addFavorite(user(p), book(p));
		case "user.favorite.del":
		case "user.favorite.batch_del":
			return delFavorites(user(p), p.get("bids"));
		case "user.comment":
			return comment(user(p), book(p), p.get("content"));
		case "user.reward":
			return reward(user(p), book(p), p.get("cost"));
		case "user.feedback":
			return feedback(p);
		case "user.punch":
			return punch(p.get("device_id"));
		case "user.bind_mobile":
			return bindMobile(user(p), p.get("mobile"));
		case "user.get_mobile":
			u = user(p);
			return map("uid", String.valueOf(u.uid), "mobile", u.mobile);
		case "user.change_pass":
			return changePass(user(p), p.get("oldpassword"), p.get("password"));
		case "user.upload_avatar":
			return uploadAvatar(user(p), p.get("avatar"));
		case "book.chapter.get_vip":
		case "book.chapter.get.vip":
			u = users.get(parseInt(p.get("uid")));
			if (u == null || u.vipLevel <= 0) {
				throw new ApiError(-1040, "您当前不是VIP");
			}
			Object vipChapters = chapters(p, true);
			int cost = 0;
			for (String tid : p.get("tids").split(",")) {
				cost += Library.isVip(library.entry(book(p), tid)) ? VIP_CHAPTER_COIN : 0;
			}
			if (u.coin < cost) {
				throw new ApiError(-1021, "小说币不足");
			}
			u.coin -= cost;
			return vipChapters;
		case "book.pointpurchase":
			book(p);
			throw new ApiError(-1021, "积分不足，无法兑换");
		case "sys.alipay_pre_order":
			throw new ApiError(-9001, "支付暂不可用");
		case "sys.tenpay_pre_order":
			return tenpayOrder(user(p), p.get("money"), p.get("bankcode"));
		default:
			throw new ApiError(-1100, "未知的接口：" + method);
		}
	}

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private User user(Map<String, String> p) throws ApiError {
		User u = users.get(parseInt(p.get("uid")));
		if (u == null) {
			throw new ApiError(-1005, "用户不存在");
		}
		return u;
	}

	private Library.BookEntry book(Map<String, String> p) throws ApiError {
		Library.BookEntry book = library.book(p.get("bid"));
		if (book == null) {
			throw new ApiError(-4004, "书籍不存在");
		}
		return book;
	}

	User userByToken(String clientAuth) {
		Integer uid = clientAuth == null ? null : tokens.get(clientAuth);
		return uid == null ? null : users.get(uid);
	}

	User userByName(String username) {
		for (User u : users.values()) {
			if (u.username.equals(username)) {
				return u;
			}
		}
		return null;
	}

	private Object bookInfo(Library.BookEntry b) throws IOException {
		return map("bid", b.bid, "title", b.title, "author", b.author, "intro", b.intro,
				"pubtime", String.valueOf(library.pubtime(b)), "vipbook", library.vipBook(b) ? "1" : "0");
	}

	/** {tid: chapter} for every tid asked for; VIP chapters only when vip. */
	private Object chapters(Map<String, String> p, boolean vip) throws ApiError, IOException {
		Library.BookEntry b = book(p);
		if (empty(p.get("tids"))) {
			throw new ApiError(-1100, "缺少章节");
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (String tid : p.get("tids").split(",")) {
			JsonObject entry = library.entry(b, tid);
			if (entry == null) {
				throw new ApiError(-4004, "章节不存在：" + tid);
			}
			if (Library.isVip(entry) && !vip) {
				throw new ApiError(-1040, "您当前不是VIP");
			}
			out.put(tid, library.chapter(b, tid));
		}
		return out;
	}

	private Object checkUpdate(String bids) throws IOException {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (String bid : bids == null ? new String[0] : bids.split(",")) {
			Library.BookEntry b = library.book(bid.trim());
			if (b != null) {
				out.put(b.bid, map("bid", b.bid, "dateline", String.valueOf(library.pubtime(b))));
			}
		}
		return out;
	}

	private Object pop(String base) {
		List<Object> items = new ArrayList<Object>();
		for (JsonElement e : pop) {
			JsonObject item = e.getAsJsonObject();
			items.add(map("txt", item.get("txt").getAsString(), "img", base + item.get("img").getAsString(),
					"link", base + item.get("link").getAsString(), "show", item.get("show").getAsString()));
		}
		return items;
	}

	private Object signup(String username, String password) throws ApiError {
		if (empty(username)) {
			throw new ApiError(-1002, "用户名不能为空");
		}
		if (empty(password)) {
			throw new ApiError(-1003, "密码不能为空");
		}
		if (userByName(username) != null) {
			throw new ApiError(-1006, "用户名已存在");
		}
		User u = new User();
		u.uid = 10001 + users.size();
		u.username = username;
		u.password = password;
		users.put(u.uid, u);
		return map("uid", u.uid, "username", u.username);
	}

	/** The app sends the password as typed or as its md5, depending on AppConfig.TAG. */
	private static boolean passwordMatches(User u, String password) {
		return u.password.equals(password) || md5(u.password).equalsIgnoreCase(String.valueOf(password));
	}

	private Object login(String username, String password) throws ApiError {
		User u = userByName(username);
		if (u == null) {
			throw new ApiError(-1005, "用户不存在");
		}
		if (!passwordMatches(u, password)) {
			throw new ApiError(-1004, "密码错误");
		}
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		String token = md5(Arrays.toString(bytes));
		tokens.put(token, u.uid);
		return map("uid", u.uid, "username", u.username, "client_auth", token, "coin", u.coin,
				"vip_level", String.valueOf(u.vipLevel));
	}

	private Object favorites(User u) throws IOException {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, List<String>> shelf : u.shelves.entrySet()) {
			List<Object> list = new ArrayList<Object>();
			for (String bid : shelf.getValue()) {
				Library.BookEntry b = library.book(bid);
				list.add(map("bid", b.bid, "tid", library.firstTid(b), "bookcase", shelf.getKey(),
						"dateline", String.valueOf(library.pubtime(b)), "viptext", library.vipBook(b) ? "1" : "0",
						"title", b.title, "author", b.author));
			}
			out.put(shelf.getKey(), list);
		}
		return out;
	}

	private Object addFavorite(User u, Library.BookEntry b) throws ApiError {
		List<String> shelf = u.shelves.computeIfAbsent(NETWORK_SHELF, k -> new ArrayList<String>());
		if (shelf.contains(b.bid)) {
			throw new ApiError(-1031, "该书已在书架中");
		}
		shelf.add(b.bid);
		return map("bid", b.bid, "bookcase", NETWORK_SHELF);
	}

	private Object delFavorites(User u, String bids) throws ApiError {
		if (empty(bids)) {
			throw new ApiError(-1100, "缺少书籍");
		}
		for (List<String> shelf : u.shelves.values()) {
			shelf.removeAll(Arrays.asList(bids.split(",")));
		}
		return map("bids", bids);
	}

	private Object comment(User u, Library.BookEntry b, String content) throws ApiError {
		if (empty(content)) {
			throw new ApiError(-1100, "评论内容不能为空");
		}
		comments.add(record(u, b.bid, content, 0));
		return map("msg", "评论成功");
	}

	private static Record record(User u, String bid, String text, int cost) {
		Record r = new Record();
		r.uid = u == null ? 0 : u.uid;
		r.username = u == null ? "" : u.username;
		r.bid = bid;
		r.text = text;
		r.cost = cost;
		return r;
	}

	private Object reward(User u, Library.BookEntry b, String cost) throws ApiError {
		int coins = parseInt(cost);
		if (coins <= 0) {
			throw new ApiError(-1100, "打赏数额无效");
		}
		if (u.coin < coins) {
			throw new ApiError(-1021, "小说币不足");
		}
		u.coin -= coins;
		rewards.add(record(u, b.bid, "", coins));
		return map("coin", String.valueOf(u.coin));
	}

	/** Keeps the feedback text (content) and the contact as sent. */
	private Object feedback(Map<String, String> p) throws ApiError {
		if (empty(p.get("content")) && empty(p.get("contact"))) {
			throw new ApiError(-1100, "反馈内容不能为空");
		}
		Record r = record(users.get(parseInt(p.get("uid"))), null, p.get("content"), 0);
		r.contact = p.get("contact");
		feedback.add(r);
		return map("msg", "感谢您的反馈");
	}

	private Object punch(String deviceId) throws ApiError {
		if (empty(deviceId)) {
			throw new ApiError(-1100, "缺少设备号");
		}
		Punch punch = punches.computeIfAbsent(deviceId, k -> new Punch());
		if (LocalDate.now().equals(punch.last)) {
			throw new ApiError(-7071, "很抱歉，今天已签到，明天再来吧");
		}
		punch.count++;
		punch.last = LocalDate.now();
		return map("point", punch.count);
	}

	private Object bindMobile(User u, String mobile) throws ApiError {
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			throw new ApiError(-1100, "手机号码格式不正确");
		}
		u.mobile = mobile;
		return map("uid", String.valueOf(u.uid), "mobile", mobile);
	}

	private Object changePass(User u, String oldPassword, String password) throws ApiError {
		if (!passwordMatches(u, oldPassword)) {
			throw new ApiError(-1004, "原密码错误");
		}
		if (empty(password)) {
			throw new ApiError(-1003, "密码不能为空");
		}
		u.password = password;
		return map("uid", u.uid);
	}

	private Object uploadAvatar(User u, String avatar) throws ApiError {
		byte[] image;
		try {
			image = Base64.getMimeDecoder().decode(avatar == null ? "" : avatar);
		} catch (IllegalArgumentException e) {
			image = new byte[0];
		}
		if (image.length == 0) {
			throw new ApiError(-1100, "头像数据无效");
		}
		u.avatar = image;
		return map("uid", u.uid);
	}

	/** An order the payment SDK can open; it stays unpaid, as the payment gateway stand-in answers. */
	private Object tenpayOrder(User u, String money, String bankcode) throws ApiError {
		if (parseInt(money) <= 0) {
			throw new ApiError(-1100, "金额无效");
		}
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		String token = md5(Arrays.toString(bytes));
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		String bankType = bankcode == null ? "" : bankcode;
		String sign = md5("bank_type=" + bankType + "&bargainor_id=" + BARGAINOR_ID + "&money=" + money
				+ "&timestamp=" + timestamp + "&token_id=" + token + "&user_id=" + u.uid + SECRET);
		return map("token_id", token, "bank_type", bankType, "bargainor_id", BARGAINOR_ID,
				"user_id", String.valueOf(u.uid), "timestamp", timestamp, "sign", sign, "money", money);
	}
}
