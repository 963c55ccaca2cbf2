/*
 * Handles the order reply from the request layer. It must touch views, so all its work is posted
 * to the activity's handler. On retcode "0" it stores the order in activity.orderInfo and swaps
 * the welcome screen for the title bar. It then refreshes the device key cache and opens one of
 * two pages, chosen by freepay_status and bind_serial.
 */
package com.gardatec.android.oneclickpay.open;

import android.view.View;

import com.gardatec.android.oneclickpay.open.image.ResourceUtil;
import com.gardatec.android.oneclickpay.open.request.PayNetUtil;
import com.gardatec.android.oneclickpay.open.request.ResultCallback;

import org.json.JSONObject;

/**
 * Handles the merchant gate's reply (the order): a card bound before goes to the one-click page,
 * otherwise the card form shows; any other code is shown in a dialog.
 */
class BindCallback implements ResultCallback {

    final PayActivity activity;

    BindCallback(PayActivity payActivity) {
        this.activity = payActivity;
    }

    public void onResult(String source, int requestId, final JSONObject data) {
        this.activity.handler.post(new Runnable() {
            public void run() {
                // When PayNetUtil.isResponseOk returns true, nothing else runs for this reply.
                if (PayNetUtil.isResponseOk(activity, data)) {
                    return;
                }
                // optString gives "" for a missing key, so a reply without a retcode also ends in
                // the dialog.
                if (!"0".equals(data.optString("retcode"))) {
                    ConfirmDialog dialog = new ConfirmDialog(activity, ResourceUtil.getStyleId(activity, "com_gardatec_android_dialog"));
                    dialog.setTitle("提示");
                    dialog.setMessage(data.optString("retmsg"));
                    dialog.show();
                    return;
                }
                activity.orderInfo = data;
                activity.welcomeLayout.setVisibility(View.GONE);
                activity.titleBarLayout.setVisibility(View.VISIBLE);
                // The last argument to the device key cache update is always null here.
                activity.updateDeviceKeyCache(data.optString("uin"), data.optString("safe_type"), data.optString("sec_key"), data.optString("seed_time"), null);
                // The one-click page needs freepay_status "1" and a non-empty bind_serial. It then
                // shows the card as bank name plus tail, e.g. "Bank (1234)". Anything else falls
                // to the new-card form.
                if ("1".equals(data.optString("freepay_status")) && data.optString("bind_serial").length() != 0) {
                    activity.bindedPayLayout.setVisibility(View.VISIBLE);
                    activity.oldCardInfoTxt.setText(data.optString("bank_name") + " (" + data.optString("card_tail") + ")");
                } else {
                    activity.fillBankInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
