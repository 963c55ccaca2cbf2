/*
 * Shows the card field's clear icon only while the field has focus, by swapping the drawable in
 * the right slot.
 */
package com.gardatec.android.oneclickpay.open;

import android.view.View;

class BankCardFocusListener implements View.OnFocusChangeListener {

    final BankCardIdEditText editText;

    BankCardFocusListener(BankCardIdEditText bankCardIdEditText) {
        this.editText = bankCardIdEditText;
    }

    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            // Compound drawable slots are left, top, right, bottom; only index 2 changes, so the
            // other three are reread and passed back unchanged.
            this.editText.setCompoundDrawables(this.editText.getCompoundDrawables()[0], this.editText.getCompoundDrawables()[1], null, this.editText.getCompoundDrawables()[3]);
        } else {
            this.editText.setCompoundDrawables(this.editText.getCompoundDrawables()[0], this.editText.getCompoundDrawables()[1], this.editText.clearDrawable, this.editText.getCompoundDrawables()[3]);
        }
    }
}
