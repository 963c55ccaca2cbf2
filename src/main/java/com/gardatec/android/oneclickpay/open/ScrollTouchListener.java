/*
 * Touch handler that moves focus to the card number field on press, and on release posts a delayed
 * scroll 200 ms later. It returns false for every action, so the touched view still handles the
 * event itself.
 */
package com.gardatec.android.oneclickpay.open;

import android.view.MotionEvent;
import android.view.View;

class ScrollTouchListener implements View.OnTouchListener {

    final PayActivity activity;

    ScrollTouchListener(PayActivity payActivity) {
        this.activity = payActivity;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.activity.cardNumberEdt.requestFocus();
                return false;
            case MotionEvent.ACTION_UP:
                this.activity.handler.postDelayed(new ScrollDelayRunnable(this), 200);
                return false;
            default:
                return false;
        }
    }
}
