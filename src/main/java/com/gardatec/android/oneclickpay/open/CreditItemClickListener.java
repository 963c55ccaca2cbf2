/*
 * Item click handler for the credit bank list; it opens card entry for the bank at the clicked
 * position in the activity's creditBankList, the same list the credit adapter shows.
 */
package com.gardatec.android.oneclickpay.open;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

class CreditItemClickListener implements AdapterView.OnItemClickListener {

    final BankListHandler handler;

    CreditItemClickListener(BankListHandler bankListHandler) {
        this.handler = bankListHandler;
    }

    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        this.handler.callback.activity.showBankCardInfo((JSONObject) this.handler.callback.activity.creditBankList.get(position));
    }
}
