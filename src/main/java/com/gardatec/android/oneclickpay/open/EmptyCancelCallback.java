/*
 * Cancel callback that does nothing; setting it on a ConfirmDialog shows a cancel button that only
 * dismisses the dialog.
 */
package com.gardatec.android.oneclickpay.open;

class EmptyCancelCallback implements CancelCallback {

    final PayActivity activity;

    EmptyCancelCallback(PayActivity payActivity) {
        this.activity = payActivity;
    }

    public void onCancel() {
    }
}
