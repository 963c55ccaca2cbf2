/*
 * Stand-in for the payment SDK's server (the bank-card gateway the SDK names at 203.0.113.x, a
 * billing service that is not rebuilt), part of the API server replacement: ApiServer serves it
 * under /cgi-bin/clientv1.0/ and the bank icons under /images/client/android/.
 * The bank query lists a few banks, in plain JSON as the SDK reads it; the gate, request, verify
 * and manage calls all answer unpaid (retcode 66210007, "未支付") in the SDK's cipher (jni.Encrypt).
 */
package cn.xs8.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.gardatec.android.jni.Encrypt;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

class PayGateway {

	/** code, name, type, image_id, needcvv, needthru, icon colour */
	private static final String[][] BANKS = {
			{ "ICBC_DEBIT", "工商银行-储蓄卡", "FASTPAY_DEBIT_UNBIND", "b20001", "0", "0", "c62828" },
			{ "CCB_DEBIT", "建设银行-储蓄卡", "FASTPAY_DEBIT_UNBIND", "b20002", "0", "0", "1565c0" },
			{ "CMB_CREDIT", "招商银行-信用卡", "FASTPAY_CREDIT_UNBIND", "b20003", "1", "1", "ad1457" } };

	private static final String UNPAID = "{\"retcode\":\"66210007\",\"retmsg\":\"未支付\"}";

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] body = null;
		if (path.startsWith("/images/")) {
			for (String[] bank : BANKS) {
				if (name.equals(bank[3] + ".png")) {
					// A bank icon here is a plain 48×48 square in the listed colour rather than
					// the bank's artwork that the real gateway serves, and an image_id not in
					// BANKS gets a 404.
					body = ApiServer.png(bank[6], 48, 48);
				}
			}
		} else if (name.equals("wal_bank_query.cgi")) {
			body = bankList().getBytes(StandardCharsets.UTF_8);
		} else if (name.matches("freepay_(gate|request|verify|manage)\\.cgi")) {
			// key 0: the SDK reads a reply with the order's key first, then with 0
			body = new Encrypt().a(0, UNPAID).getBytes(StandardCharsets.UTF_8);
		}
		if (body == null) {
			ApiServer.send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			ApiServer.send(exchange, 200, path.startsWith("/images/") ? "image/png" : "text/plain; charset=utf-8", body);
		}
	}

	private static String bankList() {
		JsonArray list = new JsonArray();
		for (String[] bank : BANKS) {
			JsonObject b = new JsonObject();
			b.addProperty("code", bank[0]);
			b.addProperty("name", bank[1]);
			b.addProperty("type", bank[2]);
			b.addProperty("image_id", bank[3]);
			b.addProperty("needcvv", bank[4]);
			b.addProperty("needthru", bank[5]);
			b.addProperty("disabled", "0");
			list.add(b);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("retcode", "0");
		reply.addProperty("retmsg", "");
		reply.add("banklist", list);
		return reply.toString();
	}
}
