package com.gardatec.android.oneclickpay.open;

class CountdownTicker implements Runnable {

    final PayHolder holder;

    CountdownTicker(PayHolder payHolder) {
        this.holder = payHolder;
    }

    /**
     * Decrements before checking, so a start of 60 first shows 59; the button unlocks on the run
     * that reaches 0.
     */
    public void run() {
        PayActivity activity = this.holder.outer.activity;
        activity.countdownSeconds = activity.countdownSeconds - 1;
        if (this.holder.outer.activity.countdownSeconds > 0) {
            this.holder.outer.activity.timerTxt.setText(new StringBuilder(String.valueOf(Integer.toString(this.holder.outer.activity.countdownSeconds))).append("秒后，可").toString());
            this.holder.outer.activity.handler.postDelayed(this, 1000);
            return;
        }
        // 4 is INVISIBLE, so the text hides but keeps its space.
        this.holder.outer.activity.timerTxt.setVisibility(4);
        this.holder.outer.activity.sendAgainVerifyBtn.setClickable(true);
        this.holder.outer.activity.sendAgainVerifyBtn.setTextColor(-1158144);
    }
}
