/*
 * Stores the user id and a saved time in two private SharedPreferences files. Each preference
 * object is opened lazily on first use and cached in a static field, so later calls reuse it
 * whatever Context they pass. isLogin depends on getUid, and getTime returns what savetime stored
 * as text.
 */
package cn.xs8.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class GeneralUtil {
	private static final String PREF_NAME = "uid_pref";
	private static final String PREF_NAME_TIME = "time_pref";
	/**
	 * Cached once per process; the Context of the first call opens it.
	 */
	private static SharedPreferences sPref;
	private static SharedPreferences sTimePref;
	private static final String PREF_KEY_UID = "pref_key_uid";
	private static final String PREF_KEY_TIEM = "pref_key_TIME";

	public static String getTime(Context applicationContext) {
		if (sTimePref == null) {
			sTimePref = applicationContext.getSharedPreferences(PREF_NAME_TIME, Context.MODE_PRIVATE);
		}
		String value = sTimePref.getString(PREF_KEY_TIEM, null);
		return value;
	}

	public static String getUid(Context applicationContext) {
		if (sPref == null) {
			sPref = applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		}
		// Null when no uid has been saved yet.
		String value = sPref.getString(PREF_KEY_UID, null);
		return value;
	}

	public static final boolean isLogin(Context context) {
		String uid = getUid(context);
		// An empty uid counts as logged out, as does a missing one.
		return uid != null && !uid.equals("");
	}

	public static void saveUid(Context applicationContext, String uid) {
		if (sPref == null) {
			sPref = applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor edit = sPref.edit();
		edit.putString(PREF_KEY_UID, uid);
		// commit writes synchronously, so a getUid right after sees the new value.
		edit.commit();
	}

	public static void savetime(Context applicationContext, long time) {
		if (sTimePref == null) {
			sTimePref = applicationContext.getSharedPreferences(PREF_NAME_TIME, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor edit = sTimePref.edit();
		// Stored as a decimal string, e.g. 1500 becomes "1500", which is why getTime returns a
		// String.
		edit.putString(PREF_KEY_TIEM, String.valueOf(time));
		edit.commit();
	}
}
