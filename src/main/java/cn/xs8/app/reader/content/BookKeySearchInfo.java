/*
 * Carries one search hit, an int position plus the text of the matching line, between Android
 * components as two Intent extras. writeToIntent and readFromIntent use the same two static keys,
 * so a write followed by a read on the same Intent restores both values.
 */
package cn.xs8.app.reader.content;

import android.content.Intent;
import android.util.Log;

public class BookKeySearchInfo {
	private static String TAG = "BookKeySearchInfo";
	private int position = 0;
	private String contentLineString = "";
	private static String positionKey = "position";
	private static String lineKey = "contentline";

	public BookKeySearchInfo(int position, String contentString) {
		this.position = position;
		this.contentLineString = contentString;
	}

	// / read 从Intent获取搜索信息
	public static BookKeySearchInfo readFromIntent(Intent i) {
		if (i == null) {
			Log.e(TAG, "your intent is null");
			return null;
		}
		return new BookKeySearchInfo(i.getIntExtra(positionKey, 0),
				i.getStringExtra(lineKey));
	}

	// / 写入Intent
	public static void writeToIntent(Intent intent, BookKeySearchInfo info) {
		// A null Intent or a null info only logs an error, and the Intent is left unchanged.
		if (intent == null) {
			Log.e(TAG, "your intent is null");
			return;
		}

		if (info == null) {
			Log.e(TAG, "your info is null");
			return;
		}
		intent.putExtra(positionKey, info.getPosition());
		intent.putExtra(lineKey, info.getLineString());
	}

	public String getLineString() {
		return contentLineString;
	}

	public int getPosition() {
		return position;
	}

	public void setLineString(String contentLineString) {
		this.contentLineString = contentLineString;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String toString() {
		// There is no separator before "content:", so position 12 with "abc" gives
		// "position:12content:abc".
		return "position:" + position + "content:" + contentLineString;
	}
}
