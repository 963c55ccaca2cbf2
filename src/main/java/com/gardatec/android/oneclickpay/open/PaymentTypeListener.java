package com.gardatec.android.oneclickpay.open;

class PaymentTypeListener implements TabSelectListener {

    final PayActivity activity;

    PaymentTypeListener(PayActivity payActivity) {
        this.activity = payActivity;
    }

    /**
     * Tab 0 selects credit and any other index selects debit, so exactly one type stays selected.
     */
    public void onTabSelected(int i) {
        if (i == 0) {
            this.activity.creditCardType.setSelected(true);
            this.activity.debitCardType.setSelected(false);
            return;
        }
        this.activity.creditCardType.setSelected(false);
        this.activity.debitCardType.setSelected(true);
    }
}
