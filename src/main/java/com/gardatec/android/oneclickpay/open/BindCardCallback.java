/*
 * Receives the pay request's reply from the request layer. It passes the reply unchanged to a new
 * BindCardHandler, posted on the activity's handler.
 */
package com.gardatec.android.oneclickpay.open;

import com.gardatec.android.oneclickpay.open.request.ResultCallback;

import org.json.JSONObject;

class BindCardCallback implements ResultCallback {

    final PayActivity activity;

    BindCardCallback(PayActivity payActivity) {
        this.activity = payActivity;
    }

    /**
     * The pay request's reply is handled on the activity handler, because BindCardHandler changes views.
     */
    public void onResult(String source, int requestId, JSONObject result) {
        this.activity.handler.post(new BindCardHandler(this, result));
    }
}
