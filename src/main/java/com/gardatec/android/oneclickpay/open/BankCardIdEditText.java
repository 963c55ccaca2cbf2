/*
 * Card number input whose right drawable, given in the layout, works as a clear button. The
 * constructor takes the drawable out of view and keeps it in clearDrawable. When it shows is left
 * to BankCardFocusListener. onTouchEvent clears the text on a tap over the drawable.
 */
package com.gardatec.android.oneclickpay.open;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Card number field. Its right drawable (from the layout) is a clear button, shown while the
 * field has focus; a tap on it empties the field.
 */
public class BankCardIdEditText extends EditText {
    Drawable clearDrawable;

    public BankCardIdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 2 of the compound drawables is the right one; the left, top and bottom drawables
        // are kept as they are.
        Drawable[] d = getCompoundDrawables();
        clearDrawable = d[2];
        setCompoundDrawables(d[0], d[1], null, d[3]);
        setOnFocusChangeListener(new BankCardFocusListener(this));
    }

    /** The number with everything but digits left out. */
    public String getBankCardId() {
        // Example: "6222 0212 3456" returns "622202123456".
        return getText().toString().replaceAll("[^0-9]", "");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap counts only while the right drawable is shown, and only on finger lift. The hit
        // area is the drawable's width plus the right padding. Example: with width 600, padding 20
        // and icon 40, an x above 540 clears the field. The event still reaches EditText
        // afterwards.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
            setText("");
        }
        return super.onTouchEvent(event);
    }
}
