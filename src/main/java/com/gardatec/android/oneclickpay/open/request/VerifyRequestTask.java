/*
 * Sends a verification request built from many params fields. Some fields are always appended even
 * when empty, a few card and identity fields only when non-empty, and device info comes last. The
 * string is encrypted with the integer trans_seq, skey is appended in plain text after encryption,
 * and the reply is decoded with the same key. The JSON, possibly null, then goes to the owner's
 * callback with the stored type.
 */
package com.gardatec.android.oneclickpay.open.request;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.gardatec.android.http.HttpClient;

import org.json.JSONObject;

/**
 * 验证接口
 * 
 */
class VerifyRequestTask extends BaseRequestTask {

    /**
     * 本类的宿主
     */
    final VerifyController owner;

    /**
     * 请求参数
     */
    private final JSONObject params;

    /**
     * 上下文
     */
    private final Context context;

    /**
     * 操作源类型
     */
    private final int type;

    /**
     * 构造器
     * 
     * @param controller
     *            宿主
     * @param params
     *            参数
     * @param context
     *            上下文
     * @param type
     *            操作源类型
     */
    VerifyRequestTask(VerifyController controller, JSONObject params,
            Context context, int type) {
        super();
        this.owner = controller;
        this.params = params;
        this.context = context;
        this.type = type;
    }

    /**
     * 任务执行逻辑
     */
    @Override
    public void run() {
        // Null params end the task without a request or a callback.
        if (params == null)
            return;

        // 加解密key
        int key = params.optInt("trans_seq");

        // 会话key
        String skey = params.optString("skey");

        // 参数获取
        String biz_type = params.optString("business_type");
        // Every value comes from optString, so a missing key gives an empty string; "token" and
        // "token_id" are read as two separate fields.
        String token_id = params.optString("token_id");
        String card_info_token = params
                .optString("card_info_token");
        String bank_card_id = params.optString("bank_card_id");
        String valid_thru = params.optString("valid_thru");
        String cvv2 = params.optString("cvv2");
        String true_name = params.optString("true_name");
        String identify_card = params.optString("identify_card");
        String bank_type = params.optString("bank_type");
        String authToken = params.optString("token");
        String verify_code = params.optString("verify_code");
        String transactionid = params
                .optString("transaction_id");
        String mobile_no = params.optString("mobile");

        String auth_params = params.optString("auth_params");
        String exten_params = params.optString("exten_params");
        String auth_res_text = params.optString("auth_res_text");
        String device_safe_type = params
                .optString("device_safe_type");
        String device_seed_time = params
                .optString("device_seed_time");

        // 封装参数
        StringBuilder sb = new StringBuilder();
        sb.append("business_type").append("=").append(biz_type)
                .append("&");
        sb.append("token_id").append("=").append(token_id)
                .append("&");

        // These four card fields are optional and left out when empty, while the fields from
        // bank_type onward are always sent, e.g. 'verify_code=&' when none is given.
        if (card_info_token.length() > 0) {
            sb.append("card_info_token").append("=")
                    .append(card_info_token).append("&");
        }

        if (bank_card_id.length() > 0) {
            sb.append("bank_card_id").append("=")
                    .append(bank_card_id).append("&");
        }

        if (valid_thru.length() > 0) {
            sb.append("valid_thru").append("=")
                    .append(valid_thru).append("&");
        }
        if (cvv2.length() > 0) {
            sb.append("cvv2").append("=").append(cvv2)
                    .append("&");
        }
        sb.append("bank_type").append("=").append(bank_type)
                .append("&");
        sb.append("token").append("=").append(authToken)
                .append("&");
        sb.append("verify_code").append("=").append(verify_code)
                .append("&");
        sb.append("transaction_id").append("=")
                .append(transactionid).append("&");
        sb.append("mobile").append("=").append(mobile_no)
                .append("&");

        // auth_params and exten_params are appended as they are, without URI encoding.
        sb.append("auth_params").append("=").append(auth_params)
                .append("&");
        sb.append("exten_params").append("=").append(exten_params)
                .append("&");

        if (true_name.length() > 0) {
            // true_name is URI-encoded so that non-ASCII text or characters such as '&' and '='
            // stay inside its value.
            sb.append("true_name").append("=")
                    .append(Uri.encode(true_name)).append("&");
        }
        if (identify_card.length() > 0) {
            sb.append("identify_card").append("=")
                    .append(identify_card).append("&");
        }

        sb.append("auth_res_text").append("=")
                .append(auth_res_text).append("&");

        // device_safe_type ends without '&' so the optional device_seed_time can add its own
        // leading separator; the '&' after this block then comes before the device info.
        sb.append("device_safe_type").append("=")
                .append(device_safe_type);
        if (device_seed_time.length() > 0) {
            sb.append("&");
            sb.append("device_seed_time").append("=")
                    .append(device_seed_time);
        }

        sb.append("&");
        sb.append(PayNetUtil.buildDeviceInfo(context));

        // 发起请求之前进行加密
        String url = "https://203.0.113.10/cgi-bin/clientv1.0/freepay_verify.cgi?ver=2.0&chv=3&req_text="
                + PayNetUtil.encrypt(key, sb.toString());

        // The logged URL lacks skey, which is added next in plain text outside the encrypted
        // req_text.
        PayLog.debug(VerifyController.TAG, "url = ", url);

        // 加上skey
        url = url + "&skey=" + skey;

        httpClient = new HttpClient(PayNetUtil.isWifiConnected(context));
        Bundle bundle = httpClient.execute(url);
        // The reply is decoded with the same trans_seq key; a null result reaches the callback
        // unchanged.
        JSONObject json = PayNetUtil.parseResponse(context, bundle, key);

        // 结果回调
        if (owner.callback != null) {
            owner.callback.onResult(VerifyController.class.getName(), type, json);
        }

    }

}
