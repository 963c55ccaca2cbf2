/*
 * Shows a book-shelf screen with one pull-to-refresh list that can display any of six shelves:
 * recently read, the "998" shelf, the network-favorites shelf, and shelves "1" to "3". Picking a
 * shelf loads its books from DataCenterHelper into one of six list fields and hands that same list
 * to the single adapter. Later reloads find the current shelf by comparing the adapter's data to
 * those fields by identity. A toolbar switches the list into a multi-choice edit mode for batch
 * free or paid downloads and for local or server-side deletes. Tapping a cover opens a per-book
 * toolbar. Tapping a row opens the reader, first fetching the chapter catalogue when it is missing
 * or the book is flagged as updated.
 */
package cn.xs8.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.comment.R;

import cn.xs8.app.content.BeanParent;
import cn.xs8.app.content.Book;
import cn.xs8.app.content.BookShelfCase;
import cn.xs8.app.content.DelFavorite;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.ActivityM;
import cn.xs8.app.global.AppConfig;
import cn.xs8.app.global.CommentConfig;
import cn.xs8.app.network.HttpDownloadM;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.network.HttpInterfaceListener;
import cn.xs8.app.network.HttpInterfaceTask;
import cn.xs8.app.network.Network;
import cn.xs8.app.reader.activity.BookReaderActivity;
import cn.xs8.app.reader.content.IntentReadbookInfo;
import cn.xs8.app.reader.setting.GlobeSet;
import cn.xs8.app.reader.ui.ToastUtil;
import cn.xs8.app.reader.util.ActivityAnimation;
import cn.xs8.app.reader.util.PathUtils;
import cn.xs8.app.ui.MyListView;
import cn.xs8.app.ui.SpringDialog;
import cn.xs8.app.ui.adapter.BookRecentlyShelfAdapter;
import cn.xs8.app.ui.adapter.CheckListAdapter;
import cn.xs8.app.utils.FileUtil;
import cn.xs8.app.utils.GeneralUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 书架
 * 
 */
public class Xs8_BookShelfActivity extends Xs8_BaseActivity {
	/**
	 * Value of Message.what that MyHandler reacts to; setSelfData posts it after each data swap.
	 */
	private static final int UPDATA_SHELF = -252706815;
	// 我的收藏
	private MyListView list01;
	/**
	 * Single adapter for every shelf; setSelfData replaces its data instead of creating a new
	 * adapter.
	 */
	private BookRecentlyShelfAdapter mBookRecentlyShelfAdapter;
	/**
	 * Book id shared by the row-click listener, the catalogue menu item and toReader; toReader
	 * clears it to "" after launching the reader.
	 */
	private String bid;// 书籍id
	/**
	 * Snapshot of the adapter's check states, taken by the two delete methods before they remove
	 * anything.
	 */
	private SparseBooleanArray checkedRows;
	// 当前显示的书架名称
	private TextView bookShelfName;
	// 默认检索组件
	private View default_retrieval;
	// 操作书架弹出框架
	SpringDialog mNavMenus;
	/**
	 * Settings holder; it supplies and persists the first-use flag for the help overlay.
	 */
	GlobeSet mSet;

	// 点击移除弹出框架
	Dialog cancel;

	// 点击下载弹出框架
	Dialog downLoad;

	/**
	 * Container of the list; the download and edit-mode entry branches only act while it is
	 * visible.
	 */
	LinearLayout zuijin;

	/* 图片加载工具 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Loaded in onCreate and onResume; cleared and saved once the user opens the operations
	 * toolbar on a non-empty list.
	 */
	boolean isFirstUseBookself = false;

	/**
	 * One list per shelf. updateAdapter compares the adapter's current data against these
	 * references, so each must stay the exact object last passed to setSelfData.
	 */
	ArrayList<Book> zuijinBooks = new ArrayList<Book>();// 最近阅读
	ArrayList<Book> dingyueBooks = new ArrayList<Book>();// 订阅
	ArrayList<Book> yidongBooks = new ArrayList<Book>();// 网络收藏
	ArrayList<Book> shujia1Books = new ArrayList<Book>();// 书架1
	ArrayList<Book> shujia2Books = new ArrayList<Book>();// 书架2
	ArrayList<Book> shujia3Books = new ArrayList<Book>();// 书架3

	/**
	 * Written by the free and paid batch-download paths; not read anywhere in this class.
	 */
	private boolean is_Vip = false;// 用于判断是否要付费下载
	/**
	 * Set by the empty-shelf refresh button so that the next successful favorites sync switches
	 * the screen to the network-favorites shelf.
	 */
	private boolean is_BOOK_NULL = false;
	/**
	 * Mode switch for the shared download dialog: true after a cover toolbar's download button
	 * (one book, book_Info), false after the edit toolbar's download button (all checked rows).
	 */
	private boolean is_BOOK_INFO = false;
	/**
	 * Row whose cover was last tapped; its toolbar buttons are wired to this activity.
	 */
	View selectedRow = null;
	private String uid;
	/**
	 * Static handle to the current instance, assigned in onCreate before super.onCreate runs.
	 */
	protected static Xs8_BookShelfActivity activity;
	private Book book = null;
	/**
	 * Book behind the last tapped cover; the cover, comment, catalogue and single-download actions
	 * all read it, so a cover tap must come first.
	 */
	private Book book_Info = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so that the static field is already set while the base
		// class initialises.
		activity = this;
		super.onCreate(savedInstanceState);
		/* 初始化设置信息 */
		mSet = GlobeSet.getInstance(this);
		/* 当为第一次使用书架时，显示快速上手信息 */
		isFirstUseBookself = mSet.isBookshelfFirstUse();

		// Must run before initlist and getBook, which use zuijin and default_retrieval.
		initLayout();

		// Null when no user is logged in; the shelf branches and refresh paths test for null
		// before any network sync.
		uid = GeneralUtil.getUid(getApplicationContext());

		// 初始化操作工具弹出框
		mNavMenus = new SpringDialog(this, R.style.readbookmenusty);
		// 设置弹出框内容布局
		mNavMenus.setContentView(R.layout.xs8_bookself_dialog_byselect_bookself);
		// The shelf chooser can be dismissed with back or an outside tap, unlike the delete and
		// download dialogs below.
		mNavMenus.setCancelable(true);
		// 设置点击窗口外部可以自动消失
		mNavMenus.setCanceledOnTouchOutside(true);

