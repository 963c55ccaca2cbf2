/*
 * Supplies VerifyRequestTask, built from the controller, params, context and request id, to run on
 * ApiRequest.request's worker thread.
 */
package com.gardatec.android.oneclickpay.open.request;

import android.content.Context;

import org.json.JSONObject;

/**
 * Sends the verify code that confirms the payment.
 */
public class VerifyController extends ApiRequest {
    static final String TAG = VerifyController.class.getSimpleName();

    @Override
    BaseRequestTask createTask(Context context, int requestId, JSONObject params) {
        return new VerifyRequestTask(this, params, context, requestId);
    }
}
