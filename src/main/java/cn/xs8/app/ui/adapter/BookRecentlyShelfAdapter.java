/*
 * Backs the bookshelf's recently-read list. Each Book in mData becomes a row showing its title,
 * author, an update line and a cover loaded through the image loader. Rows reach the list through
 * CheckListAdapter.getView, which calls getItemView and then sets the row's checkbox for the
 * current choice mode. Cover clicks go to the owning activity, with a CoverTag naming the row and
 * the book. onClickCover records which book's toolbar is open and redraws the list, so at most
 * that one row shows it.
 */
package cn.xs8.app.ui.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.comment.R;

import cn.xs8.app.Xs8_Application;
import cn.xs8.app.activity.Xs8_BookShelfActivity;
import cn.xs8.app.content.Book;
import cn.xs8.app.global.AppConfig;
import cn.xs8.app.global.GlobalValues;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class BookRecentlyShelfAdapter extends CheckListAdapter implements
		View.OnClickListener {
	protected ImageLoader imageLoader;
	/**
	 * Shared display options from GlobalValues, passed to every cover load.
	 */
	DisplayImageOptions options = GlobalValues.options;
	private OnItemLongClickListener mListener;
	ArrayList<Book> mData = new ArrayList<Book>();

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		mListener = listener;
	}

	public interface OnItemLongClickListener {
		void OnItemLongClick(Book book);
	}

	public void delData(Object t) {
		mData.remove(t);
		notifyDataSetChanged();
	}

	private Xs8_BookShelfActivity mContext;
	private Book book;
	/**
	 * Book last passed to onClickCover. getItemView compares it by reference, so a reloaded copy
	 * of the same book does not match.
	 */
	private Book selectBookCover;
	private boolean selectBookCoveIsShow;
	LayoutInflater mInflater;

	/**
	 * Runs the superclass constructor first, which makes this adapter the list's item click
	 * listener. It then initialises the image loader singleton with the app's download
	 * configuration before any row is drawn.
	 */
	public BookRecentlyShelfAdapter(Xs8_BookShelfActivity context,
			ListView mListView, int checkBoxId) {
		super(mListView, checkBoxId);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = new ArrayList<Book>();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(Xs8_Application.getImageDownloadConfig());
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	public ArrayList<Book> getData() {
		return mData;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getItemView(final int position, View convertView,
			ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.xs8_bookself_booklist_item, null);
		}
		// Stored in fields, so after each pass they hold the book of the row bound most recently.
		book = mData.get(position);
		bid = book.getBid();

		ImageView bookImg = (ImageView) view
				.findViewById(R.id.bookself_item_cover);
		bookImg.setOnClickListener(mContext);
		// The tag lets the activity's click handler get both the book and the row view from the
		// clicked cover.
		bookImg.setTag(new CoverTag(view, book));
		TextView bookName = (TextView) view
				.findViewById(R.id.bookself_item_book_name);
		TextView bookAuthor = (TextView) view
				.findViewById(R.id.bookself_item_book_author);
		TextView bookTime = (TextView) view
				.findViewById(R.id.bookself_item_updatatime);
		// The toolbar shows only outside multi-select mode, only for the selected book and only
		// while the show flag is set. Every other row, recycled views included, is set back to
		// GONE.
		if (isChoice_mode_none() && selectBookCover != null
				&& selectBookCover == book && selectBookCoveIsShow) {
			view.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.toolbar).setVisibility(View.GONE);
		}

		// The update flag takes priority over the date. pubtime is multiplied by 1000 to give the
		// milliseconds SimpleDateFormat expects, e.g. 90 becomes 90000. A non-numeric value makes
		// Long.valueOf throw.
		if (book.ismIsUpdate()) {
			bookTime.setText(Html.fromHtml("<font color=#FF6600>有最新章节更新</font>"));
		} else if (book.getPubtime() != null
				&& !book.getPubtime().equals("")) {
			// pubtime is in seconds
			Long time = Long.valueOf(book.getPubtime());
			bookTime.setText("更新："
					+ new SimpleDateFormat("yyyy-MM-dd").format(time * 1000));
		} else {
			bookTime.setText("");
		}
		bookName.setText(book.getTitle());
		if (book.getAuthor() == null) {
			bookAuthor.setText("");
		} else {
			bookAuthor.setText("作者：" + book.getAuthor());
		}
		String uri = AppConfig.getCoverUrl(book.getBid());
		imageLoader.displayImage(uri, bookImg, options);
		return view;
	}

	private String bid;

	public class CoverTag {
		public Book book;
		public View convertView;

		public CoverTag(View v, Book b) {
			book = b;
			convertView = v;
		}

	}

	@Override
	public void onItemClicked(AdapterView<?> parent, View view,
			int position, long id) {

	}

	/**
	 * A null list is ignored and the old data kept. Otherwise the caller's list becomes the
	 * backing list itself, and no refresh is triggered here.
	 */
	public void setData(ArrayList<Book> data) {
		if (data == null) {
			return;
		}
		mData = data;
	}

	public boolean isChoice_mode_none() {
		return current_mode == CheckListAdapter.CHOICE_MODE_NONE;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * notifyDataSetChanged makes getItemView recheck the toolbar on every visible row.
	 */
	public void onClickCover(Book book, boolean isShow) {
		selectBookCover = book;
		selectBookCoveIsShow = isShow;
		notifyDataSetChanged();
	}
}
