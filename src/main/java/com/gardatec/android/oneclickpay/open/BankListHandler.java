/*
 * Runs on the activity's handler after the bank list request returns. On retcode "0" it swaps the
 * welcome view for the bank selection views. It then splits the enabled banks into debit and
 * credit lists stored on the activity, and binds each list to its list view with an adapter and an
 * item click listener.
 */
package com.gardatec.android.oneclickpay.open;

import android.view.View;

import java.util.ArrayList;

import com.gardatec.android.oneclickpay.open.image.Logger;
import com.gardatec.android.oneclickpay.open.request.PayNetUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BankListHandler implements Runnable {

    final BankListCallback callback;
    private final JSONObject data;

    BankListHandler(BankListCallback bankListCallback, JSONObject data) {
        this.callback = bankListCallback;
        this.data = data;
    }

    public void run() {
        Logger.log(PayActivity.TAG, "result =", this.data);
        // The views and lists change only when isResponseOk returns false and the retcode is "0";
        // any other result leaves the screen as it was.
        if (!PayNetUtil.isResponseOk(this.callback.activity, this.data)) {
            String retcode = this.data.optString("retcode");
            if ("0".equals(retcode)) {
                this.callback.activity.welcomeLayout.setVisibility(View.GONE);
                this.callback.activity.titleBarLayout.setVisibility(View.VISIBLE);
                this.callback.activity.fillBankInfoLayout.setVisibility(View.VISIBLE);
                this.callback.activity.bankListLayout.setVisibility(View.VISIBLE);
                this.callback.activity.newCardLayout.setVisibility(View.GONE);
                // New lists replace any from an earlier response, so a repeated response does not
                // add duplicate rows.
                this.callback.activity.debitBankList = new ArrayList();
                this.callback.activity.creditBankList = new ArrayList();
                try {
                    JSONArray banks = this.data.getJSONArray("banklist");
                    int length = banks.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject bank = banks.getJSONObject(i);
                        String disabled = bank.optString("disabled");
                        // A bank is kept when "disabled" is missing, empty or "0"; optString
                        // returns "" for a missing key.
                        if (disabled.length() == 0 || disabled.equals("0")) {
                            String type = bank.optString("type");
                            // Only these two unbound fast-pay types are kept; a bank of any other
                            // type is dropped.
                            if (type.equals("FASTPAY_CREDIT_UNBIND")) {
                                this.callback.activity.creditBankList.add(bank);
                            } else if (type.equals("FASTPAY_DEBIT_UNBIND")) {
                                this.callback.activity.debitBankList.add(bank);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A JSON error ends the loop but keeps the banks added so far, and the
                    // adapters below are still set.
                    e.printStackTrace();
                }
                // Both adapters use the application context and hold the same list objects that
                // the click listeners index into.
                BankListAdapter debitAdapter = new BankListAdapter(this.callback.activity.getApplicationContext(), this.callback.activity.debitBankList);
                BankListAdapter creditAdapter = new BankListAdapter(this.callback.activity.getApplicationContext(), this.callback.activity.creditBankList);
                this.callback.activity.debitBankListView.setAdapter(debitAdapter);
                this.callback.activity.creditBankListView.setAdapter(creditAdapter);
                // Each listener maps a clicked position back to the bank at that index in its
                // matching activity list.
                this.callback.activity.debitBankListView.setOnItemClickListener(new DebitItemClickListener(this));
                this.callback.activity.creditBankListView.setOnItemClickListener(new CreditItemClickListener(this));
            }
        }
    }
}
