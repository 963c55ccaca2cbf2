/*
 * Converts between density-independent units and pixels using the context's display metrics. dp
 * uses density, while sp uses scaledDensity.
 */
package cn.xs8.app.reader.util;

import android.content.Context;

/**
 * dp、sp 与像素之间的换算
 */
public class PpUtils {

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds positive values to nearest. Example: 10.3 dp at
		// density 2.0 gives 20.6 + 0.5 = 21.1, so 21 px.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static int px2sp(Context context, float pxValue) {
		return (int) (pxValue / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
