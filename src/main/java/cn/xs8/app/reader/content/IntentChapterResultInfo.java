/*
 * Passes a single chapter id ("tid") through an Intent as an int extra.
 */
package cn.xs8.app.reader.content;

import android.content.Intent;
import android.util.Log;

public class IntentChapterResultInfo {
	public static final int INT_FAILD = Integer.MAX_VALUE;
	private static String tid_key = "tid";
	private int tid = 0;

	public IntentChapterResultInfo(int tid) {
		this.tid = tid;

	}

	public static IntentChapterResultInfo getInfo(Intent intent) {
		if (intent == null) {
			return null;
		}
		// An Intent without the extra gives INT_FAILD (Integer.MAX_VALUE), so callers can tell a
		// missing id apart from 0.
		return new IntentChapterResultInfo(intent.getIntExtra(tid_key,
				INT_FAILD));
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public void writeToIntent(Intent i) {
		if (i == null) {
			Log.e(this.getClass().getSimpleName(),
					"writeToIntent and your intent is null");
			return;
		}
		i.putExtra(tid_key, tid);

	}

}
