/*
 * Sends a merchant gateway request. run joins the merchant, user, token, optional bank type,
 * timestamp and sign values with device info into one query string, encrypts it with key 0 into
 * req_text, and fetches it through HttpClient. The reply is parsed with the same key 0 and passed,
 * possibly null, to the owner controller's callback together with the stored type.
 */
package com.gardatec.android.oneclickpay.open.request;

import android.content.Context;
import android.os.Bundle;

import com.gardatec.android.http.HttpClient;

import org.json.JSONObject;

/**
 * 商户网关请求任务
 * 
 */
class BargainorQueryTask extends BaseRequestTask {

	/**
	 * 本类的宿主类对象
	 */
	final BargainorPayController owner;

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
	 *            支付控制对象
	 * @param params
	 *            参数类
	 * @param context
	 *            上下文
	 * @param type
	 *            操作类型
	 */
	BargainorQueryTask(BargainorPayController controller, JSONObject params,
			Context context, int type) {

		super();
		this.owner = controller;
		this.params = params;
		this.context = context;
		this.type = type;
	}

	/**
	 * 任务逻辑
	 */
	@Override
	public void run() {
		// A null params object ends the task silently; no request is made and no callback fires.
		if (params == null)
			return;

		// 封装参数
		StringBuilder sb = new StringBuilder();
		sb.append("bargainor_id").append("=")
				.append(params.optString("bargainor_id"))
				.append("&");

		sb.append("user_id").append("=")
				.append(params.optString("user_id"))
				.append("&");

		sb.append("token_id").append("=")
				.append(params.optString("token_id"))
				.append("&");
		// optString gives an empty string for a missing key, so bank_type is left out entirely
		// when absent. The other fields are always sent, e.g. 'user_id=&' when no user id is
		// given.
		if (params.optString("bank_type").length() > 0) {
			sb.append("bank_type").append("=")
					.append(params.optString("bank_type"))
					.append("&");
		}
		sb.append("timestamp").append("=")
				.append(params.optString("timestamp"))
				.append("&");
		// sign keeps its trailing '&' because the device info follows directly after it.
		sb.append("sign").append("=")
				.append(params.optString("sign"))
				.append("&");

		sb.append(PayNetUtil.buildDeviceInfo(context));
		PayLog.debug(BargainorPayController.TAG, "params : ", sb.toString());

		// 对参数进行加密
		String url = "https://203.0.113.10/cgi-bin/clientv1.0/freepay_gate.cgi?ver=2.0&chv=3&req_text="
				+ PayNetUtil.encrypt(0, sb.toString());

		PayLog.debug(BargainorPayController.TAG, "url = ", url);

		httpClient = new HttpClient(PayNetUtil.isWifiConnected(context));
		Bundle bundle = httpClient.execute(url);
		JSONObject json = PayNetUtil.parseResponse(context, bundle, 0);

		// 结果回调
		if (owner.callback != null) {
			// json is null when the reply could not be parsed, so the callback must handle null as
			// well as error JSONs.
			owner.callback.onResult(BargainorPayController.class.getName(), type, json);
		}
	}

}
