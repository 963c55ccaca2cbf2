/*
 * Smoothly scrolls the new-card layout down to the bottom edge of priceProductLayout when that
 * layout is shown, or else to the bottom edge of bankInfoTxt.
 */
package com.gardatec.android.oneclickpay.open;

class ScrollDelayRunnable implements Runnable {

    final ScrollTouchListener listener;

    ScrollDelayRunnable(ScrollTouchListener scrollTouchListener) {
        this.listener = scrollTouchListener;
    }

    public void run() {
        // isShown also checks the view's ancestors, so a hidden parent sends the scroll to the
        // bank info text.
        if (this.listener.activity.priceProductLayout.isShown()) {
            this.listener.activity.newCardLayout.smoothScrollTo(0, this.listener.activity.priceProductLayout.getBottom());
        } else {
            this.listener.activity.newCardLayout.smoothScrollTo(0, this.listener.activity.bankInfoTxt.getBottom());
        }
    }
}
