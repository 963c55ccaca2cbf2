/*
 * OK action for the payment error dialog. Only retcode "66210007" closes the activity and reports
 * the code and message to the pay callback; for any other code the click just dismisses the
 * dialog.
 */
package com.gardatec.android.oneclickpay.open;

class ErrorDialogCallback implements ActionCallback {

    final PayResultHandler handler;
    private final String retCode;
    private final String retMsg;

    ErrorDialogCallback(PayResultHandler payResultHandler, String retCode, String retMsg) {
        this.handler = payResultHandler;
        this.retCode = retCode;
        this.retMsg = retMsg;
    }

    public void onConfirm() {
        if ("66210007".equals(this.retCode)) {
            this.handler.callback.activity.finish();
            Tenpay.callback.onPayCallback(this.retCode, this.retMsg);
        }
    }
}
