/*
 * Item click handler for the debit bank list; it opens card entry for the bank at the clicked
 * position in debitBankList, the same list the debit adapter shows.
 */
package com.gardatec.android.oneclickpay.open;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

class DebitItemClickListener implements AdapterView.OnItemClickListener {

    final BankListHandler handler;

    DebitItemClickListener(BankListHandler bankListHandler) {
        this.handler = bankListHandler;
    }

    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        this.handler.callback.activity.showBankCardInfo((JSONObject) this.handler.callback.activity.debitBankList.get(position));
    }
}
