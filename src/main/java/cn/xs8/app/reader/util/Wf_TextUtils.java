/*
 * Returns how many leading characters of text fit within maxWidth, measured forward with the given
 * Paint.
 */
package cn.xs8.app.reader.util;

import android.graphics.Paint;

public class Wf_TextUtils {
	public static int breakString(String text,Paint paint,float maxWidth){
		return paint.breakText(text, true, maxWidth, new float[text.length()]);
	}
}
