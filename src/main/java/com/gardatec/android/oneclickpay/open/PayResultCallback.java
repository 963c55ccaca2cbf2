/*
 * Network callback for the payment request; it posts the JSON to the activity's handler as a
 * PayResultHandler, so the views are updated on that handler's thread.
 */
package com.gardatec.android.oneclickpay.open;

import com.gardatec.android.oneclickpay.open.request.ResultCallback;

import org.json.JSONObject;

class PayResultCallback implements ResultCallback {

    final PayActivity activity;

    PayResultCallback(PayActivity payActivity) {
        this.activity = payActivity;
    }

    public void onResult(String source, int requestId, JSONObject result) {
        this.activity.handler.post(new PayResultHandler(this, result));
    }
}
