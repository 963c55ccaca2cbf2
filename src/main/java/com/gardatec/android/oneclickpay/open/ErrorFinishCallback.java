package com.gardatec.android.oneclickpay.open;

class ErrorFinishCallback implements ActionCallback {

    final PayHolder holder;
    private final String retCode;
    private final String retMsg;

    ErrorFinishCallback(PayHolder payHolder, String str, String str2) {
        this.holder = payHolder;
        this.retCode = str;
        this.retMsg = str2;
    }

    /**
     * Only retcode 66210007 closes the activity and reports to the host; other codes just let the
     * dialog close.
     */
    public void onConfirm() {
        if ("66210007".equals(this.retCode)) {
            this.holder.outer.activity.finish();
            Tenpay.callback.onPayCallback(this.retCode, this.retMsg);
        }
    }
}
