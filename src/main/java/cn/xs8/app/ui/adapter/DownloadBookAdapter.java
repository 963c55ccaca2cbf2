/*
 * Lists DownloadBook entries, each row showing a title, a state text and a progress bar. Download
 * code changes progress and state by book id. Each update finds the entry by scanning mDbooks for
 * a matching bid, changes it in place, then calls notifyDataSetChanged so visible rows re-read it.
 * getData and delData lock on the adapter, while the bulk state updates lock on the list object.
 */
package cn.xs8.app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.comment.R;

import cn.xs8.app.content.DownloadBook;

import java.util.ArrayList;

public class DownloadBookAdapter extends BaseAdapter {
	ArrayList<DownloadBook> mDbooks = new ArrayList<DownloadBook>();
	LayoutInflater mInflater;

	public DownloadBookAdapter(Activity activity) {
		mInflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return mDbooks.size();
	}

	/**
	 * A position at or past the end gives null instead of throwing; a negative one still throws.
	 */
	public synchronized DownloadBook getData(int position) {
		return (position < mDbooks.size()) ? mDbooks.get(position) : null;
	}

	@Override
	public Object getItem(int position) {
		return getData(position);

	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Book of the row bound most recently. It is also set as the row's tag, so click handlers can
	 * read it from the view.
	 */
	DownloadBook dBook = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.xs8_download_item, null);
		}
		TextView bookName = (TextView) view.findViewById(R.id.download_bookname);
		dBook = mDbooks.get(position);
		bookName.setText(dBook.getTitle());

		TextView downloadFlag = (TextView) view.findViewById(R.id.download_flag);
		downloadFlag.setText(dBook.getDownloadState());

		ProgressBar downloadProgressBar = (ProgressBar) view
				.findViewById(R.id.download_progress_bar);
		downloadProgressBar.setProgress(dBook.getProgress());
		view.setTag(dBook);
		return view;
	}

	/**
	 * 当在进行下载时更新进度
	 * 
	 * @param dbookId
	 * @param progress
	 */
	public void updataProgressPosition(String dbookId, int progress) {
		// Unknown ids are ignored. Reaching 100 also marks the entry finished, so updataAllPause
		// leaves it alone.
		int position = position(dbookId);
		if (position != NOT_DATA) {
			mDbooks.get(position).setProgress(progress);
			if(progress == 100){
				mDbooks.get(position).setDownloadState(DownloadBook.DB_STATE_DOWN_FINASH);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Linear scan where the first match wins. An entry with a null bid would throw here.
	 */
	private int position(String dbookId) {
		for (int i = 0; i < mDbooks.size(); i++) {
			if (mDbooks.get(i).getBid().equals(dbookId)) {
				return i;
			}
		}
		return NOT_DATA;
	}

	public synchronized void delData(int position) {
		if (position < mDbooks.size()) {
			mDbooks.remove(position);
		}
	}

	/**
	 * 所有任务暂停
	 */
	public void updataAllPause() {

		synchronized (mDbooks) {
			for (int i = 0; i < mDbooks.size(); i++) {
				// Entries already finished, by state or by full progress, keep their state; every
				// other entry becomes paused.
				if (mDbooks.get(i).getInnerDownloadState() != DownloadBook.DB_STATE_DOWN_FINASH && mDbooks.get(i).getProgress()!= 100) {
					mDbooks.get(i).setDownloadState(DownloadBook.DB_STATE_DOWN_PAUSH);
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Sentinel returned by position(). Integer.MAX_VALUE is never a valid list index.
	 */
	public static final int NOT_DATA = Integer.MAX_VALUE;

	/**
	 * The given list is used directly as the backing list.
	 */
	public void setDataSet(ArrayList<DownloadBook> dbooks) {
		this.mDbooks = dbooks;
		notifyDataSetChanged();
	}
	public void putDownBook(DownloadBook dbook){
		mDbooks.add(dbook);
		notifyDataSetChanged();
	}

	public void setCurrentPause(String bid) {
		setCurrentState(bid,DownloadBook.DB_STATE_DOWN_PAUSH);
	}
	/**
	 * Unlike updataProgressPosition, this changes every entry with the given bid, not just the
	 * first.
	 */
	public void setCurrentState(String bid,int state) {
		synchronized (mDbooks) {
			for (int i = 0; i < mDbooks.size(); i++) {
				if (mDbooks.get(i).getBid().equals(bid)) {
					mDbooks.get(i).setDownloadState(state);
				}
			}
		}
		notifyDataSetChanged();
	}
	public void setCurentDownloading(String bid) {
		setCurrentState(bid,DownloadBook.DB_STATE_DOWN_DODWLOADING);	}
}
