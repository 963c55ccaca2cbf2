/*
 * Home screen of a reading app that runs in one of two modes chosen in onCreate from GlobeSet: a
 * single built-in book page read from an asset JSON, or the normal page with three "reading"
 * slots, a recommendation list and daily check-in. In normal mode initNomalBook runs initView,
 * initContent and initListener in that order: views are found first, then slots are filled from
 * the database and the list from a raw resource, then clicks are routed to onClick. Network
 * replies come back through HttpInterfaceListener callbacks, which post messages to mHandler to
 * refresh the check-in label or show the update dialog. The isFirstIn flag picks the layout in
 * getLayout and keeps later lifecycle hooks away from views of the other layout.
 */
package cn.xs8.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.comment.R;

import cn.xs8.app.content.AppVersion;
import cn.xs8.app.content.BeanParent;
import cn.xs8.app.content.Book;
import cn.xs8.app.content.LastReaderInfo;
import cn.xs8.app.content.MainListCategroy;
import cn.xs8.app.content.UserPunch;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.ActivityM;
import cn.xs8.app.global.AppConfig;
import cn.xs8.app.network.FastJsonHelper;
import cn.xs8.app.network.HttpDownloadM;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.network.HttpInterfaceListener;
import cn.xs8.app.network.HttpInterfaceTask;
import cn.xs8.app.network.Network;
import cn.xs8.app.reader.setting.GlobeSet;
import cn.xs8.app.reader.ui.ToastUtil;
import cn.xs8.app.reader.util.ActivityAnimation;
import cn.xs8.app.reader.util.MainListContentAnalysis;
import cn.xs8.app.reader.util.PpUtils;
import cn.xs8.app.reader.wrap.AssertFileReader;
import cn.xs8.app.ui.adapter.MainListAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers itself as the click, scroll and item-click listener, so onClick, onScroll and
 * onItemClick receive events from the header, the floating nav and the list.
 */
