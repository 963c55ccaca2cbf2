/*
 * Runs one bank card list query: run builds a fixed query string with the token and device info,
 * sends it unencrypted through HttpClient, parses the reply without decryption, and hands the JSON
 * to the owning controller's callback with the stored type.
 */
package com.gardatec.android.oneclickpay.open.request;

import android.content.Context;
import android.os.Bundle;

import com.gardatec.android.http.HttpClient;

import org.json.JSONObject;

/**
 * 查询银行卡列表
 * 
 */
class BankQueryTask extends BaseRequestTask {

	/**
	 * 本类的拥有者
	 */
	final BankQueryController owner;

	/**
	 * 参数类
	 */
	private final JSONObject params;

	/**
	 * 上下文
	 */
	private final Context context;

	/**
	 * 操作类型
	 */
	private final int type;

	/**
	 * 构造器
	 * 
	 * @param controller
	 *            控制器
	 * @param params
	 *            参数
	 * @param context
	 *            上下文
	 * @param type
	 *            操作类型
	 */
	BankQueryTask(BankQueryController controller,
			JSONObject params, Context context, int type) {
		super();
		this.owner = controller;
		this.params = params;
		this.context = context;
		this.type = type;
	}

	/**
	 * 任务的具体逻辑
	 */
	@Override
	public void run() {
		// Null params end the task before any request, so the callback is never called and the
		// caller gets no result at all.
		if (params == null)
			return;

		// 封装参数
		StringBuilder sb = new StringBuilder();
		sb.append("query_type=PAY&pay_type=FASTPAY&card_type=ALL&unbind_flag=1&");

		// TOKEN
		sb.append("token_id").append("=")
				.append(params.optString("token_id"))
				.append("&");

		// Device info ends without '&', and the query string is appended as the last part of the
		// URL.
		sb.append(PayNetUtil.buildDeviceInfo(context));
		PayLog.debug(BankQueryController.TAG, "params : ", sb.toString());

		String url = "https://203.0.113.10/cgi-bin/clientv1.0/wal_bank_query.cgi?ver=2.0&chv=3&"
				+ sb.toString();

		PayLog.debug(BankQueryController.TAG, "url = ", url);

		httpClient = new HttpClient(PayNetUtil.isWifiConnected(context));
		Bundle bundle = httpClient.execute(url);
		// Key -1 makes decrypt return the body unchanged, matching the unencrypted request; the
		// result may still be null.
		JSONObject json = PayNetUtil.parseResponse(context, bundle, -1);

		// 结果回调
		if (owner.callback != null) {
			owner.callback.onResult(BankQueryController.class.getName(), type, json);
		}
	}

}
