/*
 * Card CVV input; it adds nothing to EditText beyond a constructor for layout inflation.
 */
package com.gardatec.android.oneclickpay.open;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Card CVV field.
 */
public class BankCardCvvEditText extends EditText {
    public BankCardCvvEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
