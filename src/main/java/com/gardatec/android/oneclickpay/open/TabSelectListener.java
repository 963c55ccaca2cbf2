/*
 * Single-method callback that FlowView.showPage calls with the page index it just made visible.
 */
package com.gardatec.android.oneclickpay.open;

/**
 * Told by FlowView which page it shows.
 */
interface TabSelectListener {
    void onTabSelected(int page);
}
