/*
 * An ActionCallback whose onConfirm does nothing, so confirming changes nothing beyond the dialog
 * closing.
 */
package com.gardatec.android.oneclickpay.open.request;

import com.gardatec.android.oneclickpay.open.ActionCallback;

/**
 * OK on the "data error, try again later" dialog: the dialog only closes.
 */
class DataErrorOkCallback implements ActionCallback {
    public void onConfirm() {
    }
}
