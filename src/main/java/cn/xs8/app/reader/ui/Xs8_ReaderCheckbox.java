/*
 * A checkbox that ignores touches once checked: onTouchEvent returns false without reaching
 * CheckBox, so a touch can tick it but not untick it, while an unchecked box behaves normally.
 */
package cn.xs8.app.reader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CheckBox;

public class Xs8_ReaderCheckbox extends CheckBox{
	public  Xs8_ReaderCheckbox(Context context) {
		super(context);
	}
	public Xs8_ReaderCheckbox(Context context,AttributeSet attributeset) {
		super(context,attributeset);
	}
	public Xs8_ReaderCheckbox(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(isChecked()){
			return false;
		}else{
			return super.onTouchEvent(event);
		}
	} 
}
