/*
 * Supplies BargainorQueryTask, built from this controller, the params, the context and the request
 * id, to ApiRequest.request.
 */
package com.gardatec.android.oneclickpay.open.request;

import android.content.Context;

import org.json.JSONObject;

/**
 * Sends the merchant's order to the payment gate.
 */
public class BargainorPayController extends ApiRequest {
    static final String TAG = BargainorPayController.class.getSimpleName();

    @Override
    BaseRequestTask createTask(Context context, int requestId, JSONObject params) {
        return new BargainorQueryTask(this, params, context, requestId);
    }
}
