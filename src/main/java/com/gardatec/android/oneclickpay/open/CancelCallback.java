/*
 * Callback interface that a confirm dialog's cancel button calls, with no arguments.
 */
package com.gardatec.android.oneclickpay.open;

/**
 * What a ConfirmDialog's cancel button runs.
 */
public interface CancelCallback {
    void onCancel();
}
