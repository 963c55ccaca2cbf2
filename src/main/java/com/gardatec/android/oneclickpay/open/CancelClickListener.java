/*
 * Cancel-button handler for ConfirmDialog: it runs the cancel callback if one was set, then
 * dismisses the dialog in every case.
 */
package com.gardatec.android.oneclickpay.open;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final ConfirmDialog dialog;

    CancelClickListener(ConfirmDialog confirmDialog) {
        this.dialog = confirmDialog;
    }

    public void onClick(View view) {
        if (this.dialog.cancelCallback != null) {
            this.dialog.cancelCallback.onCancel();
        }
        this.dialog.dismiss();
    }
}
