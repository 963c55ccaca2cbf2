/*
 * Processes the pay request's reply on the activity's handler; BindCardCallback creates one per
 * reply. It closes the progress view first, then branches on retcode. On "0" it stores the reply
 * as activity.verifyInfo and leaves only the verify page visible. It also starts the resend
 * countdown through CountdownTicker. The other codes lead to showExpiredCardMode or to a dialog.
 */
package com.gardatec.android.oneclickpay.open;

import android.view.View;

import com.gardatec.android.oneclickpay.open.image.ResourceUtil;
import com.gardatec.android.oneclickpay.open.request.PayNetUtil;

import org.json.JSONObject;

/**
 * Handles the pay request's reply: on "0" the bank has sent a verify code, so the verify page
 * shows with its resend countdown; an expired card asks for the card's new data; any other
 * code is shown in a dialog.
 */
class BindCardHandler implements Runnable {

    final BindCardCallback callback;
    private final JSONObject data;

    BindCardHandler(BindCardCallback bindCardCallback, JSONObject data) {
        this.callback = bindCardCallback;
        this.data = data;
    }

    public void run() {
        PayActivity activity = this.callback.activity;
        // Called first, so the progress view goes away on every outcome, including the early
        // return.
        activity.dismissProgress();
        if (PayNetUtil.isResponseOk(activity, this.data)) {
            return;
        }
        String retcode = this.data.optString("retcode");
        if ("0".equals(retcode)) {
            activity.verifyInfo = this.data;
            activity.fillVerifyCodeLayout.setVisibility(View.VISIBLE);
            activity.fillBankInfoLayout.setVisibility(View.GONE);
            activity.bindedPayLayout.setVisibility(View.GONE);
            activity.cardExpireLayout.setVisibility(View.GONE);
            // The extra bank verify part shows only when card_verify is "1".
            activity.oldCardWithBankVerifyLayout.setVisibility("1".equals(this.data.optString("card_verify")) ? View.VISIBLE : View.GONE);
            activity.countdownSeconds = 60;
            activity.timerTxt.setVisibility(View.VISIBLE);
            // Resend stays unclickable while the countdown runs. CountdownTicker is posted once
            // here, given this handler, with countdownSeconds starting at 60.
            activity.sendAgainVerifyBtn.setClickable(false);
            activity.handler.post(new CountdownTicker(this));
        } else if ("28026019".equals(retcode)) {
            activity.showExpiredCardMode();
        } else {
            String retmsg = this.data.optString("retmsg");
            ConfirmDialog dialog = new ConfirmDialog(activity, ResourceUtil.getStyleId(activity, "com_gardatec_android_dialog"));
            dialog.setTitle("提示");
            dialog.setMessage(retmsg);
            // The OK button runs ErrorFinishCallback with the code and message, unlike
            // BindCallback's dialog, which sets no OK callback.
            dialog.setOkCallback(new ErrorFinishCallback(this, retcode, retmsg));
            dialog.show();
        }
    }
}
