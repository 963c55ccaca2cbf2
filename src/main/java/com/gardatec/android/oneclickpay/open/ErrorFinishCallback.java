/*
 * OK action for the card-binding error dialog. Only retcode "66210007" finishes the activity and
 * passes the code and message to the pay callback; other codes only dismiss the dialog.
 */
package com.gardatec.android.oneclickpay.open;

class ErrorFinishCallback implements ActionCallback {

    final BindCardHandler handler;
    private final String retCode;
    private final String retMsg;

    ErrorFinishCallback(BindCardHandler bindCardHandler, String retCode, String retMsg) {
        this.handler = bindCardHandler;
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
