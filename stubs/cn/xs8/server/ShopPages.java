/*
 * Stand-in for the app server's book-shop web pages (part of the API server replacement, see
 * ApiServer): plain HTML made from the same data as the API. The links call the bridges the shop
 * screen registers (window.book.read/addfav/download/mulu/pointpurchase,
 * window.user.reward/comment/login); the user is the one whose client_auth the url carries (the
 * last one, as the app may append a second). Recharge is a billing stand-in: it is unavailable.
 */
package cn.xs8.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ShopPages {

	private final Api api;

	ShopPages(Api api) {
		this.api = api;
	}

	/** The last value of name in the query, up to the next '&', '?' or '#'. */
	static String last(String query, String name) {
		String value = "";
		Matcher m = Pattern.compile("(?:^|[&?])" + name + "=([^&?#]*)").matcher(query == null ? "" : query);
		while (m.find()) {
			value = m.group(1);
		}
		return URLDecoder.decode(value, StandardCharsets.UTF_8);
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	private static String date(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
	}

	/** A link calling one of the shop screen's bridges, e.g. bridge("book.read(643818,10001)", "阅读"). */
	private static String bridge(String call, String label) {
		return "<a href=\"javascript:window." + esc(call) + "\">" + esc(label) + "</a> ";
	}

	private static String quoted(String s) {
		return "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
	}

	/** The html of shop/<path>, or null when there is no such page. */
	String page(String path, String query) throws IOException {
		String auth = last(query, "client_auth");
		Api.User user = api.userByToken(auth);
		StringBuilder out = new StringBuilder("<p>");
		out.append(link(auth, "index", "书城首页")).append(link(auth, "search", "搜索"));
		if (user == null) {
			out.append(bridge("user.login()", "登录"));
		} else {
			out.append(link(auth, "consumption", "消费记录")).append(link(auth, "recharge", "充值记录"))
					.append("您好，").append(esc(user.username));
		}
		out.append("</p>");
		String title;
		String[] parts = path.split("/");
		Library.BookEntry book = parts.length == 2 ? api.library.book(parts[1]) : null;
		if (path.equals("index")) {
			title = "书城";
			for (Library.BookEntry b : api.library.books.values()) {
				bookItem(out, auth, b);
			}
		} else if (path.equals("search")) {
			title = "搜索";
			search(out, auth, last(query, "q"));
		} else if (path.equals("punch")) {
			title = "签到";
			punch(out, last(query, "device_id"));
		} else if (path.equals("consumption")) {
			title = "消费记录";
			consumption(out, user);
		} else if (path.equals("recharge")) {
			title = "充值记录";
			recharge(out, auth, user);
		} else if (path.equals("pay")) {
			title = "充值";
			out.append("<p>充值暂不可用。</p>");
		} else if (book != null && parts[0].equals("book")) {
			title = book.title;
			bookPage(out, auth, book);
		} else if (book != null && parts[0].equals("comment")) {
			title = "书评 - " + book.title;
			commentPage(out, book);
		} else {
			return null;
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h2>"
				+ esc(title) + "</h2>" + out + "</body></html>";
	}

	private static String link(String auth, String page, String label) {
		return "<a href=\"/shop/" + page + "?client_auth=" + esc(auth) + "\">" + esc(label) + "</a> ";
	}

	private void bookItem(StringBuilder out, String auth, Library.BookEntry b) throws IOException {
		out.append("<div><img src=\"/cover/").append(b.bid).append(".png\" width=\"60\" height=\"80\" alt=\"\">")
				.append(link(auth, "book/" + b.bid, b.title)).append(esc(b.author))
				.append(api.library.vipBook(b) ? " [VIP]" : "").append("<br>").append(esc(b.intro)).append("<br>")
				.append(bridge("book.read(" + b.bid + ",2147483647)", "阅读"))
				.append(bridge("book.mulu(" + b.bid + ")", "目录"))
				.append(bridge("book.addfav(" + b.bid + ")", "加入书架"))
				.append(bridge("book.download(" + b.bid + ")", "下载")).append("</div>");
	}

	private void bookPage(StringBuilder out, String auth, Library.BookEntry b) throws IOException {
		bookItem(out, auth, b);
		out.append("<p>更新：").append(date(api.library.pubtime(b))).append("</p><p>")
				.append(bridge("user.reward(" + b.bid + "," + quoted(b.title) + ")", "打赏"))
				.append(bridge("user.comment(" + b.bid + "," + quoted(b.title) + ")", "写书评"))
				.append(link(auth, "comment/" + b.bid, "查看书评"));
		if (api.library.vipBook(b)) {
			out.append(bridge("book.pointpurchase(" + b.bid + ")", "积分兑换VIP章节"));
		}
		out.append("</p><ol>");
		for (JsonElement e : api.library.catalogue(b)) {
			JsonObject entry = e.getAsJsonObject();
			out.append("<li>").append(bridge("book.read(" + b.bid + "," + entry.get("tid").getAsString() + ")",
					entry.get("title").getAsString() + (Library.isVip(entry) ? " [VIP]" : ""))).append("</li>");
		}
		out.append("</ol>");
	}

	private void commentPage(StringBuilder out, Library.BookEntry b) {
		out.append("<p>").append(bridge("user.comment(" + b.bid + "," + quoted(b.title) + ")", "写书评"))
				.append(bridge("user.reward(" + b.bid + "," + quoted(b.title) + ")", "打赏")).append("</p><h3>书评</h3>");
		int count = 0;
		for (Api.Record r : api.comments) {
			if (r.bid.equals(b.bid)) {
				out.append("<p>").append(esc(r.username)).append(" ").append(date(r.time)).append("<br>")
						.append(esc(r.text)).append("</p>");
				count++;
			}
		}
		out.append(count == 0 ? "<p>暂无书评</p>" : "").append("<h3>打赏</h3>");
		count = 0;
		for (Api.Record r : api.rewards) {
			if (r.bid.equals(b.bid)) {
				out.append("<p>").append(esc(r.username)).append(" 打赏 ").append(r.cost).append(" 小说币</p>");
				count++;
			}
		}
		out.append(count == 0 ? "<p>暂无打赏</p>" : "");
	}

	private void search(StringBuilder out, String auth, String q) throws IOException {
		out.append("<form action=\"/shop/search\" method=\"get\"><input type=\"hidden\" name=\"client_auth\" value=\"")
				.append(esc(auth)).append("\"><input name=\"q\" value=\"").append(esc(q))
				.append("\"><input type=\"submit\" value=\"搜索\"></form>");
		if (q.isEmpty()) {
			return;
		}
		int count = 0;
		for (Library.BookEntry b : api.library.books.values()) {
			if (b.title.contains(q) || b.author.contains(q)) {
				bookItem(out, auth, b);
				count++;
			}
		}
		if (count == 0) {
			out.append("<p>没有找到与“").append(esc(q)).append("”相关的书籍</p>");
		}
	}

	private void punch(StringBuilder out, String deviceId) throws IOException {
		Api.Punch punch = api.punches.get(deviceId);
		if (punch == null) {
			out.append("<p>还没有签到记录</p>");
		} else {
			out.append("<p>已签到").append(punch.count).append("天，积分").append(punch.count).append("，最近一次签到：")
					.append(punch.last).append("</p>");
		}
		out.append("<h3>积分兑换</h3>");
		for (Library.BookEntry b : api.library.books.values()) {
			if (api.library.vipBook(b)) {
				out.append("<p>").append(esc(b.title)).append(" ")
						.append(bridge("book.pointpurchase(" + b.bid + ")", "兑换VIP章节")).append("</p>");
			}
		}
	}

	private void consumption(StringBuilder out, Api.User user) {
		if (user == null) {
			out.append("<p>请先").append(bridge("user.login()", "登录")).append("</p>");
			return;
		}
		out.append("<p>小说币余额：").append(user.coin).append("</p>");
		int count = 0;
		for (Api.Record r : api.rewards) {
			if (r.uid == user.uid) {
				out.append("<p>").append(date(r.time)).append(" 打赏《").append(esc(api.library.book(r.bid).title))
						.append("》 ").append(r.cost).append(" 小说币</p>");
				count++;
			}
		}
		out.append(count == 0 ? "<p>暂无消费记录</p>" : "");
	}

	private void recharge(StringBuilder out, String auth, Api.User user) {
		if (user == null) {
			out.append("<p>请先").append(bridge("user.login()", "登录")).append("</p>");
			return;
		}
		for (long[] r : user.recharges) {
			out.append("<p>").append(date(r[0])).append(" 充值 ").append(r[1]).append(" 小说币</p>");
		}
		out.append(user.recharges.isEmpty() ? "<p>暂无充值记录</p>" : "").append(link(auth, "pay", "充值"));
	}
}
