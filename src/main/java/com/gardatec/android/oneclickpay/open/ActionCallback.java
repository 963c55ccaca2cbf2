/*
 * Callback interface that a confirm dialog's OK button calls, with no arguments.
 */
package com.gardatec.android.oneclickpay.open;

/**
 * What a ConfirmDialog's OK button runs.
 */
public interface ActionCallback {
    void onConfirm();
}
