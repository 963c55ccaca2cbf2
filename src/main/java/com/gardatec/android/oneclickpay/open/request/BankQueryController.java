/*
 * Supplies BankQueryTask to ApiRequest.request. TAG evaluates to the simple class name,
 * BankQueryController.
 */
package com.gardatec.android.oneclickpay.open.request;

import android.content.Context;

import org.json.JSONObject;

/**
 * Asks the payment server for the banks the card form offers.
 */
public class BankQueryController extends ApiRequest {
    static final String TAG = BankQueryController.class.getSimpleName();

    @Override
    BaseRequestTask createTask(Context context, int requestId, JSONObject params) {
        return new BankQueryTask(this, params, context, requestId);
    }
}
