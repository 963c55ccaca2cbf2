/*
 * Dialog confirm action that closes the pay activity and then reports code "-2" with a
 * payment-abandoned message to the global pay callback.
 */
package com.gardatec.android.oneclickpay.open;

class AbandonPayCallback implements ActionCallback {

    final PayActivity activity;

    AbandonPayCallback(PayActivity payActivity) {
        this.activity = payActivity;
    }

    public void onConfirm() {
        this.activity.finish();
        Tenpay.callback.onPayCallback("-2", "已放弃本次支付");
    }
}
