/*
 * Runs on the activity's handler after the payment request returns, and first dismisses the
 * progress indicator. Retcode "0" hides the keyboard, stores the response as extraInfo, shows the
 * success view and caches the returned device key fields. "28026019" switches to expired-card
 * mode. Any other code shows an error dialog whose OK action is an ErrorDialogCallback.
 */
package com.gardatec.android.oneclickpay.open;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.gardatec.android.oneclickpay.open.image.Logger;
import com.gardatec.android.oneclickpay.open.image.ResourceUtil;
import com.gardatec.android.oneclickpay.open.request.PayNetUtil;

import org.json.JSONObject;

class PayResultHandler implements Runnable {

    final PayResultCallback callback;
    private final JSONObject data;

    PayResultHandler(PayResultCallback payResultCallback, JSONObject data) {
        this.callback = payResultCallback;
        this.data = data;
    }

    public void run() {
        Logger.log(PayActivity.TAG, "result =", this.data);
        this.callback.activity.dismissProgress();
        // Nothing below runs unless isResponseOk returns false.
        if (!PayNetUtil.isResponseOk(this.callback.activity, this.data)) {
            String optString = this.data.optString("retcode");
            if ("0".equals(optString)) {
                ((InputMethodManager) this.callback.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.callback.activity.contentView.getWindowToken(), 0);
                this.callback.activity.extraInfo = this.data;
                this.callback.activity.fillVerifyCodeLayout.setVisibility(View.GONE);
                this.callback.activity.titleBarLayout.setVisibility(View.GONE);
                this.callback.activity.successLayout.setVisibility(View.VISIBLE);
                // All five fields are read with optString, so a missing field is passed on as an
                // empty string.
                this.callback.activity.updateDeviceKeyCache(this.data.optString("uin"), this.data.optString("safe_type"), this.data.optString("sec_key"), this.data.optString("seed_time"), this.data.optString("device_sign_key"));
            } else if ("28026019".equals(optString)) {
                this.callback.activity.showExpiredCardMode();
            } else {
                String optString2 = this.data.optString("retmsg");
                // The dialog gets no cancel callback, so only OK is shown; the retcode and message
                // travel with ErrorDialogCallback.
                ConfirmDialog confirmDialog = new ConfirmDialog(this.callback.activity, ResourceUtil.getStyleId(this.callback.activity.context, "com_gardatec_android_dialog"));
                confirmDialog.setTitle("提示");
                confirmDialog.setMessage(optString2);
                confirmDialog.setOkCallback(new ErrorDialogCallback(this, optString, optString2));
                confirmDialog.show();
            }
        }
    }
}
