/*
 * Holds User entries appended through addInfo and reports their count and items to a list. getView
 * returns a recycled or newly inflated bookshelf row layout without binding any user field to it.
 */
package cn.xs8.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.comment.R;

import cn.xs8.app.content.User;

import java.util.ArrayList;

public class UserInfoAdapter extends BaseAdapter {
	LayoutInflater mInflater;
	ArrayList<User> userInfo;
	private Context mContext;
	public UserInfoAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext =context;
		userInfo = new ArrayList<User>();
	}

	/**
	 * Each call appends one entry and redraws the list.
	 */
	public void addInfo(User userinfo) {
		userInfo.add(userinfo);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return userInfo.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end give null instead of throwing.
		return position < userInfo.size() ? userInfo.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	int position = 0;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.xs8_bookself_booklist_item, null);
		}
		return view;
	}
}
