/*
 * Static read and write wrappers over SharedPreferences in MODE_PRIVATE. Each one opens the named
 * preference file, reads one key or commits one key, and logs the key and value while DEBUG is
 * true. Every method is static synchronized, so all of them share the class lock and calls from
 * different threads run one at a time.
 */
package cn.xs8.app.reader.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * 这是读取用户信息的保存工具类
 */
public class PreferenceUtil {

	/**
	 * Not final and set to true, so every read and write is logged at verbose level unless this is
	 * changed.
	 */
	private static boolean DEBUG = true;// 是否调试模式
	static private String TAG = "PreferenceUtil";// 项目跟踪目录

	/**
	 * 读取Set文件里面的值 ,这个方法可保证同步
	 */
	public synchronized static boolean readBooleanValuse(Context context,
			String prefName, String keyString, boolean defaultBoolean) {
		// 根据应用级别获得首选项设定
		SharedPreferences tPreferences = context.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		// Returns the default when the key is absent; SharedPreferences throws ClassCastException
		// if the key holds a value of another type.
		boolean tempBoolean = tPreferences.getBoolean(keyString, defaultBoolean);
		if (DEBUG)
			Log.v("GolbeSet", "readBooleanValuse:" + keyString
					+ "  tempBoolean:" + tempBoolean);
		return tempBoolean;
	}


	/**
	 * 读取Set文件里面的值
	 */
	public synchronized static int readIntValuse(Context context,
			String prefName, String keyString, int defultInt) {
		// 根据应用级别获得首选项设定
		SharedPreferences tPreferences = context.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		int tempInt = tPreferences.getInt(keyString, defultInt);
		if (DEBUG)
			Log.v("GolbeSet", "readIntValuse:" + keyString + "  tempInt:"
					+ tempInt);
		return tempInt;
	}

	/**
	 * 读取Set文件里面的值
	 */
	public synchronized static String readStringValuse(Context context,
			String prefName, String keyString, String defultString) {
		// 根据应用级别获得首选项设定
		SharedPreferences tPreferences = context.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		// The default, which may be null, is returned when the key is absent.
		String tempString = tPreferences.getString(keyString, defultString);
		if (DEBUG)
			Log.v("GolbeSet", "readStringValuse:" + keyString + "  tempString:"
					+ tempString);
		return tempString;
	}

	/**
	 * 将Set值写入Set文件里面
	 */
	public synchronized static boolean witerBooleanValuse(Context context,
			String prefName, String keyString, boolean putBoolean) {
		// 根据应用级别获得首选项设定
		SharedPreferences tPreferences = context.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor tEditor = tPreferences.edit();
		tEditor.putBoolean(keyString, putBoolean);
		if (DEBUG)
			Log.v(TAG, "witerValuse:" + keyString + "  putInt:" + putBoolean);
		// commit writes to disk on the calling thread and returns whether the write succeeded.
		return tEditor.commit();
	}

	/**
	 * 将Set值写入Set文件里面
	 */
	public synchronized static boolean witerIntValuse(Context context,
			String prefName, String keyString, int putInt) {
		// 根据应用级别获得首选项设定
		SharedPreferences tPreferences = context.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor tEditor = tPreferences.edit();
		tEditor.putInt(keyString, putInt);
		if (DEBUG)
			Log.v("GolbeSet", "witerValuse:" + keyString + "  putInt :" + putInt);
		return tEditor.commit();
	}

	/**
	 * 将Set值写入Set文件里面
	 */
	public synchronized static Boolean witerStringValuse(Context context,
			String prefName, String keyString, String putString) {
		// 根据应用级别获得首选项设定
		SharedPreferences tPreferences = context.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor tEditor = tPreferences.edit();
		// Per SharedPreferences, putting a null string removes the key instead of storing a value.
		tEditor.putString(keyString, putString);
		if (DEBUG)
			Log.v("GolbeSet", "witerValuse:" + keyString + "  putInt :" + putString);
		return tEditor.commit();
	}

}
