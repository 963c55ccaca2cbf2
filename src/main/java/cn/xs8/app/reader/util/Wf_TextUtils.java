package cn.xs8.app.reader.util;

import android.graphics.Paint;

public class Wf_TextUtils {
	public static int breadString(String s,Paint p,float max){
		return p.breakText(s, true, max, new float[s.length()]);
	}
}
