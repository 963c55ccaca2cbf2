/*
 * Passes a search keyword through an Intent under one string extra key. readFromIntent returns the
 * bare string rather than a SearchKey, and it returns null when the Intent or the extra is
 * missing.
 */
package cn.xs8.app.reader.content;

import android.content.Intent;
import android.util.Log;

public class SearchKey {
	private static String TAG = "SearchKEy";
	private static String extraKey = "search_key";

	private String key;

	public SearchKey(String key) {
		this.key = key;
	}

	public static String readFromIntent(Intent intent) {
		if (intent == null) {
			Log.e(TAG, "your intent is_null");
			return null;
		}
		return intent.getStringExtra(extraKey);
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void writeToIntent(Intent intent) {
		if (intent == null) {
			Log.e(TAG, "your intent is_null");
			return;
		}
		intent.putExtra(extraKey, getKey());
	}
}
