/*
 * Passes a book id and a chapter id through an Intent as the "bid" and "tid" int extras.
 */
package cn.xs8.app.reader.content;

import android.content.Intent;
import android.util.Log;

public class IntentReadbookInfo {
	public static final int INT_FAILD = Integer.MAX_VALUE;
	private static String bid_key = "bid";
	private static String tid_key = "tid";
	private int tid = 0;
	private int bid = 0;

	/**
	 * The argument order is bid then tid, the opposite of the field order.
	 */
	public IntentReadbookInfo(int bid, int tid) {
		
		this.tid = tid;
		this.bid = bid;

	}

	public static IntentReadbookInfo getInfo(Intent intent) {
		if (intent == null) {
			return null;
		}
		// Each id that is missing from the Intent is set to INT_FAILD (Integer.MAX_VALUE) on its
		// own, so one can be valid while the other is not.
		return new IntentReadbookInfo(intent.getIntExtra(bid_key,INT_FAILD),
				intent.getIntExtra(tid_key, INT_FAILD));
	}

	public int getBid() {
		return bid;
	}

	public int getTid() {
		return tid;
	}

	public void setBid(int bid) {
		this.bid = bid;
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
		i.putExtra(bid_key, bid);
		i.putExtra(tid_key, tid);
	}
}
