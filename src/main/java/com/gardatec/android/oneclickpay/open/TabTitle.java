/*
 * A plain TextView subclass with only the inflation constructor, so layouts can name it in XML. It
 * adds no behaviour of its own.
 */
package com.gardatec.android.oneclickpay.open;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A tab over the bank lists; the layout gives it a look for the selected state.
 */
public class TabTitle extends TextView {
    public TabTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
