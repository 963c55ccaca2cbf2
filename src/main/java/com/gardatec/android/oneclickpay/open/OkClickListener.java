/*
 * OK-button handler for ConfirmDialog: it runs the confirm callback if one is set, then dismisses
 * the dialog whether or not a callback ran.
 */
package com.gardatec.android.oneclickpay.open;

import android.view.View;

class OkClickListener implements View.OnClickListener {

    final ConfirmDialog dialog;

    OkClickListener(ConfirmDialog confirmDialog) {
        this.dialog = confirmDialog;
    }

    public void onClick(View view) {
        if (this.dialog.okCallback != null) {
            this.dialog.okCallback.onConfirm();
        }
        this.dialog.dismiss();
    }
}
