/*
 * Sends error, verbose and warning messages to Android's log, tagged with the passed object's
 * simple class name, but only while the static DEBUG flag is true.
 */
package cn.xs8.app.log;

import android.util.Log;

/**
 * 输出调试信息
 * 
 */
public class Xs8_Log {
	private static boolean DEBUG = true;
	
	public static void log_e(Object object,String msg) {
		if(DEBUG){
			Log.e(object.getClass().getSimpleName(), msg);
		}
	}
	public static void log_e(Object object, Exception e) {
		// Concatenating with an empty string turns a null exception message into the text null.
		log_e(object, "" + e.getMessage());
	}
	
	public static void log_v(Object object,String msg) {
		if(DEBUG){
			Log.v(object.getClass().getSimpleName(), msg);
		}
	}
	
	public static void log_w(Object object,String msg) {
		if(DEBUG){
			Log.w(object.getClass().getSimpleName(), msg);
		}
	}
}
