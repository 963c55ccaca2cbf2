/*
 * Network callback for the bank list request; it posts the JSON to the activity's handler as a
 * BankListHandler, so the views are updated on that handler's thread.
 */
package com.gardatec.android.oneclickpay.open;

import com.gardatec.android.oneclickpay.open.request.ResultCallback;

import org.json.JSONObject;

class BankListCallback implements ResultCallback {

    final PayActivity activity;

    BankListCallback(PayActivity payActivity) {
        this.activity = payActivity;
    }

    public void onResult(String source, int requestId, JSONObject result) {
        this.activity.handler.post(new BankListHandler(this, result));
    }
}
