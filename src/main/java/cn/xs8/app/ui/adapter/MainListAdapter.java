/*
 * Flattens a list of MainListCategroy groups into one sequence of MainListItem rows. Each row is
 * drawn with a colour strip, a title, a description and an image. getCount sums the item lists of
 * all categories, and getMainListItem walks them in order to map a flat position back to its item.
 * Nothing in a row marks where one category ends.
 */
package cn.xs8.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.comment.R;

import cn.xs8.app.content.MainListCategroy;
import cn.xs8.app.content.MainListItem;
import cn.xs8.app.global.GlobalValues;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MainListAdapter extends BaseAdapter{
	ArrayList<MainListCategroy> list;
	Context context;
	LayoutInflater inflater;
	ListView mListView;
	ImageLoader imageLoader;
	public MainListAdapter(Context context , ListView listview) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		mListView = listview;
		imageLoader = ImageLoader.getInstance();
	}
	@Override
	public int getCount() {
		// A null category list gives zero rows, and an empty category adds nothing.
		int count = 0;
		if(list != null){
			for (int i = 0; i < list.size(); i++) {
				count += list.get(i).mList.size();
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return getMainListItem(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = inflater.inflate(R.layout.xs8_main_list_item, null);
		}
		
		setupViewByPosition(convertView,position);
		return convertView;
	}

	DisplayImageOptions options = GlobalValues.mainlist_options;
	private void setupViewByPosition(View convertView, int position) {
		final MainListItem mainListItem = getMainListItem(position);
		// An out-of-range position leaves the recycled view unchanged.
		if(mainListItem ==null){
			return;
		}
		convertView.findViewById(R.id.main_listitem_color).setBackgroundColor(mainListItem.getColor());
		TextView mainListTitle = (TextView) convertView.findViewById(R.id.main_listitem_title);
		mainListTitle.setText(mainListItem.getTitle());
		TextView description = (TextView) convertView.findViewById(R.id.main_listitem_description);
		description.setText(mainListItem.getContentdescription());
		ImageView image = (ImageView) convertView.findViewById(R.id.main_listitem_image);
		// Images load through the shared loader with the main-list options.
		ImageLoader.getInstance().displayImage(mainListItem.getImgurl(), image,options);
	}
	// flat position across all categories
	public MainListItem getMainListItem(int position) {
		// Counts down from position while walking the categories in order. With categories of 2
		// and 3 items, position 3 steps past the first category's two items and one more, then
		// returns the second item of the second category.
		if(position<getCount()){
			int count = position;
			for (int i = 0; i < list.size(); i++) {
				for (int j = 0; j < list.get(i).mList.size(); j++) {
					if(count == 0 ){
						return list.get(i).mList.get(j);
					}
					count--;
				}
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Replaces the categories and redraws. A null list is accepted and shows no rows.
	 */
	public void setData(ArrayList<MainListCategroy> list) {
		this.list = list;
		notifyDataSetChanged();
	}

}
