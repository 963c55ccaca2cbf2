/*
 * Keeps exactly one child visible, chosen by its index, and reports that index to the listener set
 * through setFlowViewIndicator.
 */
package com.gardatec.android.oneclickpay.open;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Shows one of its children at a time (the debit list, then the credit list) and tells its
 * indicator which page that is.
 */
public class FlowView extends FrameLayout {
    private TabSelectListener indicator;

    public FlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setFlowViewIndicator(TabSelectListener listener) {
        this.indicator = listener;
    }

    void showPage(int page) {
        for (int i = 0; i < getChildCount(); i++) {
            // A page outside 0 to getChildCount()-1 hides every child, yet the indicator still
            // hears that page. GONE rather than INVISIBLE means hidden pages take no space.
            getChildAt(i).setVisibility(i == page ? VISIBLE : GONE);
        }
        if (indicator != null) {
            indicator.onTabSelected(page);
        }
    }
}
