/*
 * Template for payment-server calls: each subclass only picks its task, and request() runs that
 * task on a fresh thread.
 */
package com.gardatec.android.oneclickpay.open.request;

import android.content.Context;

import org.json.JSONObject;

/**
 * A payment server call: request() runs the controller's task on a worker thread, and the task
 * hands its reply to the callback.
 */
public abstract class ApiRequest {
    ResultCallback callback;

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public void request(Context context, int requestId, JSONObject params) {
        // Each call gets a new thread, with no pool. The task receives this controller, so set the
        // callback before calling request().
        new Thread(createTask(context, requestId, params)).start();
    }

    abstract BaseRequestTask createTask(Context context, int requestId, JSONObject params);
}
