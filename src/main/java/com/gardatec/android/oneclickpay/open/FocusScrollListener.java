/*
 * When a field gains focus, it posts a scroll of the new-card layout to its bottom after 200 ms;
 * losing focus does nothing.
 */
package com.gardatec.android.oneclickpay.open;

import android.view.View;

class FocusScrollListener implements View.OnFocusChangeListener {

    final PayActivity activity;

    FocusScrollListener(PayActivity payActivity) {
        this.activity = payActivity;
    }

    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.activity.handler.postDelayed(new ScrollToBottomRunnable(this), 200);
        }
    }
}
