/*
 * View holder that caches one bank row's icon and label, so a recycled row needs no findViewById.
 */
package com.gardatec.android.oneclickpay.open;

import android.widget.ImageView;
import android.widget.TextView;

class BankItemHolder {

    final BankListAdapter adapter;
    ImageView icon;
    TextView text;

    BankItemHolder(BankListAdapter bankListAdapter) {
        this.adapter = bankListAdapter;
    }
}
