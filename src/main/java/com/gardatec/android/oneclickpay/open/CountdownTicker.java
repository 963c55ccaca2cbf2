/*
 * One-second tick of the resend countdown. It decrements the activity's countdownSeconds and
 * updates the timer text, then reposts itself until the count reaches zero. At zero it hides the
 * timer and makes the resend button clickable again.
 */
package com.gardatec.android.oneclickpay.open;

import android.view.View;

class CountdownTicker implements Runnable {

    final BindCardHandler handler;

    CountdownTicker(BindCardHandler bindCardHandler) {
        this.handler = bindCardHandler;
    }

    public void run() {
        PayActivity activity = this.handler.callback.activity;
        activity.countdownSeconds = activity.countdownSeconds - 1;
        // Starting from 2, the first run shows 1 and reposts; the next run reaches 0 and stops.
        if (this.handler.callback.activity.countdownSeconds > 0) {
            this.handler.callback.activity.timerTxt.setText(this.handler.callback.activity.countdownSeconds + "秒后，可");
            this.handler.callback.activity.handler.postDelayed(this, 1000);
            return;
        }
        // INVISIBLE: the text hides but keeps its space.
        this.handler.callback.activity.timerTxt.setVisibility(View.INVISIBLE);
        this.handler.callback.activity.sendAgainVerifyBtn.setClickable(true);
        this.handler.callback.activity.sendAgainVerifyBtn.setTextColor(-1158144);
    }
}
