/*
 * Holds the host's two callbacks as statics shared by every SDK screen, and starts the order
 * query. Each query() call starts its own new PayQueryThread.
 */
package com.gardatec.android.oneclickpay.open;

import android.content.Context;

/**
 * The host's side of the SDK: the host sets both callbacks before it starts PayActivity.
 * payCallback hears that PayActivity's own pages are done; callback hears an abandoned or
 * refused payment and the answer of the payment query started by query().
 */
public class Tenpay {
    static final String TAG = "Tenpay";

    public static PayCallback callback;
    public static PayCallback payCallback;

    public interface PayCallback {
        void onPayCallback(String retcode, String retmsg);
    }

    /** Asks the payment server for the order's state, off the main thread; the answer goes to callback. */
    public static void query(Context context, String bargainorId, String userId, String timestamp, String sign) {
        // The thread is started but not joined, so query returns at once.
        new PayQueryThread(bargainorId, userId, timestamp, sign, context).start();
    }
}
