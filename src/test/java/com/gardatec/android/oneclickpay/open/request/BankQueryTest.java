/*
 * Serves the bank-query CGI path from the test server, records the raw query string and answers
 * with retcode 0 and an empty bank list. BankQueryController sends the request, and its callback
 * stores the parsed reply, which the test waits for. The test then checks the reply's retcode, an
 * empty h_location parameter and a bar-delimited Build.MODEL inside h_exten.
 */
package com.gardatec.android.oneclickpay.open.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Build;

import cn.xs8.app.AppTestSupport;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;

/** The payment SDK's bank query, as its card form sends it to the gateway. */
public class BankQueryTest extends AppTestSupport {

	@Test
	public void theDeviceInfoGoesOutUnderHExtenAndTheLocationStaysEmpty() throws Exception {
		// One-element arrays let the lambdas store values that the test reads afterwards.
		final String[] sent = new String[1];
		server.addContext("/cgi-bin/clientv1.0/wal_bank_query.cgi", exchange -> {
			sent[0] = exchange.getRequestURI().getRawQuery();
			byte[] body = "{\"retcode\":\"0\",\"retmsg\":\"\",\"banklist\":[]}".getBytes(StandardCharsets.UTF_8);
			// The length sent is the byte length of the UTF-8 body, not its character count.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		final JSONObject[] reply = new JSONObject[1];
		BankQueryController query = new BankQueryController();
		query.setCallback((source, requestId, result) -> reply[0] = result);
		query.request(app, 1, new JSONObject().put("token_id", "t1"));
		waitUntil(() -> reply[0] != null);

		assertEquals("0", reply[0].getString("retcode"));
		// The raw query is placed after a base URL so that Uri parses it and decodes its
		// parameters.
		Uri uri = Uri.parse("http://gateway/?" + sent[0]);
		assertEquals("", uri.getQueryParameter("h_location"));
		// The bars on both sides require the model to appear as a whole field.
		assertTrue(uri.getQueryParameter("h_exten").contains("|" + Build.MODEL + "|"));
	}
}
