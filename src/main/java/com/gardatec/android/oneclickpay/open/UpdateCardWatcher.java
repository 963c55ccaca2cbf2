/*
 * Forwards every edit of the expired card's fields to PayActivity.updateExpireButton, so the
 * button's state follows what the fields hold.
 */
package com.gardatec.android.oneclickpay.open;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-checks the page's button whenever one of the expired card's fields changes.
 */
class UpdateCardWatcher implements TextWatcher {

    final PayActivity activity;

    UpdateCardWatcher(PayActivity payActivity) {
        this.activity = payActivity;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        // afterTextChanged runs once the Editable already holds the new text, so the check sees
        // the current value. The other two hooks stay empty.
        this.activity.updateExpireButton();
    }
}
