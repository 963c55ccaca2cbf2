/*
 * Card expiry input; a plain EditText with a constructor for layout inflation and no checking of
 * its own.
 */
package com.gardatec.android.oneclickpay.open;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Card expiry field, "MMYY" as typed.
 */
public class BankCardValidThruEditText extends EditText {
    public BankCardValidThruEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
