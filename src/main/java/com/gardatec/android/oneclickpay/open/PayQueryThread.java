/*
 * Background thread that sends one request to the fast-pay management service and reports the
 * result to the global pay callback. It builds a query from the merchant id, user id, timestamp,
 * signature and device info, encrypts it into the URL, fetches it and parses the reply.
 */
package com.gardatec.android.oneclickpay.open;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.gardatec.android.http.HttpClient;
import com.gardatec.android.oneclickpay.open.request.PayNetUtil;

import org.json.JSONObject;

class PayQueryThread extends Thread {
    private final Context context;
    private final String sign;
    private final String timestamp;
    private final String bargainorId;
    private final String userId;

    PayQueryThread(String bargainorId, String userId, String timestamp, String sign, Context context) {
        this.bargainorId = bargainorId;
        this.userId = userId;
        this.timestamp = timestamp;
        this.sign = sign;
        this.context = context;
    }

    public void run() {
        // The name=value pairs are joined with "&", passed to PayNetUtil.encrypt with 0, and
        // appended to the URL as the req_text parameter.
        String url = "https://203.0.113.1/cgi-bin/clientv1.0/freepay_manage.cgi?ver=2.0&chv=3&req_text=" + PayNetUtil.encrypt(0, "bargainor_id=" + this.bargainorId + "&user_id=" + this.userId + "&timestamp=" + this.timestamp + "&sign=" + this.sign + "&" + PayNetUtil.buildDeviceInfo(this.context));
        // The HTTP client is told whether Wi-Fi is connected.
        Bundle request = new HttpClient(PayNetUtil.isWifiConnected(this.context)).request(url);
        JSONObject retObject = PayNetUtil.parseResponse(this.context, request, 0);
        Log.d(Tenpay.TAG, "retObject = " + retObject);
        // With no callback registered the result is only logged; a null parse result is reported
        // as "-1" with a network or parse failure message.
        if (Tenpay.callback != null) {
            if (retObject != null) {
                Tenpay.callback.onPayCallback(retObject.optString("retcode"), retObject.optString("retmsg"));
            } else {
                Tenpay.callback.onPayCallback("-1", "网络异常，数据解析失败");
            }
        }
    }
}