		// 获得初始化进入的书架
		bookShelfName = (TextView) findViewById(R.id.bookself_name);

		// 对操作工具设置监听事件
		findViewById(R.id.bookself_selecter).setOnClickListener(this);
		// All toolbar buttons share this activity as listener; onClick tells them apart by view
		// id.
		findViewById(R.id.top_nav_bookoperating).setOnClickListener(this);
		findViewById(R.id.top_nav_bookoperating_cancle).setOnClickListener(this);
		findViewById(R.id.top_nav_bookoperating_updata).setOnClickListener(this);
		findViewById(R.id.top_nav_bookoperating_checkall).setOnClickListener(this);
		findViewById(R.id.top_nav_bookoperating_del).setOnClickListener(this);

		// 对操作工具中的标签添加监听事件
		mNavMenus.findViewById(R.id.zuijin_chiose).setOnClickListener(this);
		// Each shelf button in the chooser also routes to onClick, which loads that shelf and
		// copies the button text into bookShelfName.
		mNavMenus.findViewById(R.id.dingyue_chiose).setOnClickListener(this);
		mNavMenus.findViewById(R.id.yidong_chiose).setOnClickListener(this);
		mNavMenus.findViewById(R.id.shujia1_chiose).setOnClickListener(this);
		mNavMenus.findViewById(R.id.shujia2_chiose).setOnClickListener(this);
		mNavMenus.findViewById(R.id.shujia3_chiose).setOnClickListener(this);

		// 设置操作工具框的显示位置
		mNavMenus.setLayout(getWindowManager(), getWindow(), null, findViewById(R.id.bookself_operating_content));

		// The adapter has to exist before getBook, because getBook calls setSelfData.
		initlist();
		// Needs mNavMenus and bookShelfName already set up, since it reads the chooser's button
		// text and dismisses the chooser.
		getBook(); // 默认加载最近阅读的书

		// 初始化移除弹出框
		cancel = new Dialog(this);
		// 设置弹出框内容布局
		cancel.setContentView(R.layout.xs8_bookself_dialog_bydel);
		// Delete dialog: "fuwu" removes books locally and on the server, "bendi" removes them
		// locally only, and "quxiao" leaves edit mode.
		cancel.setTitle("删除？");
		cancel.setCancelable(true);
		// 设置点击窗口外部不会消失
		cancel.setCanceledOnTouchOutside(false);
		// 对弹出框的控件进行监听
		cancel.findViewById(R.id.fuwu).setOnClickListener(this);
		cancel.findViewById(R.id.bendi).setOnClickListener(this);
		cancel.findViewById(R.id.quxiao).setOnClickListener(this);

		// 初始化下载弹出框
		downLoad = new Dialog(this);
		// 设置弹出框内容布局
		downLoad.setContentView(R.layout.xs8_bookshelf_dialog_bydownload);
		// Download dialog shared by batch and single-book downloads; is_BOOK_INFO decides which
		// one runs.
		downLoad.setTitle("下载？");
		downLoad.setCancelable(true);
		// 设置点击窗口外部不会消失
		downLoad.setCanceledOnTouchOutside(false);
		// 对弹出框的控件进行监听
		downLoad.findViewById(R.id.mianfei).setOnClickListener(this);
		downLoad.findViewById(R.id.shoufei).setOnClickListener(this);
		downLoad.findViewById(R.id.cancel).setOnClickListener(this);

