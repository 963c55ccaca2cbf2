package com.gardatec.android.oneclickpay.open;

class PaymentTypeListener implements TabSelectListener {

    final PayActivity activity;

    PaymentTypeListener(PayActivity payActivity) {
        this.activity = payActivity;
    }

    /**
     * Page 1 (the credit list) selects credit and any other page selects debit, so exactly one
     * type stays selected.
     */
    public void onTabSelected(int page) {
        if (page == 1) {
            this.activity.creditTab.setSelected(true);
            this.activity.debitTab.setSelected(false);
            return;
        }
        this.activity.creditTab.setSelected(false);
        this.activity.debitTab.setSelected(true);
    }
}
