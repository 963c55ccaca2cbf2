/*
 * Wraps android.util.Log at the info, debug and error levels. The varargs are concatenated into
 * one message with no separator.
 */
package com.gardatec.android.oneclickpay.open.image;

import android.util.Log;

/**
 * The SDK's log: each call joins its parts into one line.
 */
public class Logger {
    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // append(Object) writes null as "null", so log("T", "id=", null) logs id=null.
            sb.append(part);
        }
        return sb.toString();
    }

    public static void log(String tag, Object... parts) {
        Log.i(tag, join(parts));
    }

    public static void debug(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void error(String tag, Object... parts) {
        Log.e(tag, join(parts));
    }
}