		// 跳转到书城的工具
		findViewById(R.id.bookself_toshop).setOnClickListener(this);
	}

	@Override
	protected int getLayout() {
		return R.layout.xs8_bookself;
	}

	@Override
	public void onClick(View view) {
		// The base class receives every click first; the branches below then act by view id.
		super.onClick(view);
		int viewid = view.getId();
		// One if/else chain handles toolbar, chooser, dialog and cover-toolbar ids. A separate
		// check at the end handles cover taps identified by their tag.
		if (viewid == R.id.bookself_selecter) // 打开操作工具
		{
			// An already showing chooser is left as it is; a second tap does not close it.
			if (mNavMenus.isShowing()) {

			} else {
				mNavMenus.show();
			}
		} else if (viewid == R.id.top_nav_bookoperating_checkall) { // 选中所有
			// The checkbox has already toggled by the time onClick runs, so its new state picks
			// select-all or clear.
			CheckBox ckb = (CheckBox) findViewById(R.id.top_nav_bookoperating_checkall);
			if (ckb.isChecked())
				mBookRecentlyShelfAdapter.allCheck();
			else
				mBookRecentlyShelfAdapter.clearCheck();
		} else if (viewid == R.id.top_nav_bookoperating_updata) { // 下载
			// Batch download only works while the list container is visible. The loop stops at the
			// first checked row, opens the dialog in batch mode and returns. With no checked rows
			// it falls through to the hint.
			if (zuijin.getVisibility() == View.VISIBLE) {
				SparseBooleanArray checkStates = mBookRecentlyShelfAdapter.getCheckStates();
				for (int i = 0; mBookRecentlyShelfAdapter.getCount() > i; i++) {
					if (checkStates.get(i)) {// 判断有没有选中的书
						downLoad.show();
						is_BOOK_INFO = false;
						return;
					}
				}
				showText("请选择要下载的小说！");
			}
		} else if (viewid == R.id.top_nav_bookoperating_del) { // 移除
			// Same first-checked-row scan as the download branch, but without the visibility
			// check.
			SparseBooleanArray checkStates = mBookRecentlyShelfAdapter.getCheckStates();
			for (int i = 0; mBookRecentlyShelfAdapter.getCount() > i; i++) {
				if (checkStates.get(i)) {// 判断有没有选中的书
					cancel.show();
					return;
				}
			}
			showText("请选择要删除的小说！");

		} else if (viewid == R.id.top_nav_bookoperating_cancle) {
			// Leaves edit mode by swapping the toolbar back to the normal view.
			findViewById(R.id.bookself_operating_content_edit).setVisibility(View.GONE);
			findViewById(R.id.bookself_operating_content_nomal).setVisibility(View.VISIBLE);
			if (zuijin.getVisibility() == View.VISIBLE) {
				// Every exit from the edit toolbar passes CHOICE_MODE_NONE and restores list01Listener.
				// Entering it passes CHOICE_MODE_MULTIPLE and hands item taps to the adapter.
				mBookRecentlyShelfAdapter.setChoseMode(CheckListAdapter.CHOICE_MODE_NONE);
				list01.setOnItemClickListener(list01Listener);
			}
		}

		// 处理操作栏事件
		if (viewid == R.id.top_nav_bookoperating) {
			// Edit mode needs at least one book; an empty list only gets a toast.
			if (zuijin.getVisibility() == View.VISIBLE) {
				if (mBookRecentlyShelfAdapter.getCount() == 0) {
					showText("无图书可供操作！");
				} else {
					findViewById(R.id.bookself_operating_content_edit).setVisibility(View.VISIBLE);
					findViewById(R.id.bookself_operating_content_nomal).setVisibility(View.GONE);
					mBookRecentlyShelfAdapter.setChoseMode(CheckListAdapter.CHOICE_MODE_MULTIPLE);
					// 进入编辑时没有选中的书，“全选”也不能保持上次的勾选
					((CheckBox) findViewById(R.id.top_nav_bookoperating_checkall)).setChecked(false);
					// While in edit mode the adapter receives row taps, so a tap toggles a check
					// instead of opening the reader.
					list01.setOnItemClickListener(mBookRecentlyShelfAdapter);
				}
			}
			// The help overlay is hidden and the first-use flag saved as false only on a non-empty
			// list, the same condition onResume uses to show the overlay.
			if((mBookRecentlyShelfAdapter.getCount() != 0) && isFirstUseBookself){
				findViewById(R.id.inner_help_bookshelf).setVisibility(View.GONE);
				isFirstUseBookself = false;
				mSet.setBookshelfFirstUse(isFirstUseBookself);
			}
		} else if (viewid == R.id.zuijin_chiose) {
			// Only the recently-read branch calls setnotRefreshable(false), and only the other
			// shelves install a pull-to-refresh listener through updateUserFavorite.
			list01.setnotRefreshable(false);
			// Reload from storage on each pick. A null or empty result shows the empty view, and
			// setSelfData still receives that result.
			zuijinBooks = DataCenterHelper.getAllBookByLastRead(Xs8_BookShelfActivity.this);
			if (zuijinBooks == null || zuijinBooks.size() == 0) {
				booksIsNull();
			} else {
				list01.setVisibility(View.VISIBLE);
				default_retrieval.setVisibility(View.GONE);
			}
			setSelfData(zuijinBooks);
			Button b = (Button) mNavMenus.findViewById(R.id.zuijin_chiose);
			bookShelfName.setText(b.getText());
			mNavMenus.dismiss();
		} else if (viewid == R.id.dingyue_chiose) {
			// Each non-recent shelf follows the same steps: load by shelf key and uid, show the
			// empty view or the list, and install pull-to-refresh only when logged in.
			dingyueBooks = DataCenterHelper.getBookShelf(getApplicationContext(), "998", uid);
			if (dingyueBooks == null || dingyueBooks.size() == 0) {
				booksIsNull();
			} else {
				list01.setVisibility(View.VISIBLE);
				default_retrieval.setVisibility(View.GONE);
				if (uid == null) {
					this.showText("请登录再下拉刷新书架！");
				} else {
					updateUserFavorite();
				}
			}
			setSelfData(dingyueBooks);
			Button b = (Button) mNavMenus.findViewById(R.id.dingyue_chiose);
			bookShelfName.setText(b.getText());
			mNavMenus.dismiss();
		} else if (viewid == R.id.yidong_chiose) {
			// The network-favorites shelf key comes from AppConfig, not from a literal.
			yidongBooks = DataCenterHelper.getBookShelf(getApplicationContext(), AppConfig.getBookShelfNetworkIndex(),
					uid);
			if (yidongBooks == null || yidongBooks.size() == 0) {
				booksIsNull();
			} else {
				list01.setVisibility(View.VISIBLE);
				default_retrieval.setVisibility(View.GONE);
				if (uid == null) {
					this.showText("请登录再下拉刷新书架！");
				} else {
					updateUserFavorite();
				}
			}
			setSelfData(yidongBooks);
			Button b = (Button) mNavMenus.findViewById(R.id.yidong_chiose);
			bookShelfName.setText(b.getText());
			mNavMenus.dismiss();
		} else if (viewid == R.id.shujia1_chiose) {
			shujia1Books = DataCenterHelper.getBookShelf(getApplicationContext(), "1", uid);
			if (shujia1Books == null || shujia1Books.size() == 0) {
				booksIsNull();
			} else {
				list01.setVisibility(View.VISIBLE);
				default_retrieval.setVisibility(View.GONE);
				if (uid == null) {
					this.showText("请登录再下拉刷新书架！");
				} else {
					updateUserFavorite();
				}
			}
			setSelfData(shujia1Books);
			Button b = (Button) mNavMenus.findViewById(R.id.shujia1_chiose);
			bookShelfName.setText(b.getText());
			mNavMenus.dismiss();
		} else if (viewid == R.id.shujia2_chiose) {
			shujia2Books = DataCenterHelper.getBookShelf(getApplicationContext(), "2", uid);
			if (shujia2Books == null || shujia2Books.size() == 0) {
				booksIsNull();
			} else {
				list01.setVisibility(View.VISIBLE);
				default_retrieval.setVisibility(View.GONE);
				if (uid == null) {
					this.showText("请登录再下拉刷新书架！");
				} else {
					updateUserFavorite();
				}
			}
			setSelfData(shujia2Books);
			Button b = (Button) mNavMenus.findViewById(R.id.shujia2_chiose);
			bookShelfName.setText(b.getText());
			mNavMenus.dismiss();
		} else if (viewid == R.id.shujia3_chiose) {
			shujia3Books = DataCenterHelper.getBookShelf(getApplicationContext(), "3", uid);
			if (shujia3Books == null || shujia3Books.size() == 0) {
				booksIsNull();
			} else {
				list01.setVisibility(View.VISIBLE);
				default_retrieval.setVisibility(View.GONE);
				if (uid == null) {
					this.showText("请登录再下拉刷新书架！");
				} else {
					updateUserFavorite();
				}
			}
			setSelfData(shujia3Books);
			Button b = (Button) mNavMenus.findViewById(R.id.shujia3_chiose);
			bookShelfName.setText(b.getText());
			mNavMenus.dismiss();
		} else if (viewid == R.id.fuwu) {
			// Server-side delete. updateAdapter then reloads the current shelf from storage, and
			// row taps go back to list01Listener.
			delNetBooksContent();
			updateAdapter();
			list01.setOnItemClickListener(list01Listener);
		} else if (viewid == R.id.bendi) {
			delBooksContent();
			updateAdapter();
			list01.setOnItemClickListener(list01Listener);
		} else if (viewid == R.id.quxiao) {
			// Cancel in the delete dialog leaves edit mode without deleting anything.
			mBookRecentlyShelfAdapter.setChoseMode(CheckListAdapter.CHOICE_MODE_NONE);
			findViewById(R.id.bookself_operating_content_edit).setVisibility(View.GONE);
			findViewById(R.id.bookself_operating_content_nomal).setVisibility(View.VISIBLE);
			cancel.dismiss();
			list01.setOnItemClickListener(list01Listener);
		} else if (viewid == R.id.bookself_toshop) {
			intentToWeb(AppConfig.getBookShopIndex());
		} else if (viewid == R.id.mianfei) {
			// Single-book free download of book_Info. book_Info is set only by a cover tap, which
			// precedes the cover toolbar's download button.
			if (is_BOOK_INFO) {
				// 单一书籍的免费下载
				if (Network.IsHaveInternet(getApplicationContext())) {
					is_BOOK_INFO = false;
					Toast.makeText(getApplicationContext(), "后台下载中，请稍等片刻！", Toast.LENGTH_SHORT).show();
					// 书籍下载表中增加下载任务
					DataCenterHelper.addDownLoadBook(getApplicationContext(), book_Info.getBid(), 0, 0);
					HttpDownloadM.downLoadBook(book_Info.getBid(), HttpDownloadM.Config.ONLY_FREE);
				} else {
					Toast.makeText(getApplicationContext(), "请先联网再操作！", Toast.LENGTH_SHORT).show();
				}
			} else {
				// 批量的免费下载
				if (Network.IsHaveInternet(getApplicationContext())) {
					// Batch free download: each checked row is recorded with addDownLoadBook flags
					// (0, 0) and queued with ONLY_FREE.
					is_Vip = false;
					Toast.makeText(getApplicationContext(), "后台下载中，请稍等片刻！", Toast.LENGTH_SHORT).show();
					SparseBooleanArray checkStates = mBookRecentlyShelfAdapter.getCheckStates();
					for (int i = 0; i < mBookRecentlyShelfAdapter.getCount(); i++) {
						if (checkStates.get(i)) {
							Book b = (Book) mBookRecentlyShelfAdapter.getItem(i);
							bid = b.getBid();
							DataCenterHelper.addDownLoadBook(getApplicationContext(), bid, 0, 0);
							HttpDownloadM.downLoadBook(bid, HttpDownloadM.Config.ONLY_FREE);
						}
					}
				} else {
					Toast.makeText(getApplicationContext(), "请先联网再操作！", Toast.LENGTH_SHORT).show();
				}
				// Edit mode is left whether or not a network was available.
				mBookRecentlyShelfAdapter.setChoseMode(CheckListAdapter.CHOICE_MODE_NONE);
				findViewById(R.id.bookself_operating_content_edit).setVisibility(View.GONE);
				findViewById(R.id.bookself_operating_content_nomal).setVisibility(View.VISIBLE);
			}
			// Runs for both the single-book and batch paths: closes the dialog, restores normal
			// row taps and reloads the shelf.
			downLoad.dismiss();
			list01.setOnItemClickListener(list01Listener);
			updateAdapter();
		} else if (viewid == R.id.shoufei) {
			// Paid download needs a logged-in user. The user then confirms in an AlertDialog, and
			// its buttons run after this onClick has returned.
			downLoad.dismiss();
			// 付费下载
			if (uid != null) {
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle("下载提示：");
				b.setMessage(CommentConfig.MSG_DOWNLOAD_VIP);
				b.setPositiveButton(CommentConfig.MSG_DOWNLOAD_TITLE, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// is_BOOK_INFO is read when the confirm button is pressed, not when the
						// dialog opens.
						if (is_BOOK_INFO) {
							is_BOOK_INFO = false;
							// 单一书籍收费下载
							if (Network.IsHaveInternet(getApplicationContext())) {
								Toast.makeText(getApplicationContext(), "后台下载中，请稍等片刻！", Toast.LENGTH_SHORT).show();
								// 书籍下载表中增加下载任务
								if (book_Info.isPunchBook()) {
									// 打赏书籍的下载
									DataCenterHelper.addDownLoadBook(Xs8_BookShelfActivity.this, book_Info.getBid(), 1,
											1);
									// Books marked as punch books use addDownLoadBook flags (1, 1)
									// and mode 15794179. Other paid downloads use (1, 0) and mode
									// 15794178.
									HttpDownloadM.downLoadBook(book_Info.getBid(), 15794179);
								} else {
									DataCenterHelper.addDownLoadBook(Xs8_BookShelfActivity.this, book_Info.getBid(), 1,
											0);
									HttpDownloadM.downLoadBook(book_Info.getBid(), 15794178);
								}
							} else {
								Toast.makeText(getApplicationContext(), "请先联网再操作！", Toast.LENGTH_SHORT).show();
							}

							mBookRecentlyShelfAdapter.setChoseMode(CheckListAdapter.CHOICE_MODE_NONE);
							findViewById(R.id.bookself_operating_content_edit).setVisibility(View.GONE);
							findViewById(R.id.bookself_operating_content_nomal).setVisibility(View.VISIBLE);
							list01.setOnItemClickListener(list01Listener);
							updateAdapter();
						} else {
							if (Network.IsHaveInternet(getApplicationContext())) {
								// Batch paid download applies the same punch-book split to every
								// checked row.
								is_Vip = true;
								Toast.makeText(getApplicationContext(), "后台下载中，请稍等片刻！", Toast.LENGTH_SHORT).show();
								SparseBooleanArray checkStates = mBookRecentlyShelfAdapter.getCheckStates();
								for (int i = 0; i < mBookRecentlyShelfAdapter.getCount(); i++) {
									if (checkStates.get(i)) {// 判断有没有选中的书
										Book b = (Book) mBookRecentlyShelfAdapter.getItem(i);
										bid = b.getBid();
										if (b.isPunchBook()) {
											// 打赏书籍的下载
											DataCenterHelper.addDownLoadBook(Xs8_BookShelfActivity.this, bid, 1, 1);
											HttpDownloadM.downLoadBook(bid, 15794179);
										} else {
											DataCenterHelper.addDownLoadBook(Xs8_BookShelfActivity.this, bid, 1, 0);
											HttpDownloadM.downLoadBook(bid, 15794178);
										}
									}
								}
							} else {
								Toast.makeText(getApplicationContext(), "请先联网再操作！", Toast.LENGTH_SHORT).show();
							}
							mBookRecentlyShelfAdapter.setChoseMode(CheckListAdapter.CHOICE_MODE_NONE);
							findViewById(R.id.bookself_operating_content_edit).setVisibility(View.GONE);
							findViewById(R.id.bookself_operating_content_nomal).setVisibility(View.VISIBLE);
							list01.setOnItemClickListener(list01Listener);
							updateAdapter();
						}
					}
				});
				// Declining the paid download still leaves edit mode and reloads the shelf.
				b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mBookRecentlyShelfAdapter.setChoseMode(CheckListAdapter.CHOICE_MODE_NONE);
						findViewById(R.id.bookself_operating_content_edit).setVisibility(View.GONE);
						findViewById(R.id.bookself_operating_content_nomal).setVisibility(View.VISIBLE);
						list01.setOnItemClickListener(list01Listener);
						updateAdapter();
					}
				});
				b.show();
			} else {
				// Without a uid the login float opens and edit mode is left at once, without any
				// download.
				Toast.makeText(this, "请登录后操作", Toast.LENGTH_SHORT).show();
				ActivityM.toLoginFloat(this, null);
				ActivityAnimation.defaultAnimation(this);
				mBookRecentlyShelfAdapter.setChoseMode(CheckListAdapter.CHOICE_MODE_NONE);
				findViewById(R.id.bookself_operating_content_edit).setVisibility(View.GONE);
				findViewById(R.id.bookself_operating_content_nomal).setVisibility(View.VISIBLE);
				list01.setOnItemClickListener(list01Listener);
				updateAdapter();
			}
		} else if (viewid == R.id.cancel) {
			// Closes the download dialog and leaves edit mode without starting a download.
			downLoad.dismiss();
			mBookRecentlyShelfAdapter.setChoseMode(CheckListAdapter.CHOICE_MODE_NONE);
			findViewById(R.id.bookself_operating_content_edit).setVisibility(View.GONE);
			findViewById(R.id.bookself_operating_content_nomal).setVisibility(View.VISIBLE);
			list01.setOnItemClickListener(list01Listener);
		} else if (viewid == R.id.bookself_item_to_cover) {
			// 书架图书封面点击
			if (Network.IsHaveInternet(this)) {
				// Opens the book's cover page through ActivityM; book_Info comes from the last
				// cover tap.
				ActivityM.toBookShop(this, AppConfig.getBookCoverPage(book_Info.getBid()));
				ActivityAnimation.animation_ToChapter(this);
			} else {
				ToastUtil.showToast(this, getString(R.string.toast_please_opennet), Toast.LENGTH_SHORT);
			}
		} else if (viewid == R.id.bookself_item_to_comment_reward) {
			// 书架图书评论、打赏点击
			if (Network.IsHaveInternet(this)) {
				ActivityM.toBookShop(this, AppConfig.getBookCommentPage(book_Info.getBid()));
				ActivityAnimation.animation_ToChapter(this);
			} else {
				ToastUtil.showToast(this, getString(R.string.toast_please_opennet), Toast.LENGTH_SHORT);
			}
		} else if (viewid == R.id.bookself_item_download) {
			// 书架图书下载点击（点击下载，弹出是否下载的提示弹框）
			downLoad.show();
			is_BOOK_INFO = true;
		} else if (viewid == R.id.bookself_item_to_catalogue) {
			// 书架图书目录点击
			bid = book_Info.getBid();
			// Catalogue screen for the tapped cover's book; it needs no network check here.
			ActivityM.toBookChapter(this, bid);
			ActivityAnimation.animation_ToChapter(this);
		}

		// 点击书籍时切换工具栏并为其按钮设置监听
		if (mBookRecentlyShelfAdapter.isChoice_mode_none() && view.getTag() != null
				&& view.getTag() instanceof BookRecentlyShelfAdapter.CoverTag) {
			BookRecentlyShelfAdapter.CoverTag st = (BookRecentlyShelfAdapter.CoverTag) view.getTag();
			this.selectedRow = st.convertView;
			this.book_Info = st.book;
			// The row toolbar opens when hidden and closes when visible. Its four buttons are
			// re-bound each time, because the tapped row view may differ from the last one.
			if (st.convertView.findViewById(R.id.toolbar) != null) {

				View toolbar = this.selectedRow.findViewById(R.id.toolbar);
				if (toolbar.getVisibility() != View.VISIBLE) {
					mBookRecentlyShelfAdapter.onClickCover(st.book, true);
				} else {
					mBookRecentlyShelfAdapter.onClickCover(st.book, false);
				}
				this.selectedRow.findViewById(R.id.bookself_item_to_cover).setOnClickListener(this);
				this.selectedRow.findViewById(R.id.bookself_item_to_catalogue).setOnClickListener(this);
				this.selectedRow.findViewById(R.id.bookself_item_to_comment_reward).setOnClickListener(this);
				this.selectedRow.findViewById(R.id.bookself_item_download).setOnClickListener(this);
			}
		}
	}

	/**
	 * Normal row-tap handler, restored on every exit from edit mode.
	 */
	AdapterView.OnItemClickListener list01Listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The list reports positions that include its header views, so the header count is
			// subtracted to get the adapter index. With one header, position 3 maps to item 2.
			Book b = (Book) mBookRecentlyShelfAdapter.getItem(position - list01.getHeaderViewsCount());
			bid = b.getBid();

			// An updated book first fetches its chapter list when online, and
			// getBookDirectoryListener then opens the reader. Offline, or when the book is not
			// updated, it goes straight to toReader.
			if (b.ismIsUpdate()) {
				if (Network.IsHaveInternet(getApplicationContext())) {
					new HttpInterfaceTask(Xs8_BookShelfActivity.this, getBookDirectoryListener)
							.execute(new String[] { HttpInterface.TASK_BOOK_CHAPTER_LIST_STRING, b.getBid() });
				} else {
					toReader();
				}
			} else {
				// 直接阅读
				toReader();
			}
		}
	};

	/**
	 * Handles the result of a favorites sync started by pull-to-refresh or by the empty-shelf
	 * button.
	 */
	protected HttpInterfaceListener getUserFavoriteListener = new HttpInterfaceListener() {
		@Override
		public void onResult(BeanParent object) {
			BookShelfCase bsc = (BookShelfCase) object;
			if (bsc.isErr()) {// 异常，判断
				int err = bsc.getErr_code();
				// Only error codes -1 and -2000 produce a message; other error codes pass
				// silently.
				if (err == -1 || err == -2000)
					showText("连接超时");
			} else {// 同步成功后更新书籍显示
				showText("同步书架成功！");
				// The uid is re-read because the user may have logged in between the request and
				// its result.
				uid = GeneralUtil.getUid(getApplicationContext());

				// A sync started from the empty-shelf button moves to the network-favorites shelf
				// and clears the flag. Any other sync reloads whichever shelf is on screen.
				if (is_BOOK_NULL) {
					yidongBooks = DataCenterHelper.getBookShelf(getApplicationContext(),
							AppConfig.getBookShelfNetworkIndex(), uid);
					if (yidongBooks == null || yidongBooks.size() == 0) {
						booksIsNull();
					} else {
						list01.setVisibility(View.VISIBLE);
						default_retrieval.setVisibility(View.GONE);
						if (uid == null) {
							showText("请登录再下拉刷新书架！");
						} else {
							updateUserFavorite();
						}
					}
					setSelfData(yidongBooks);
					Button b = (Button) mNavMenus.findViewById(R.id.yidong_chiose);
					bookShelfName.setText(b.getText());
					mNavMenus.dismiss();
					is_BOOK_NULL = false;
				} else {
					updateAdapter();
				}
			}
			// Both branches reach this line, so the list's refresh indicator is reset after every
			// favorites result.
			list01.onRefreshComplete();
		}
	};

	/**
	 * Reloads the shelf now on screen. The adapter's data is compared by identity (==) with each
	 * shelf field in turn, and the first match is reloaded and passed back to setSelfData. This
	 * keeps the field and the adapter pointing at the same new list for the next comparison.
	 */
	private void updateAdapter() {
		if (mBookRecentlyShelfAdapter.getData() == zuijinBooks) {
			zuijinBooks = DataCenterHelper.getAllBookByLastRead(Xs8_BookShelfActivity.this);
			if (zuijinBooks == null || zuijinBooks.size() == 0) {
				booksIsNull();
			} else {
				list01.setVisibility(View.VISIBLE);
				default_retrieval.setVisibility(View.GONE);
			}
			setSelfData(zuijinBooks);
		} else if (mBookRecentlyShelfAdapter.getData() == dingyueBooks) {
			dingyueBooks = DataCenterHelper.getBookShelf(getApplicationContext(), "998", uid);
			if (dingyueBooks == null || dingyueBooks.size() == 0) {
				booksIsNull();
			} else {
				list01.setVisibility(View.VISIBLE);
				default_retrieval.setVisibility(View.GONE);
				if (uid == null) {
					this.showText("请登录再下拉刷新书架！");
				} else {
					updateUserFavorite();
				}
			}
			setSelfData(dingyueBooks);
		} else if (mBookRecentlyShelfAdapter.getData() == yidongBooks) {
			yidongBooks = DataCenterHelper.getBookShelf(getApplicationContext(), AppConfig.getBookShelfNetworkIndex(),
					uid);
			if (yidongBooks == null || yidongBooks.size() == 0) {
				booksIsNull();
			} else {
				list01.setVisibility(View.VISIBLE);
				default_retrieval.setVisibility(View.GONE);
				if (uid == null) {
					this.showText("请登录再下拉刷新书架！");
				} else {
					updateUserFavorite();
				}
			}
			setSelfData(yidongBooks);
		} else if (mBookRecentlyShelfAdapter.getData() == shujia1Books) {
			shujia1Books = DataCenterHelper.getBookShelf(getApplicationContext(), "1", uid);
			if (shujia1Books == null || shujia1Books.size() == 0) {
				booksIsNull();
			} else {
				list01.setVisibility(View.VISIBLE);
				default_retrieval.setVisibility(View.GONE);
				if (uid == null) {
					this.showText("请登录再下拉刷新书架！");
				} else {
					updateUserFavorite();
				}
			}
			setSelfData(shujia1Books);
		} else if (mBookRecentlyShelfAdapter.getData() == shujia2Books) {
			shujia2Books = DataCenterHelper.getBookShelf(getApplicationContext(), "2", uid);
			if (shujia2Books == null || shujia2Books.size() == 0) {
				booksIsNull();
			} else {
				list01.setVisibility(View.VISIBLE);
				default_retrieval.setVisibility(View.GONE);
				if (uid == null) {
					this.showText("请登录再下拉刷新书架！");
				} else {
					updateUserFavorite();
				}
			}
			setSelfData(shujia2Books);
		} else if (mBookRecentlyShelfAdapter.getData() == shujia3Books) {
			shujia3Books = DataCenterHelper.getBookShelf(getApplicationContext(), "3", uid);
			if (shujia3Books == null || shujia3Books.size() == 0) {
				booksIsNull();
			} else {
				list01.setVisibility(View.VISIBLE);
				default_retrieval.setVisibility(View.GONE);
				if (uid == null) {
					this.showText("请登录再下拉刷新书架！");
				} else {
					updateUserFavorite();
				}
			}
			setSelfData(shujia3Books);
		}
	}

	/**
	 * No fetch happens here. The method only installs the pull-to-refresh callback, and the
	 * favorites request is sent when the user pulls.
	 */
	private void updateUserFavorite() {
		list01.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 下拉刷新时判断网络和登录状态，再获取网络书架
				if (Network.IsHaveInternet(getApplicationContext())) {
					// Logged-out pulls only get a toast. Offline pulls also call onRefreshComplete
					// directly, because no request will reach getUserFavoriteListener.
					if (uid == null) {
						showText("请登录!");
					} else
						new HttpInterfaceTask(Xs8_BookShelfActivity.this, getUserFavoriteListener)
								.execute(new String[] { HttpInterface.TASK_USER_FAVORITE_GET_STRING, uid });
				} else {
					showText("请联网再试");
					list01.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * Result of a chapter-list fetch; on success it goes back into toReader, which checks again
	 * for the catalogue file.
	 */
	HttpInterfaceListener getBookDirectoryListener = new HttpInterfaceListener() {
		@Override
		public void onResult(BeanParent object) {
			if (object.isErr()) {
				int err = object.getErr_code();
				if (err == -1 || err == -2000)
					showText("连接超时");
				// Code -2 is reported as a missing SD card, and -1 or -2000 as a timeout.
				if (err == -2)
					showText("sd卡不存在");
			} else {
				toReader();
			}
		}
	};

	/**
	 * Hides the list, shows the empty-shelf view and re-binds its refresh button on every call.
	 */
	private void booksIsNull() {
		if (list01.getVisibility() == View.VISIBLE)
			list01.setVisibility(View.GONE);
		default_retrieval.setVisibility(View.VISIBLE);
		findViewById(R.id.bookself_updateshujia).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before the login check, so it stays true even when the user is sent to log
				// in instead.
				is_BOOK_NULL = true;
				// A local uid that hides the field, read fresh at tap time.
				String uid = GeneralUtil.getUid(Xs8_BookShelfActivity.this);
				if (uid == null) {
					ActivityM.toLoginFloat(Xs8_BookShelfActivity.this, null);
					ActivityAnimation.defaultAnimation(Xs8_BookShelfActivity.this);
				} else {
					if (Network.IsHaveInternet(Xs8_BookShelfActivity.this)) {
						new HttpInterfaceTask(Xs8_BookShelfActivity.this,

								getUserFavoriteListener).setMessage("加载网络收藏书架中...").execute(new String[] {
								HttpInterface.TASK_USER_FAVORITE_GET_STRING, uid });
					} else {
						showText(getString(R.string.toast_please_opennet));
					}
				}

			}
		});
	}

	/**
	 * Looks up the views that initlist, getBook and booksIsNull depend on.
	 */
	private void initLayout() {
		zuijin = (LinearLayout) findViewById(R.id.zuijin);
		default_retrieval = findViewById(R.id.bookfshelf_nobook_content);
	}

	private void initlist() {
		zuijin.setVisibility(View.VISIBLE);

		list01 = (MyListView) findViewById(R.id.list_1);

		list01.setVisibility(View.VISIBLE);

		// The adapter is given the list and the checkbox id used in its rows.
		mBookRecentlyShelfAdapter = new BookRecentlyShelfAdapter(Xs8_BookShelfActivity.this, list01,
				R.id.bookself_list_item_check_box);
		// 放入数据
		list01.setAdapter(mBookRecentlyShelfAdapter);
		list01.setOnItemClickListener(list01Listener);
	}

	/**
	 * Checked books are collected into listTemp first and removed afterwards, so removing items
	 * does not shift the indices still being tested against the check states.
	 */
	private void delBooksContent() {
		ArrayList<Book> listTemp = new ArrayList<Book>();
		checkedRows = mBookRecentlyShelfAdapter.getCheckStates();
		for (int i = 0; i < mBookRecentlyShelfAdapter.getCount(); i++) {
			if (checkedRows.get(i)) {
				listTemp.add((Book) mBookRecentlyShelfAdapter.getItem(i));
			}
		}
		for (int i = 0; i < listTemp.size(); i++) {
			book = listTemp.get(i);

			bid = book.getBid();
			mBookRecentlyShelfAdapter.notifyDataSetChanged();

			mBookRecentlyShelfAdapter.delData(listTemp.get(i));
		}
		// The toast shows whatever message DataCenterHelper.delBook returns for the removed books.
		showText(DataCenterHelper.delBook(Xs8_BookShelfActivity.this, listTemp));
		mBookRecentlyShelfAdapter.setChoseMode(CheckListAdapter.CHOICE_MODE_NONE);
		findViewById(R.id.bookself_operating_content_edit).setVisibility(View.GONE);
		findViewById(R.id.bookself_operating_content_nomal).setVisibility(View.VISIBLE);

		cancel.dismiss();
	}

	/**
	 * Removes the checked books locally, then asks the server to remove them from the user's
	 * favorites.
	 */
	private void delNetBooksContent() {
		ArrayList<Book> listTemp = new ArrayList<Book>();
		StringBuffer buffer = new StringBuffer();
		checkedRows = mBookRecentlyShelfAdapter.getCheckStates();
		for (int i = 0; i < mBookRecentlyShelfAdapter.getCount(); i++) {
			if (checkedRows.get(i)) {
				listTemp.add((Book) mBookRecentlyShelfAdapter.getItem(i));
			}
		}
		for (int i = 0; i < listTemp.size(); i++) {
			book = listTemp.get(i);
			bid = book.getBid();
			mBookRecentlyShelfAdapter.notifyDataSetChanged();
			mBookRecentlyShelfAdapter.delData(listTemp.get(i));

			// Builds a comma-separated id list; the trailing comma is cut below. Ids "12" and "34"
			// give "12,34". With nothing checked, the buffer stays empty and the cut is skipped.
			buffer.append(bid).append(",");
		}
		showText(DataCenterHelper.delBook(Xs8_BookShelfActivity.this, listTemp));
		if (buffer.length() > 0)
			buffer.deleteCharAt(buffer.length() - 1);
		String favorite_str = buffer.toString();
		// Local deletion has already happened, so going offline here only skips the server
		// request.
		if (Network.IsHaveInternet(Xs8_BookShelfActivity.this)) {
			new HttpInterfaceTask(Xs8_BookShelfActivity.this, delUserFavoritelistener).execute(new String[] {
					HttpInterface.TASK_USER_FAVORITE_DEL_STRING, uid, favorite_str });
		} else {
			showText("请联网再操作！");
		}
		mBookRecentlyShelfAdapter.setChoseMode(CheckListAdapter.CHOICE_MODE_NONE);
		findViewById(R.id.bookself_operating_content_edit).setVisibility(View.GONE);
		findViewById(R.id.bookself_operating_content_nomal).setVisibility(View.VISIBLE);
		cancel.dismiss();
	}

	// 默认显示最近阅读
	private void getBook() {
		// Same steps as the recently-read chooser branch, but the list view is left in whatever
		// visibility initlist gave it.
		zuijinBooks = DataCenterHelper.getAllBookByLastRead(Xs8_BookShelfActivity.this);
		if (zuijinBooks == null || zuijinBooks.size() == 0) {
			booksIsNull();
		} else {
			default_retrieval.setVisibility(View.GONE);
		}
		setSelfData(zuijinBooks);
		Button b = (Button) mNavMenus.findViewById(R.id.zuijin_chiose);
		bookShelfName.setText(b.getText());
		mNavMenus.dismiss();
	}

	/**
	 * On return to this screen the uid is re-read, edit mode is reset and the shelf on screen is
	 * reloaded from storage.
	 */
	@Override
	protected void onRestart() {

		uid = GeneralUtil.getUid(getApplicationContext());
		findViewById(R.id.bookself_operating_content_edit).setVisibility(View.GONE);
		findViewById(R.id.bookself_operating_content_nomal).setVisibility(View.VISIBLE);
		mBookRecentlyShelfAdapter.setChoseMode(CheckListAdapter.CHOICE_MODE_NONE);
		list01.setOnItemClickListener(list01Listener);
		updateAdapter();
		super.onRestart();
	}

	// 打开阅读器，本地无目录时先下载目录
	private void toReader() {
		// The catalogue file path is derived from bid. When the file is missing, the method needs
		// network and an SD card, fetches the chapter list, and returns here through
		// getBookDirectoryListener.
		File file = new File(PathUtils.getBookCataloguePath(bid));
		if (!file.exists()) {
			if (Network.IsHaveInternet(Xs8_BookShelfActivity.this)) {
				if (FileUtil.hasSdcard()) {
					new HttpInterfaceTask(Xs8_BookShelfActivity.this, getBookDirectoryListener).execute(
							HttpInterface.TASK_BOOK_CHAPTER_LIST_STRING, bid);
				} else {
					showText("请插入SD卡");
				}
			} else {
				showText("请联网将图书下载到本地");
			}
		} else {
			// With a catalogue present, the book record is read from storage; a null record means
			// nothing opens.
			Book book = DataCenterHelper.getBook(getApplicationContext(), bid);
			if (book != null) {
				// A null, empty or "0" reading position is replaced by
				// String.valueOf(Integer.MAX_VALUE), "2147483647", with last-read "0".
				// Integer.valueOf below therefore gets a parseable number in those cases; other
				// non-numeric text would throw NumberFormatException.
				if (book.getmReadText() == null || book.getmReadText().equals("") || book.getmReadText().equals("0")) {
					book.setmReadText(String.valueOf(Integer.MAX_VALUE));
					book.setmLastRead("0");
				}
				System.out.println("xs8Activity.toReader()-->bid:" + book.getBid() + ",,tids:" + book.getmReadText());
				IntentReadbookInfo info = new IntentReadbookInfo(Integer.valueOf(book.getBid()),
						Integer.valueOf(book.getmReadText()));
				Intent intent = new Intent(getApplicationContext(), BookReaderActivity.class);
				info.writeToIntent(intent);
				startActivity(intent);
				ActivityAnimation.animation_RoReader(Xs8_BookShelfActivity.this);
				// Cleared once the reader has been started.
				bid = "";
			}
		}
	}

	@Override
	protected void onResume() {
		uid = GeneralUtil.getUid(getApplicationContext());
		isFirstUseBookself = mSet.isBookshelfFirstUse();
		if((mBookRecentlyShelfAdapter.getCount() != 0) && isFirstUseBookself){
			findViewById(R.id.inner_help_bookshelf).setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	/**
	 * Swaps the adapter's data, then posts UPDATA_SHELF, so notifyDataSetChanged runs on a later
	 * pass of the handler's message queue instead of inside this call.
	 */
	public void setSelfData(ArrayList<Book> data) {
		mBookRecentlyShelfAdapter.setData(data);
		mHandler.sendEmptyMessage(UPDATA_SHELF);
	}

	/**
	 * Result of the server-side favorites delete; it only reports timeouts (-1, -2000), and
	 * success shows nothing.
	 */
	HttpInterfaceListener delUserFavoritelistener = new HttpInterfaceListener() {
		@Override
		public void onResult(BeanParent object) {
			DelFavorite df = (DelFavorite) object;
			if (df.isErr()) {
				int err = df.getErr_code();
				if (err == -1 || err == -2000)
					showText("连接超时");
			}
		}
	};

	/**
	 * Created as a field during construction, so the handler is bound to the looper of the thread
	 * that built the activity.
	 */
	MyHandler mHandler = new MyHandler(this);

	/**
	 * Static nested handler that reaches the activity through its own reference and refreshes the
	 * adapter only for UPDATA_SHELF.
	 */
	static class MyHandler extends Handler {
		Xs8_BookShelfActivity mActivity;

		MyHandler(Xs8_BookShelfActivity activity) {
			mActivity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATA_SHELF:
				// The null check covers a message handled before initlist has created the adapter.
				if (mActivity.mBookRecentlyShelfAdapter != null) {
					mActivity.mBookRecentlyShelfAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	}
}
