/*
 * When the dialog this listener is set on is cancelled, it stops the protocol web view from
 * loading.
 */
package com.gardatec.android.oneclickpay.open;

import android.content.DialogInterface;

class ProtocolCancelListener implements DialogInterface.OnCancelListener {

    final ProtocolActivity activity;

    ProtocolCancelListener(ProtocolActivity protocolActivity) {
        this.activity = protocolActivity;
    }

    public void onCancel(DialogInterface dialogInterface) {
        this.activity.webView.stopLoading();
    }
}
