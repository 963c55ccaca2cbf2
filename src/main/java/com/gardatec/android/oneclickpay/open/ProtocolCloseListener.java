/*
 * Click handler that closes the protocol screen by finishing its activity.
 */
package com.gardatec.android.oneclickpay.open;

import android.view.View;

class ProtocolCloseListener implements View.OnClickListener {

    final ProtocolActivity activity;

    ProtocolCloseListener(ProtocolActivity protocolActivity) {
        this.activity = protocolActivity;
    }

    public void onClick(View view) {
        this.activity.finish();
    }
}
