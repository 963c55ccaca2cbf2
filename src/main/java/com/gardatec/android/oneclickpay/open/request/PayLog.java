/*
 * Package-private shortcut to Logger's debug and error levels. It offers no info level.
 */
package com.gardatec.android.oneclickpay.open.request;

import com.gardatec.android.oneclickpay.open.image.Logger;

/**
 * The request package's log.
 */
class PayLog {
    static void debug(String tag, Object... parts) {
        Logger.debug(tag, parts);
    }

    static void error(String tag, Object... parts) {
        Logger.error(tag, parts);
    }
}
