/*
 * Smoothly scrolls the new-card layout to a y value equal to that layout's own bottom coordinate.
 */
package com.gardatec.android.oneclickpay.open;

class ScrollToBottomRunnable implements Runnable {

    final FocusScrollListener listener;

    ScrollToBottomRunnable(FocusScrollListener focusScrollListener) {
        this.listener = focusScrollListener;
    }

    public void run() {
        this.listener.activity.newCardLayout.smoothScrollTo(0, this.listener.activity.newCardLayout.getBottom());
    }
}