public class Single_MainActivity extends Xs8_BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/* *************************************************************************
	 * 内容结构定义
	 * *************************************************************************/
	// 版本更新
	private int force;
	/**
	 * Download link from the last update message; the dialog buttons read it when pressed, not
	 * when the dialog is built.
	 */
	private String url;
	/**
	 * Server version string, parsed as a float and compared with AppConfig.getSysVersion in
	 * getSysVersionListener.
	 */
	private String version;

	/**
	 * Message codes for mHandler, kept distinct from 0, which handleMessage treats as an
	 * update-dialog request.
	 */
	private static final int MSG_LIST_SCROLL 		= 0xFF000001; // -1677 7215
	private static final int MSG_PUNCH 			= 0xFF000002; // -1677 7214
	/**
	 * Last successful version reply; the new-version badge click reads its force flag and link,
	 * and the badge only becomes clickable after this is set.
	 */
	AppVersion versionContent;

	RelativeLayout mLayoutContent;

	ListView mList;
	MainListAdapter mListAdapter;
	/**
	 * Stays null until updataListData parses the raw resource; the nav clicks in onClick need
	 * entries 0 and 1 to exist.
	 */
	ArrayList<MainListCategroy> mListData; // 热门推荐
	View mListViewHeader; // header位置
	View mListNav; // header nav
	View mListNavFloat; // 浮动 nav
	GlobeSet mSet;

	/**
	 * Filled by getLocationOnScreen as {x, y}; only index 1, the y coordinate, is compared.
	 */
	int[] mListNavPosition = new int[2]; // header nav 前位置
	int[] mListNavFloatPosition = new int[2]; // float nav 前位置
	/**
	 * Mirrors the floating nav's visibility so onScroll calls setVisibility only when the state
	 * changes.
	 */
	boolean isFloat = false;

	// 我的阅读
	LastReaderInfo mLastReaderInfo01, mLastReaderInfo02, mLastReaderInfo03;
	/**
	 * Built while the three fields are still null; updataLastReaderInfo stores fresh objects in it
	 * before the database loop writes through it.
	 */
	LastReaderInfo[] mLastReaderInfos = new LastReaderInfo[] { mLastReaderInfo01, mLastReaderInfo02, mLastReaderInfo03 };
	ArrayList<Book> books;

	/**
	 * While true, onResume shows the tip view, and the first click or item click hides it and
	 * saves false to GlobeSet.
	 */
	boolean isFirstUseMain = false;

	/* *************************************************************************
	 * 内容逻辑处理
	 * *************************************************************************/
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Builds the label from the count stored in mSet, so it shows whatever mSet.punch
				// last recorded.
				case MSG_PUNCH:
					((TextView) findViewById(R.id.main_btn_qiandao)).setText("已签到" + mSet.getPunchCount() + "天，点此领取VIP书籍");
					break;
				case MSG_LIST_SCROLL: {
					// 获得当前nav 的位置
					mListNav.getLocationOnScreen(mListNavPosition);
					// 获得float nav 位置
					mListNavFloat.getLocationOnScreen(mListNavFloatPosition);

					// Smaller y is higher on screen: once the header nav has reached or passed the
					// floating nav's y, the floating copy is shown.
					if (mListNavPosition[1] <= mListNavFloatPosition[1]) {
						mListNavFloat.setVisibility(View.VISIBLE);
						isFloat = true;
					} else {
						mListNavFloat.setVisibility(View.INVISIBLE);
						isFloat = false;
					}
					break;
				}
				// Update request: arg1 carries the force flag and obj the download link.
				case 0:
					showUpdateDialog(msg);
					break;
			}
		}

		private void showUpdateDialog(Message msg) {
			force = msg.arg1;
			url = (String) msg.obj;

			// Force 0 gives an optional, dismissable dialog; any other value gives a dialog whose
			// only choices are opening the link or ending the process.
			if (force == 0) {
				android.app.AlertDialog.Builder builder = new AlertDialog.Builder(Single_MainActivity.this);
				builder.setTitle("软件更新");
				builder.setMessage(AppConfig.APP_NAME + "有新的更新，是否更新？");
				builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An ACTION_VIEW intent with the link lets the system choose an app to
						// open it.
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						intent.setData(Uri.parse(url));
						startActivity(intent);
					}
				});
				builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.show();
			} else {
				android.app.AlertDialog.Builder builder = new AlertDialog.Builder(Single_MainActivity.this);
				builder.setTitle("软件更新");
				builder.setMessage(AppConfig.APP_NAME + "有新的更新，该版本将停止使用");
				builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						intent.setData(Uri.parse(url));
						startActivity(intent);
					}
				});
				builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Ends the whole process at once, without finishing the activity.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
				// Not cancelable, so the back key cannot dismiss a forced update.
				builder.setCancelable(false);
				builder.show();
			}
		}
	};

	/**
	 * Returns the first built-in book whose bid is not yet in mLastReadMap, so unread slots 2 and
	 * 3 show different books. Example: slot 1 holds a read book X, so the map has X; slot 2 gets
	 * book 01; slot 3 sees 01 taken and gets 02.
	 */
	private LastReaderInfo getDefaultRead() {
		if (!mLastReadMap.containsKey(AppConfig.INNER_BOOK_01_BID)) {
			return getLastReaderInfo01();
		} else if (!mLastReadMap.containsKey(AppConfig.INNER_BOOK_02_BID)) {
			return getLastReaderInfo02();
		} else {
			return getLastReaderInfo03();
		}
	}

	/**
	 * Needs initView to have run, since it uses mList.
	 */
	private void initContent() {
		setNavTitle("我在读...");
		updataLastReaderInfo();

		// 列表数据源
		mListAdapter = new MainListAdapter(getBaseContext(), mList);
		updataList();
		mList.setAdapter(mListAdapter);
		mList.setOnScrollListener(this);
		mList.setOnItemClickListener(this);

		// The version check starts only when a network connection is available.
		if (Network.IsHaveInternet(getApplicationContext()) && !isFirstIn) {
			HttpInterfaceTask getUpdate = new HttpInterfaceTask(this, getSysVersionListener, false);
			getUpdate.execute(HttpInterface.TASK_SYS_VERSION_STRING);
		}

	}

	/**
	 * Header nav and floating nav buttons both end in the same onClick branches.
	 */
	private void initListener() {
		// content
		findViewById(R.id.main_lastreader_item01_content).setOnClickListener(this);
		findViewById(R.id.main_lastreader_item02_content).setOnClickListener(this);
		findViewById(R.id.main_lastreader_item03_content).setOnClickListener(this);

		findViewById(R.id.main_list_nav_tuijian).setOnClickListener(this);
		findViewById(R.id.main_list_nav_bangdan).setOnClickListener(this);
		findViewById(R.id.main_list_nav_categroy).setOnClickListener(this);

		// float
		findViewById(R.id.main_list_nav_tuijian_float).setOnClickListener(this);
		findViewById(R.id.main_list_nav_bangdan_float).setOnClickListener(this);
		findViewById(R.id.main_list_nav_tuijian).setOnClickListener(this);
		findViewById(R.id.main_list_nav_categroy_float).setOnClickListener(this);

		findViewById(R.id.main_btn_selfshop_toself).setOnClickListener(this);
		findViewById(R.id.main_btn_selfshop_toshop).setOnClickListener(this);
		findViewById(R.id.main_btn_qiandao).setOnClickListener(this);

	}

	private void initNomalBook() {
		// 初始化view
		initView();
		// 初始化内容数据
		initContent();
		// 点击事件监听器
		initListener();
	}

	/**
	 * The header is added here, before initContent calls setAdapter; older Android versions reject
	 * addHeaderView after an adapter is set.
	 */
	private void initView() {

		mLayoutContent = (RelativeLayout) findViewById(R.id.main_content);

		mList = (ListView) findViewById(R.id.main_list);
		mListViewHeader = getLayoutInflater().inflate(R.layout.xs8_main_list_header, null);
		mList.addHeaderView(mListViewHeader);

		mListNav = findViewById(R.id.main_list_nav_content);
		mListNavFloat = findViewById(R.id.main_list_nav_float_content);
		// Starts hidden; onScroll and scrollerToPosition decide when it shows.
		mListNavFloat.setVisibility(View.INVISIBLE);
	}

	// 每日签到
	private void punch() {
		// Without a network only a toast appears and no request is sent.
		if (Network.IsHaveInternet(getBaseContext())) {
			HttpInterfaceTask userPunch = new HttpInterfaceTask(this, userPunchListener);
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			// The telephony device id identifies the device for check-in; when it is null the
			// Wi-Fi MAC address is sent instead.
			if (tm.getDeviceId() != null) {
				userPunch.execute(HttpInterface.TASK_USER_PUNCH_STRING, tm.getDeviceId());
			} else {
				WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
				String mac = wifi.getConnectionInfo().getMacAddress();
				userPunch.execute(HttpInterface.TASK_USER_PUNCH_STRING, mac);
			}
		} else {
			ToastUtil.showToast(getApplicationContext(), getString(R.string.toast_please_opennet), Toast.LENGTH_LONG);
		}
	}

	/**
	 * Scales width and height separately, so the aspect ratio is not kept. Example: a 200x100
	 * bitmap to 100x100 gives scaleWidth 0.5 and scaleHeight 1.0; the last argument of
	 * createBitmap turns on filtering.
	 */
	public static Drawable resizeImage(Bitmap bitmap, int w, int h) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		float scaleWidth = ((float) w) / width;
		float scaleHeight = ((float) h) / height;

		Matrix matrix = new Matrix();

		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resized = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

		return new BitmapDrawable(resized);
	}

	/**
	 * Shows the floating nav first, then places the target row just under it, 2dp higher than its
	 * height. Example: a 48px nav at density 1.5 gives a top offset of 48 - 3 = 45px.
	 */
	private void scrollerToPosition(int position) {
		mListNavFloat.setVisibility(View.VISIBLE);
		mList.setSelectionFromTop(position, mListNavFloat.getHeight() - PpUtils.dip2px(getBaseContext(), 2.0F));
	}

	/*********************************************************************************************
	 * 数据更新
	 *********************************************************************************************/
	HashMap<String, LastReaderInfo> mLastReadMap = new HashMap<String, LastReaderInfo>();

	/**
	 * Fills slots 1 to 3 in order, and each slot adds its bid to mLastReadMap before the next one
	 * asks getDefaultRead.
	 */
	private void updataLastReadedContent() {
		ImageView imgShow = (ImageView) findViewById(R.id.main_lastreader_item01_pic);
		TextView readerTitle = (TextView) findViewById(R.id.main_lastreader_item01_title);
		TextView readerTime = (TextView) findViewById(R.id.main_lastreader_item01_lastreadertime);
		// A read book shows its cover through imageLoader from getCoverUrl and its last read date;
		// an unread one shows the bundled drawable and "尚未阅读".
		if (mLastReaderInfo01.isReader()) {
			// SimpleDateFormat.format with a Long treats the value as epoch milliseconds.
			String date = new SimpleDateFormat("yyyy-MM-dd").format(mLastReaderInfo01.getLastReadTime());
			imageLoader.displayImage(AppConfig.getCoverUrl(mLastReaderInfo01.getBid()), imgShow, options);
			readerTitle.setText(mLastReaderInfo01.getTitle());
			readerTime.setText(date);

			mLastReadMap.put(mLastReaderInfo01.getBid(), mLastReaderInfo01);
		} else {
			imgShow.setImageResource(mLastReaderInfo01.getImgId());
			readerTitle.setText(mLastReaderInfo01.getTitle());
			readerTime.setText("尚未阅读");

			mLastReadMap.put(mLastReaderInfo01.getBid(), mLastReaderInfo01);
		}

		// other
		imgShow = (ImageView) findViewById(R.id.main_lastreader_item02_pic);
		readerTitle = (TextView) findViewById(R.id.main_lastreader_item02_title);
		readerTime = (TextView) findViewById(R.id.main_lastreader_item02_lastreadertime);
		// Slot 1 is never replaced: when it is unread it already holds book 01 from
		// updataLastReaderInfo. With no read books at all, the slots end up as 01, 02, 03.
		if (mLastReaderInfo02.isReader()) {
			String date = new SimpleDateFormat("yyyy-MM-dd").format(mLastReaderInfo02.getLastReadTime());
			imageLoader.displayImage(AppConfig.getCoverUrl(mLastReaderInfo02.getBid()), imgShow, options);
			readerTitle.setText(mLastReaderInfo02.getTitle());
			readerTime.setText(date);

			mLastReadMap.put(mLastReaderInfo02.getBid(), mLastReaderInfo02);
		} else {
			// The field is reassigned, so onClick uses the replacement, while mLastReaderInfos[1]
			// keeps the old object until the next updataLastReaderInfo.
			mLastReaderInfo02 = getDefaultRead();
			imgShow.setImageResource(mLastReaderInfo02.getImgId());
			readerTitle.setText(mLastReaderInfo02.getTitle());
			readerTime.setText("尚未阅读");

			mLastReadMap.put(mLastReaderInfo02.getBid(), mLastReaderInfo02);
		}

		imgShow = (ImageView) findViewById(R.id.main_lastreader_item03_pic);
		readerTitle = (TextView) findViewById(R.id.main_lastreader_item03_title);
		readerTime = (TextView) findViewById(R.id.main_lastreader_item03_lastreadertime);
		if (mLastReaderInfo03.isReader()) {
			String date = new SimpleDateFormat("yyyy-MM-dd").format(mLastReaderInfo03.getLastReadTime());
			imageLoader.displayImage(AppConfig.getCoverUrl(mLastReaderInfo03.getBid()), imgShow, options);
			readerTitle.setText(mLastReaderInfo03.getTitle());
			readerTime.setText(date);

			mLastReadMap.put(mLastReaderInfo03.getBid(), mLastReaderInfo03);
		} else {
			mLastReaderInfo03 = getDefaultRead();
			imgShow.setImageResource(mLastReaderInfo03.getImgId());
			readerTitle.setText(mLastReaderInfo03.getTitle());
			readerTime.setText("尚未阅读");

			mLastReadMap.put(mLastReaderInfo03.getBid(), mLastReaderInfo03);
		}

		// Emptied so the next refresh, for example from onRestart, starts with no bids taken.
		mLastReadMap.clear();
	}

	// 从数据库中获取最近阅读书籍
	private void updataLastReaderFromDb() {
		ArrayList<Book> books = DataCenterHelper.getAllBookByLastRead(this);
		if (books != null && books.size() != 0) {
			int count = 0;
			for (int i = 0; i != books.size(); i++) {
				LastReaderInfo info = mLastReaderInfos[count];
				Book book = books.get(i);

				if (book.getmReadText() == null || book.getmReadText().equals("") || book.getmLastReadTime().equals("0")) {
					continue;
				}

				info.setReader(true);
				info.setTitle(book.getTitle());
				info.setBid(book.getBid());
				info.setTid(book.getmReadText());
				// The stored time is a numeric string; a non-numeric value makes parseLong throw
				// NumberFormatException.
				info.setLastReadTime(Long.parseLong(book.getmLastReadTime()));

				File file = new File(AppConfig.getCoverUrl(book.getBid()));
				// The same getCoverUrl value is checked as a local file path; the cover path is
				// set only when that file exists.
				if (file.exists()) {
					info.setCoverPath(AppConfig.getCoverUrl(book.getBid()));
					info.setCoverExist(true);
				} else {
					info.setCoverExist(false);
				}

				count++;
				if (count == 3) {
					break;
				}
			}
		}

		updataLastReadedContent();
	}

	/**
	 * Fresh default objects each time, so data from an earlier pass cannot stay in a slot; the
	 * array is refreshed before the database loop writes through it.
	 */
	private void updataLastReaderInfo() {
		mLastReaderInfo01 = getLastReaderInfo01();
		mLastReaderInfo02 = getLastReaderInfo02();
		mLastReaderInfo03 = getLastReaderInfo03();

		mLastReaderInfos[0] = mLastReaderInfo01;
		mLastReaderInfos[1] = mLastReaderInfo02;
		mLastReaderInfos[2] = mLastReaderInfo03;

		updataLastReaderFromDb();
	}

	/**
	 * Parses only once; later calls keep the existing list data.
	 */
	private void updataList() {
		if (mListData == null) {
			updataListData();
		}
	}

	/**
	 * Parses the raw resource into categories; a null or empty result leaves the adapter
	 * unchanged, and I/O errors are only printed.
	 */
	private void updataListData() {
		// 热门推荐
		MainListContentAnalysis mainListContentAnalysis = new MainListContentAnalysis();
		AssertFileReader assetReader;

		try {
			assetReader = new AssertFileReader(getResources().openRawResource(R.raw.mainlistitem));

			mListData = mainListContentAnalysis.analysisInfos(new StringReader(assetReader.text));
			if (mListData != null && mListData.size() != 0) {
				mListAdapter.setData(mListData);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*********************************************************************************************
	 * http task
	 *********************************************************************************************/
	protected HttpInterfaceListener userPunchListener = new HttpInterfaceListener() {

		// A null result means no reply, shown as a timeout toast.
		@Override
		public void onResult(BeanParent result) {
			if (result == null) {// 无返回结果
				ToastUtil.showToast(getBaseContext(), "链接超时，请重试", Toast.LENGTH_LONG);
			} else {
				UserPunch mPunch = (UserPunch) result;
				if (mPunch.isErr()) {
					// -7071 means the user has already checked in today. The day is recorded, the
					// stored count kept and the label refreshed. -1 is shown as a timeout, and other
					// error codes give no message.
					if (mPunch.getErr_code() == -7071) {
						showText("很抱歉，今天已签到，明天再来吧");
						mHandler.sendEmptyMessage(MSG_PUNCH);
						mSet.punch();
					}
					if (mPunch.getErr_code() == -1) {
						showText("链接超时，请重试");
					}
				} else {
					// Success stores the server's point value as the count, then posts MSG_PUNCH
					// so the label shows it.
					mSet.punch(mPunch.getPoint());
					showText("已签到" + mPunch.getPoint() + "天，再接再厉!");
					mHandler.sendEmptyMessage(MSG_PUNCH);
				}
			}
		}
	};

	/**
	 * Each call returns a new unread entry for built-in book 01; the 02 and 03 versions below
	 * differ only in the AppConfig constants they use.
	 */
	public LastReaderInfo getLastReaderInfo01() {
		LastReaderInfo info = new LastReaderInfo();
		info.setReader(false);
		info.setBid(AppConfig.INNER_BOOK_01_BID);
		info.setTitle(AppConfig.INNER_BOOK_01_NAME);
		info.setUrl(AppConfig.INNER_BOOK_01_URL);
		info.setImgId(AppConfig.INNER_BOOK_01_COVER);
		return info;
	}

	public LastReaderInfo getLastReaderInfo02() {
		LastReaderInfo info = new LastReaderInfo();
		info.setReader(false);
		info.setBid(AppConfig.INNER_BOOK_02_BID);
		info.setTitle(AppConfig.INNER_BOOK_02_NAME);
		info.setUrl(AppConfig.INNER_BOOK_02_URL);
		info.setImgId(AppConfig.INNER_BOOK_02_COVER);
		return info;
	}

	public LastReaderInfo getLastReaderInfo03() {
		LastReaderInfo info = new LastReaderInfo();
		info.setReader(false);
		info.setBid(AppConfig.INNER_BOOK_03_BID);
		info.setTitle(AppConfig.INNER_BOOK_03_NAME);
		info.setUrl(AppConfig.INNER_BOOK_03_URL);
		info.setImgId(AppConfig.INNER_BOOK_03_COVER);
		return info;
	}

	/*********************************************************************************************
	 * app life cycle
	 *********************************************************************************************/
	@Override
	protected int getLayout() {
		// Single-book layout when isFirstIn is true, else the normal main layout.
		return isFirstIn ? R.layout.single_face : R.layout.xs8_main;
	}

	int[] mListItemPosition = new int[2]; // 热门推荐 之 item 位置

	/**
	 * Set in onCreate as the negation of GlobeSet.isThreeDay.
	 */
	boolean isFirstIn = false;

	/**
	 * Built-in book parsed in initFaceBook; the inner_to_reader click uses its bid, title and
	 * author.
	 */
	Book book;

	/**
	 * Reads the built-in book's info from an asset JSON and fills the single-book page.
	 */
	void initFaceBook() {
		setNavTitle("我在读...");

		TextView title = (TextView) findViewById(R.id.inner_book_title);
		TextView author = (TextView) findViewById(R.id.inner_book_author);
		TextView desc = (TextView) findViewById(R.id.inner_book_info);
		TextView updatetime = (TextView) findViewById(R.id.inner_book_updatatime);
		ImageView cover = (ImageView) findViewById(R.id.inner_book_cover);
		findViewById(R.id.inner_to_reader).setOnClickListener(this);
		try {
			InputStream ins = getResources().getAssets().open("inner_book" + File.separator + "free_bookinfo.txt");
			// The buffer is sized by available() and filled in one read, then decoded as UTF-8.
			byte[] buffer = new byte[ins.available()];
			ins.read(buffer);
			ins.close();
			String jsonContent = new String(buffer, "utf-8");

			book = FastJsonHelper.getObject(jsonContent, Book.class);
			title.setText(book.getTitle());
			author.setText("作者:" + book.getAuthor());
			desc.setText(book.getIntro());
			// pubtime is in seconds, so it is multiplied by 1000 for the millisecond formatter; a
			// null or empty value leaves the field blank.
			if (book.getPubtime() != null && !book.getPubtime().equals("")) {
				long pubTime = Long.valueOf(book.getPubtime());
				updatetime.setText("更新：" + new SimpleDateFormat("yyyy-MM-dd").format(pubTime * 1000));
			} else {
				updatetime.setText("");
			}
			String coverURL = AppConfig.getCoverUrl(book.getBid());
			imageLoader.displayImage(coverURL, cover, options);

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {

		// Only in normal mode, any click hides the first-use tip and saves that it was seen.
		if (!isFirstIn) {
			if (isFirstUseMain) {
				findViewById(R.id.main_tip_content).setVisibility(View.GONE);
				isFirstUseMain = false;
				mSet.setMainFirstUse(false);
			}
		}

		super.onClick(v);

		int id = v.getId();
		if (id == R.id.main_lastreader_item01_content) {
			if (mLastReaderInfo01.isReader()) {
				intentToReader(mLastReaderInfo01.getBid(), mLastReaderInfo01.getTid());
			} else {
				// An unread slot opens its book with String.valueOf(Integer.MAX_VALUE) in place of
				// a saved chapter id.
				intentToReader(mLastReaderInfo01.getBid(), String.valueOf(Integer.MAX_VALUE));
			}
		} else if (id == R.id.main_lastreader_item02_content) {
			if (mLastReaderInfo02.isReader()) {
				intentToReader(mLastReaderInfo02.getBid(), mLastReaderInfo02.getTid());
			} else {
				intentToReader(mLastReaderInfo02.getBid(), String.valueOf(Integer.MAX_VALUE));
			}
		} else if (id == R.id.main_lastreader_item03_content) {
			if (mLastReaderInfo03.isReader()) {
				intentToReader(mLastReaderInfo03.getBid(), mLastReaderInfo03.getTid());
			} else {
				intentToReader(mLastReaderInfo03.getBid(), String.valueOf(Integer.MAX_VALUE));
			}
		} else if (id == R.id.main_list_nav_tuijian || id == R.id.main_list_nav_tuijian_float) {
			// Section starts count header rows. Example: 1 header, 5 recommended and 10 ranked
			// items give 1 here, 6 for the ranking section and 16 for categories.
			scrollerToPosition(mList.getHeaderViewsCount());
		} else if (id == R.id.main_list_nav_bangdan || id == R.id.main_list_nav_bangdan_float) {
			int position = mList.getHeaderViewsCount();
			// Needs mListData to hold at least two categories; otherwise the get call throws.
			int tuiJianCount = mListData.get(0).mList.size();
			int scrollTo = position + tuiJianCount;
			scrollerToPosition(scrollTo);
		} else if (id == R.id.main_list_nav_categroy || id == R.id.main_list_nav_categroy_float) {
			int position = mList.getHeaderViewsCount();
			int tuiJianCount = mListData.get(0).mList.size();
			int toPosition = position + tuiJianCount;
			int bangdanCount = mListData.get(1).mList.size();
			int scrollTo = toPosition + bangdanCount;
			scrollerToPosition(scrollTo);
		} else if (id == R.id.main_btn_selfshop_toshop) {
			intentToWeb(AppConfig.getBookShopIndex());
		} else if (id == R.id.main_btn_selfshop_toself) {

			ActivityM.toBookShelf(this);
			ActivityAnimation.defaultAnimation(this);
		} else if (id == R.id.main_btn_qiandao) {
			// While a check-in is still allowed the request is sent; otherwise the check-in web
			// page opens.
			if (mSet.canPunch()) {
				punch();
			} else {
				intentToWeb(AppConfig.getUrlPunch());
			}
		} else if (id == R.id.inner_has_new_version) {
			// The badge hides itself and posts the same message-0 request that a forced update
			// posts directly.
			findViewById(R.id.inner_has_new_version).setVisibility(View.GONE);
			Message message = new Message();
			message.what = 0;
			message.arg1 = versionContent.getForce();
			message.obj = versionContent.getLink();
			mHandler.sendMessage(message);
		} else if (id == R.id.inner_to_reader) {
			// The built-in book is added to the database only when it is missing, then the reader
			// opens.
			if (DataCenterHelper.getBook(getBaseContext(), book.getBid()) == null) {
				DataCenterHelper.addBookInner(getBaseContext(), book.getBid(), book.getTitle(), book.getAuthor());
			}
			intentToReader(book.getBid(), Integer.toString(Integer.MAX_VALUE));
		}
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Reloads the slots from the database when the activity comes back, so reading done in the
	 * meantime shows up.
	 */
	protected void onRestart() {
		if (!isFirstIn) {
			updataLastReaderInfo();
		}
		super.onRestart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// no title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mSet = GlobeSet.getInstance(this);
		isFirstUseMain = mSet.isMainFirstUse();
		// Read before super.onCreate, since getLayout and every later hook branch on it.
		this.isFirstIn = !mSet.isThreeDay();
		super.onCreate(savedInstanceState);
		if (!isFirstIn) {
			initNomalBook();
		} else {
			initFaceBook();
		}
	}

	/**
	 * In normal mode shows the first-use tip, and when check-in is no longer allowed refreshes the
	 * label with the stored count.
	 */
	protected void onResume() {

		if (!isFirstIn) {
			if (isFirstUseMain) {
				findViewById(R.id.main_tip_content).setVisibility(View.VISIBLE);
			}
		}

		super.onResume();
		if (!isFirstIn) {
			if (!mSet.canPunch()) {
				mHandler.sendEmptyMessage(MSG_PUNCH);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Hides the floating nav only while the header nav is below it and a header row is still
		// first; otherwise it shows.
		if (view == mList) {
			// 获得当前nav 的位置
			mListNav.getLocationOnScreen(mListNavPosition);
			// 获得float nav 位置
			mListNavFloat.getLocationOnScreen(mListNavFloatPosition);

			// Negative while a header row is first visible. Example: one header and
			// firstVisibleItem 0 gives -1.
			int firstPosition = firstVisibleItem - mList.getHeaderViewsCount();
			if (mListNavPosition[1] > mListNavFloatPosition[1] && firstPosition < 0) {
				if (isFloat) {
					mListNavFloat.setVisibility(View.INVISIBLE);
					isFloat = false;
				}
			} else {
				if (!isFloat) {
					mListNavFloat.setVisibility(View.VISIBLE);
					isFloat = true;
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (isFirstUseMain) {
			findViewById(R.id.main_tip_content).setVisibility(View.GONE);
			isFirstUseMain = false;
			mSet.setMainFirstUse(false);
		}

		// Header rows are ignored; the position is shifted into adapter terms. Example: position 3
		// with one header reads adapter item 2.
		if (parent == mList && position >= mList.getHeaderViewsCount()) {

			String url = mListAdapter.getMainListItem(position - mList.getHeaderViewsCount()).getClickurl();
			intentToWeb(url);

		}

	}

	/**
	 * Handles the version reply: an error or null result is ignored, and a newer server version
	 * either shows a badge or opens the dialog at once.
	 */
	HttpInterfaceListener getSysVersionListener = new HttpInterfaceListener() {

		@Override
		public void onResult(BeanParent result) {
			AppVersion appVersion = (AppVersion) result;
			if (appVersion != null && !appVersion.isErr()) {
				version = appVersion.getVersion();
				versionContent = appVersion;
				// Compared as floats, so "1.5" beats a local 1.4; a non-numeric version makes
				// Float.valueOf throw.
				if (AppConfig.getSysVersion() < Float.valueOf(version)) {
					// Optional updates only show the badge, which leads to the dialog when tapped;
					// forced ones post the dialog message at once.
					if (versionContent.getForce() == 0) {
						findViewById(R.id.inner_has_new_version).setVisibility(View.VISIBLE);
						findViewById(R.id.inner_has_new_version).setOnClickListener(Single_MainActivity.this);
					} else {
						Message message = new Message();
						message.what = 0;
						message.arg1 = versionContent.getForce();
						message.obj = versionContent.getLink();
						mHandler.sendMessage(message);
					}
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back asks for confirmation; confirming stops the download service and ends the process,
		// and any other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.app_exist)).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent(HttpDownloadM.SERVICE_ACTION_ID);
					// Setting the package makes the action-based service intent explicit, which
					// newer Android versions require for stopService.
					intent.setPackage(getPackageName());
					stopService(intent);
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();

				}
			});
			builder.setTitle("退出");
			AlertDialog alert = builder.create();
			alert.show();
			result = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			ActivityAnimation.defaultAnimation(this);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
