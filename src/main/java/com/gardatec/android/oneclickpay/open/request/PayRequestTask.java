/*
 * Sends a payment request in one of two forms chosen by opType: 0 carries full card and identity
 * details, and 1 carries a bound card's serial with device fields. The query string plus device
 * info is encrypted with the integer trans_seq from params and sent to the request endpoint, with
 * the session skey appended outside the encrypted part. The reply is decoded with the same key,
 * and the JSON, null on failure, reaches the owner's callback together with opType.
 */
package com.gardatec.android.oneclickpay.open.request;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.gardatec.android.http.HttpClient;

import org.json.JSONObject;

/**
 * 支付请求
 * 
 */
class PayRequestTask extends BaseRequestTask {

    /**
     * 本类的拥有者
     */
    final PayController owner;

    /**
     * 参数
     */
    private final JSONObject params;

    /**
     * 上下文
     */
    private final Context context;

    /**
     * 操作类型
     */
    private final int opType;

    /**
     * 构造器
     * 
     * @param controller
     *            控制器
     * @param params
     *            参数
     * @param opType
     *            操作类型
     * @param context
     *            上下文
     */
    PayRequestTask(PayController controller, JSONObject params, int opType,
            Context context) {
        super();
        this.owner = controller;
        this.params = params;
        this.opType = opType;
        this.context = context;
    }

    /**
     * 任务的执行逻辑
     */
    @Override
    public void run() {

        // Null params end the task with no request and no callback.
        if (params == null)
            return;

        StringBuilder sb = null;

        // 加解密key
        int key = params.optInt("trans_seq");

        // 会话key
        String skey = params.optString("skey");

        // Values come from optString, so missing keys become empty strings; a missing trans_seq
        // becomes key 0 through optInt and then keys both encryption and decoding.
        String token_id = params.optString("token_id");
        String bank_type = params.optString("bank_type");

        // Only opType 0 and 1 build a query string; each case leaves it without a trailing '&'.
        switch (opType) {
            case 0: {
                String bank_card_id = params
                        .optString("bank_card_id");
                String true_name = params.optString("true_name");
                String identify_card = params
                        .optString("identify_card");
                String validThru = params.optString("valid_thru");
                String cvv2 = params.optString("cvv2");
                String mobile = params.optString("mobile");

                // 封装参数
                sb = new StringBuilder();
                sb.append("token_id").append("=").append(token_id)
                        .append("&");
                sb.append("bank_type").append("=")
                        .append(bank_type).append("&");
                sb.append("bank_card_id").append("=")
                        .append(bank_card_id).append("&");
                // Only the name is URI-encoded, since it may hold non-ASCII text or separator
                // characters; the other values are appended raw.
                sb.append("true_name").append("=")
                        .append(Uri.encode(true_name)).append("&");
                sb.append("identify_card").append("=")
                        .append(identify_card).append("&");

                // valid_thru and cvv2 are sent only when non-empty and keep their own trailing
                // '&', so mobile, which is always sent, ends the string.
                if (validThru.length() > 0) {
                    sb.append("valid_thru").append("=")
                            .append(validThru).append("&");
                }
                if (cvv2.length() > 0) {
                    sb.append("cvv2").append("=").append(cvv2)
                            .append("&");
                }

                sb.append("mobile").append("=").append(mobile);

                break;
            }

            case 1: {

                String bind_serial = params.optString("bind_serial");
                String timestamp = params.optString("timestamp");
                String device_sign = params
                        .optString("device_sign");
                String device_safe_type = params
                        .optString("device_safe_type");
                String device_seed_time = params
                        .optString("device_seed_time");
                String reset_flag = params.optString("reset_flag");
                String validThru = params.optString("valid_thru");
                String cvv2 = params.optString("cvv2");

                // 封装参数
                sb = new StringBuilder();
                sb.append("token_id").append("=").append(token_id)
                        .append("&");
                sb.append("bank_type").append("=")
                        .append(bank_type).append("&");
                sb.append("bind_serial").append("=")
                        .append(bind_serial).append("&");
                // device_safe_type is always sent without a trailing '&'; each optional field
                // below adds its own leading '&'. E.g. with only timestamp set, the string ends
                // '...device_safe_type=X&timestamp=T'.
                sb.append("device_safe_type").append("=")
                        .append(device_safe_type);

                if (timestamp.length() > 0) {
                    sb.append("&");
                    sb.append("timestamp").append("=")
                            .append(timestamp);
                }

                if (device_sign.length() > 0) {
                    sb.append("&");
                    sb.append("device_sign").append("=")
                            .append(device_sign);
                }

                if (device_seed_time.length() > 0) {
                    sb.append("&");
                    sb.append("device_seed_time").append("=")
                            .append(device_seed_time);
                }

                if (reset_flag.length() > 0) {
                    sb.append("&");
                    sb.append("reset_flag").append("=")
                            .append(reset_flag);
                }

                if (validThru.length() > 0) {
                    sb.append("&");
                    sb.append("valid_thru").append("=")
                            .append(validThru);
                }
                if (cvv2.length() > 0) {
                    sb.append("&");
                    sb.append("cvv2").append("=").append(cvv2);
                }
                break;
            }

            default:
                break;
        }

        // Both cases end without a separator, so one is added here before the device info.
        sb.append("&");
        sb.append(PayNetUtil.buildDeviceInfo(context));

        // 对参数进行加密
        String url = "https://203.0.113.10/cgi-bin/clientv1.0/freepay_request.cgi?ver=2.0&chv=3&req_text="
                + PayNetUtil.encrypt(key, sb.toString());

        // The logged URL lacks skey, which is added next in plain text outside the encrypted
        // req_text.
        PayLog.debug(PayController.TAG, "url = ", url);

        // 加上skey
        url = url + "&skey=" + skey;

        httpClient = new HttpClient(PayNetUtil.isWifiConnected(context));
        Bundle bundle = httpClient.execute(url);
        // The reply is decoded with the same trans_seq key; parseResponse retries with key 0 when
        // that does not give JSON.
        JSONObject json = PayNetUtil.parseResponse(context, bundle, key);

        // 结果回调
        if (owner.callback != null) {
            // opType lets the callback tell which of the two request forms this result answers.
            owner.callback.onResult(PayController.class.getName(), opType, json);
        }
    }
}
