/*
 * Feeds chapter titles from a list of ChapterInfo to a list view and turns a tapped position into
 * an IntentChapterResultInfo holding that chapter's id. The Activity is kept only for its layout
 * inflater.
 */
package cn.xs8.app.reader.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.comment.R;

import cn.xs8.app.reader.content.ChapterInfo;
import cn.xs8.app.reader.content.IntentChapterResultInfo;

import java.util.ArrayList;

public class BookChapterAdpater extends BaseAdapter{

	ArrayList<ChapterInfo> infos;
	Activity activity;
	public BookChapterAdpater(Activity activity,ArrayList<ChapterInfo> infos){
		this.activity = activity;
		this.infos = infos;
	}
	
	@Override
	public int getCount() {
		// A null list shows as empty rather than failing.
		return infos != null?infos.size():0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row only has its title reset; otherwise a new row is inflated from the
		// chapter item layout.
		if(convertView != null){
			((TextView)convertView.findViewById(R.id.reader_chapter_list_item_title)).setText(infos.get(position).getChapter_title());
		}else{
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.xs8_reader_bookchapter_list_item, null);
			((TextView)convertView.findViewById(R.id.reader_chapter_list_item_title)).setText(infos.get(position).getChapter_title());
		}
		return convertView;
	}

	/**
	 * position must be a valid index into infos, or get throws.
	 */
	public IntentChapterResultInfo onClick(int position) {
		return new IntentChapterResultInfo(infos.get(position).getChapter_id());
	}

}
