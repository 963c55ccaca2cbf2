/*
 * onResult runs on the worker thread, so an implementation must post to the main thread before it
 * touches views.
 */
package com.gardatec.android.oneclickpay.open.request;

import org.json.JSONObject;

/**
 * Hears a request's reply, on the request's worker thread; result is null when the reply could
 * not be read.
 */
public interface ResultCallback {
    void onResult(String source, int requestId, JSONObject result);
}
