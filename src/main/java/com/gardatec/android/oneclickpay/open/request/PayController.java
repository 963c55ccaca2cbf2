/*
 * Supplies PayRequestTask to ApiRequest.request. Its arguments put the request id before the
 * context, unlike the other controllers' tasks.
 */
package com.gardatec.android.oneclickpay.open.request;

import android.content.Context;

import org.json.JSONObject;

/**
 * Sends the card's data so the bank sends a verify code.
 */
public class PayController extends ApiRequest {
    static final String TAG = PayController.class.getSimpleName();

    @Override
    BaseRequestTask createTask(Context context, int requestId, JSONObject params) {
        return new PayRequestTask(this, params, requestId, context);
    }
}
