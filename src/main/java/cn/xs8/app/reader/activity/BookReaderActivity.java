/*
 * Opens a locally stored book at a chapter, shows it in a paging view and hosts the reading
 * settings menu. onCreate reads the intent and calls init, which checks the book record and its
 * catalogue file, builds the views and starts LoadBook on a background thread. LoadBook picks the
 * starting chapter through ReaderChapterProvider and posts a message to ReaderHandler, which on
 * the main thread either builds the page view in initLoadBook or starts a network fetch whose
 * listeners post the loaded chapter back. The book record holds the reading position, and saveBook
 * writes it back on pause, on destroy and before every exit. Touches go to the page view, a short
 * tap near the centre opens the menu, and a battery receiver plus a one-second timer post
 * MSG_UPDATE to refresh the page status.
 */
package cn.xs8.app.reader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.comment.R;

import cn.xs8.app.activity.Xs8_AlipayActivity;
import cn.xs8.app.content.BeanParent;
import cn.xs8.app.content.Book;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.ActivityM;
import cn.xs8.app.global.AppConfig;
import cn.xs8.app.global.CommentConfig;
import cn.xs8.app.network.HttpDownloadM;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.network.HttpInterfaceListener;
import cn.xs8.app.network.HttpInterfaceTask;
import cn.xs8.app.network.Network;
import cn.xs8.app.reader.comment.Agent;
import cn.xs8.app.reader.comment.Constant;
import cn.xs8.app.reader.content.ChapterInfo;
import cn.xs8.app.reader.content.IntentChapterResultInfo;
import cn.xs8.app.reader.content.IntentReadbookInfo;
import cn.xs8.app.reader.i._ReaderChapterProviderI;
import cn.xs8.app.reader.i._ReaderI;
import cn.xs8.app.reader.i._ReaderStateListener;
import cn.xs8.app.reader.setting.Setting;
import cn.xs8.app.reader.ui.C_BookPageInsert;
import cn.xs8.app.reader.ui.SetScrollerView;
import cn.xs8.app.reader.ui.ToastUtil;
import cn.xs8.app.reader.ui.Xs8_AnimationUtil;
import cn.xs8.app.reader.util.ActivityAnimation;
import cn.xs8.app.reader.util.PathUtils;
import cn.xs8.app.reader.util.PpUtils;
import cn.xs8.app.reader.wrap.ReaderChapterProvider;
import cn.xs8.app.utils.FileUtil;
import cn.xs8.app.utils.GeneralUtil;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.Map;

@SuppressLint("NewApi")
public class BookReaderActivity extends Activity implements View.OnClickListener, _ReaderChapterProviderI, SeekBar.OnSeekBarChangeListener, _ReaderStateListener {

	/**
	 * Only chooses which failure text initLoadBook shows when no starting chapter was found.
	 */
	private boolean Debug = false;
	/**
	 * Set true by initLoadBook once the page view is added. Until then onTouchEvent ignores every
	 * touch, so gestures never reach a view that does not exist yet.
	 */
	private boolean isInitLoadFinish = false;

	/**
	 * Request codes handed to ActivityM when starting other screens. onActivityResult switches on
	 * them to resume the matching action.
	 */
	private final int SEARCHER_CODE = 0x30000001;
	private final int BOOK_CHAPTER_CODE = 0x30000002;
	private final int USER_LOGING_CODE = 0x30000003;
	private final int USER_TO_COMMENT = 0x30000004;
	private final int USER_TO_REWARD = 0x30000005;
	/**
	 * Records which failure the loading-failed screen stands for. The retry branch in onClick
	 * reads it to decide between fetching the catalogue again and rechecking the SD card.
	 */
	private final int ERROR_NOERROR = 0x40000000;
	private final int ERROR_NOT_CATALOGUE = 0x40000001;
	private final int ERROR_NOT_SDCARD = 0x40000002;
	private int mErrorCode = ERROR_NOERROR;
	/**
	 * Static, so the values are shared by every instance of this activity. init reloads the first
	 * two from Setting. While either help overlay is active, onTouchEvent uses the gesture to
	 * dismiss the overlay instead of turning pages.
	 */
	private static boolean isReaderFirstUse = true;
	private static boolean isReaderFirstUseGundong = false;
	private static boolean isClickGundong = false;
	
	/**
	 * isResume gates the UpdateByTime loop. isUpdateThreadRunning stops onResume from starting a
	 * second loop while one is still alive.
	 */
	private boolean isResume = false;
	private boolean isUpdateThreadRunning = false;
	/**
	 * Stored record of the open book. mReadText holds the current chapter id as a string and
	 * mLastRead holds the position inside that chapter as a string; saveBook writes both back.
	 */
	Book book;

	String mBookTitle = "";
	_ReaderI m_Reader;
	ReaderChapterProvider mChapterProvider;

	SeekBar mQuitTurn;
	int[] mChapterIds;
	Map<Integer, ChapterInfo> mChapterInfos;
	IntentReadbookInfo mIntentReadbookInfo;
	FrameLayout mReaderContent;
	ChapterInfo mChapterInfo;
	/**
	 * Stays null until initLoadBook succeeds. Several branches (the chapter listeners, toAlipay's
	 * cancel button, onActivityResult) treat null as "the first load has not finished".
	 */
	C_BookPageInsert mReaderPageView;
	View mReaderLoadingBar;
	Dialog mPageInfoSetMenu;
	View mPageInfoSetView;

	SetScrollerView readSetScrollerView;

	/**
	 * Panel that is currently shown in the settings menu. The nav buttons compare against it to
	 * skip a no-op switch and to choose the slide direction.
	 */
	View mLastPanel;
	View mPanelRead;
	View mPanelBackground;
	View mPanelFont;
	View mPanelSet;
	View mReaderSetContentView;
	Setting mSetting;

	SeekBar mBacklightBar;

	/**
	 * Both fades are created once and reused, and each getter only resets the duration on later
	 * calls, so every caller shares the same instance.
	 */
	Animation inAnimation;
	Animation outAnimation;

	/**
	 * Lazily builds a fade from fully transparent to opaque. Fill before and after are off, so the
	 * view keeps its normal alpha once the fade ends.
	 */
	Animation getSetInAnimation(int duration) {
		if (inAnimation != null) {
			inAnimation.setDuration(duration);
		} else {
			inAnimation = new AlphaAnimation(0.0f, 1.0f);
			inAnimation.setDuration(duration);
			inAnimation.setFillAfter(false);
			inAnimation.setFillBefore(false);
		}
		return inAnimation;
	}

	/**
	 * Mirror of getSetInAnimation, fading from opaque to transparent. closeMenu is the only caller
	 * shown.
	 */
	Animation getSetOutAnimation(int duration) {
		if (outAnimation != null) {
			outAnimation.setDuration(duration);
		} else {
			outAnimation = new AlphaAnimation(1.0f, 0.0f);
			outAnimation.setDuration(duration);
			outAnimation.setFillAfter(false);
			outAnimation.setFillBefore(false);
		}
		return outAnimation;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Kept false until onResume so no update thread posts messages before the activity is
		// visible.
		isResume = false;
		// Window features must be requested before any content is set, so this comes before
		// super.onCreate and before init calls setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		mSetting = Setting.getInstance(getApplicationContext());
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver fires right away with the
		// current level. onDestroy unregisters it.
		registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// onResume acquires this lock and onPause releases it, so the screen stays on only while
		// the reader is in front.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");

		if (getIntent() != null) {
			// Integer.MAX_VALUE marks a missing bid or tid in IntentReadbookInfo. With both
			// present the named chapter is opened; with no tid the saved position is used. A
			// missing bid together with a present tid matches neither branch, so init does not
			// run.
			mIntentReadbookInfo = IntentReadbookInfo.getInfo(getIntent());
			if (mIntentReadbookInfo.getBid() != Integer.MAX_VALUE && mIntentReadbookInfo.getTid() != Integer.MAX_VALUE) {
				init(true);
			} else if (mIntentReadbookInfo.getTid() == Integer.MAX_VALUE) {
				init(false);
			}
		} else {
			// With no intent there is no book to open, so only the failure screen is shown.
			initLoadingFaild("貌似程系统出错了!!!");
		}
	}

	/**
	 * withTid means the intent named a chapter. Besides onCreate, this is called again from the
	 * retry button, the catalogue listener, the login result and toAlipay's cancel button, and
	 * each call rebuilds the layout and dialogs from scratch.
	 */
	private void init(boolean withTid) {
		isReaderFirstUse = mSetting.isReaderFirstUse();
		isReaderFirstUseGundong = mSetting.isReaderFirstUseGundong();
		book = DataCenterHelper.getBook(getApplicationContext(), Integer.toString(mIntentReadbookInfo.getBid()));
		if (book == null) {
			initLoadingFaild("亲，这本书不存在");
		} else {
			// Reconciles the saved chapter with the intent. No saved chapter plus an intent tid
			// adopts the tid at position 0. No saved chapter and no tid leaves it empty, so
			// LoadBook falls back to the first chapter. A saved chapter that differs from the
			// intent tid is replaced and the position reset, e.g. saved "120" with tid 135 becomes
			// "135" at "0", while saved "135" with tid 135 keeps its position.
			if ((book.getmReadText() == null || book.getmReadText().equals("")) && withTid) {
				book.setmReadText(Integer.toString(mIntentReadbookInfo.getTid()));
				book.setmLastRead("0");
			} else if ((book.getmReadText() == null || book.getmReadText().equals("")) && !withTid) {
			} else if (!(book.getmReadText().equals("") || book.getmReadText().equals(Integer.toString(mIntentReadbookInfo.getTid()))) && !book.getmReadText().equals("")
					&& !book.getmReadText().equals(Integer.toString(mIntentReadbookInfo.getTid())) && withTid) {
				book.setmReadText(Integer.toString(mIntentReadbookInfo.getTid()));
				book.setmLastRead("0");
			}

			// A book cannot be opened without its catalogue file. mErrorCode records why loading
			// failed so the retry button in onClick knows whether to fetch the catalogue or
			// recheck the SD card.
			if (!new File(PathUtils.getBookCataloguePath(book.getBid())).exists()) {
				if (FileUtil.hasSdcard()) {
					initLoadingFaild("亲，加载该书籍失败,请到书架更新本书");
					mErrorCode = ERROR_NOT_CATALOGUE;
				} else {
					initLoadingFaild("亲，请插入SD卡!!!");
					mErrorCode = ERROR_NOT_SDCARD;
				}
			} else {
				// initView must run first because initListeners and initContent look up views
				// inside the dialogs it creates.
				mBookTitle = book.getTitle();
				initView();
				initListeners();
				initContent();
				// Runs off the main thread because building ReaderChapterProvider can throw
				// IOException, which suggests file access. All results come back through mHandler.
				new Thread(new LoadBook(withTid)).start();
			}
		}
	}

	/**
	 * setContentView replaces whatever layout was there, including the failure screen, so a retry
	 * that reaches this point swaps straight into the reader layout.
	 */
	private void initView() {
		setContentView(R.layout.xs8_reader);
		mReaderContent = (FrameLayout) findViewById(R.id.book_reader_content);
		mReaderLoadingBar = findViewById(R.id.book_reader_loading);
		mPageInfoSetView = getLayoutInflater().inflate(R.layout.xs8_reader_set_ui, null);
		mPageInfoSetMenu = new AlertDialog.Builder(BookReaderActivity.this).create();
		mPageInfoSetMenu = new Dialog(BookReaderActivity.this, R.style.readbookmenusty);
		mPageInfoSetMenu.setContentView(R.layout.xs8_reader_set_ui);
		
		// Separate dialog for controlling auto-scroll, using the same style as the settings menu.
		// onClick handles its four buttons.
		mDialogGundong = new Dialog(BookReaderActivity.this, R.style.readbookmenusty);
		mDialogGundong.setContentView(R.layout.xs8_reader_dialog_gundong);
		
		mPanelRead = mPageInfoSetMenu.findViewById(R.id.reader_panel_read);
		mPanelBackground = mPageInfoSetMenu.findViewById(R.id.reader_panel_background);
		mPanelFont = mPageInfoSetMenu.findViewById(R.id.reader_panel_font);
		mPanelSet = mPageInfoSetMenu.findViewById(R.id.reader_panel_set);
		// Starts on the read panel, which matches the reader_nav_read checkbox that initContent
		// checks.
		mLastPanel = mPanelRead;
	}

	/**
	 * Works out the tap-to-open-menu circle. On a 720x1280 display, centerX is 360, centerY is 640
	 * and the radius is 180, so a press within 180 px of (360, 640) counts as a centre press.
	 */
	private void initContent() {
		Display display = getWindowManager().getDefaultDisplay();
		centerX = display.getWidth() / 2;
		centerY = display.getHeight() / 2;
		mCenterRadius = display.getWidth() / 4;
		((CheckBox) mPageInfoSetMenu.findViewById(R.id.reader_nav_read)).setChecked(true);
	}

	private void initListeners() {
		// The menu key closes the open menu. Returning false still lets the dialog run its default
		// key handling.
		mPageInfoSetMenu.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(android.content.DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					dialog.dismiss();
				}
				return false;
			}
		});

		// Every button is routed to the single onClick dispatcher, which tells them apart by view
		// id.
		mPageInfoSetMenu.findViewById(R.id.reader_nav_read).setOnClickListener(this);
		mPageInfoSetMenu.findViewById(R.id.reader_nav_font).setOnClickListener(this);
		mPageInfoSetMenu.findViewById(R.id.reader_nav_set).setOnClickListener(this);
		mPageInfoSetMenu.findViewById(R.id.reader_nav_background).setOnClickListener(this);
		mPageInfoSetMenu.findViewById(R.id.reader_panel_close).setOnClickListener(this);
		mPageInfoSetMenu.findViewById(R.id.reader_nav_back).setOnClickListener(this);

		mPageInfoSetMenu.findViewById(R.id.reader_fontsize_larger).setOnClickListener(this);
		mPageInfoSetMenu.findViewById(R.id.reader_fontsize_smaller).setOnClickListener(this);
		mPageInfoSetMenu.findViewById(R.id.reader_readmode_lr).setOnClickListener(this);
		mPageInfoSetMenu.findViewById(R.id.reader_readmode_tb).setOnClickListener(this);
		mPageInfoSetMenu.findViewById(R.id.reader_backgroung_01).setOnClickListener(this);
		mPageInfoSetMenu.findViewById(R.id.reader_backgroung_02).setOnClickListener(this);
		mPageInfoSetMenu.findViewById(R.id.reader_backgroung_03).setOnClickListener(this);
		mPageInfoSetMenu.findViewById(R.id.reader_backgroung_04).setOnClickListener(this);
		mPageInfoSetMenu.findViewById(R.id.reader_catalogue).setOnClickListener(this);
		mPageInfoSetMenu.findViewById(R.id.reader_prechapter).setOnClickListener(this);
		mPageInfoSetMenu.findViewById(R.id.reader_nextchapter).setOnClickListener(this);
		mPageInfoSetMenu.findViewById(R.id.reader_download).setOnClickListener(this);

		mPageInfoSetMenu.findViewById(R.id.reader_linepadding_larger).setOnClickListener(this);
		mPageInfoSetMenu.findViewById(R.id.reader_linepadding_smaller).setOnClickListener(this);
		mPageInfoSetMenu.findViewById(R.id.reader_nav_bookshop).setOnClickListener(this);
		mPageInfoSetMenu.findViewById(R.id.reader_daynight).setOnClickListener(this);
		mPageInfoSetMenu.findViewById(R.id.reader_default).setOnClickListener(this);
		mPageInfoSetMenu.findViewById(R.id.reader_fanjian).setOnClickListener(this);
		mPageInfoSetMenu.findViewById(R.id.reader_gunping).setOnClickListener(this);
		mPageInfoSetMenu.findViewById(R.id.reader_comment).setOnClickListener(this);
		mPageInfoSetMenu.findViewById(R.id.reader_reward).setOnClickListener(this);
		
		mDialogGundong.findViewById(R.id.inner_close).setOnClickListener(this);
		mDialogGundong.findViewById(R.id.gundong_add).setOnClickListener(this);
		mDialogGundong.findViewById(R.id.gundong_control).setOnClickListener(this);
		mDialogGundong.findViewById(R.id.gundong_del).setOnClickListener(this);

		// book has already passed the null check in init, but the title itself may be null, and an
		// empty string is shown then.
		if (book != null) {
			((TextView) mPageInfoSetMenu.findViewById(R.id.reader_nav_top_title)).setText(book.getTitle() != null ? book.getTitle() : "");
		}
		initBacklight();
	}

	private void initLoadingFaild(String failedText) {
		setContentView(R.layout.xs8_reader_loading_failed);
		findViewById(R.id.reader_init_faied_updata).setOnClickListener(this);
		findViewById(R.id.reader_init_faied_back).setOnClickListener(this);
		if (failedText != null) {
			((TextView) findViewById(R.id.faied_deital_info)).setText(failedText);
		}
	}

	/**
	 * The bar range 0..255 matches the system SCREEN_BRIGHTNESS range. The starting value is read
	 * from Settings.System, with 0 used when the setting is absent.
	 */
	private void initBacklight() {

		mBacklightBar = (SeekBar) mPageInfoSetMenu.findViewById(R.id.reader_backlight);
		mBacklightBar.setMax(255);
		int curVal = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 0);
		mBacklightBar.setProgress(curVal);
		mBacklightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
				int backLight = seekBar.getProgress();
				// Writes the system-wide brightness, reads it back and applies it to this window
				// as a fraction. Progress 128 gives 128/255 ≈ 0.50. Progress 0 gives 0, which
				// fails the range check, so the window attribute is left as it was.
				android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, backLight);
				int savedBrightness = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, -1);

				android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
				float brightness = savedBrightness / 255.0f;
				if (brightness > 0 && brightness <= 1) {
					params.screenBrightness = brightness;
				}
				getWindow().setAttributes(params);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
	}

	/**
	 * Fills p with the full display width and the display height minus the status bar, taken as
	 * the top of the visible frame. A 1280 px display with a 50 px status bar gives a height of
	 * 1230.
	 */
	private void setParams(WindowManager.LayoutParams p) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int width = dm.widthPixels;
		int statusBarHeight = frame.top;

		int height = dm.heightPixels;

		p.height = height - statusBarHeight;
		p.width = width;
	}

	/**
	 * Decides which chapter to open first, using the book record that init has already reconciled
	 * with the intent.
	 */
	private class LoadBook implements Runnable {

		boolean hasTid;

		public LoadBook(boolean hasTid) {
			super();
			this.hasTid = hasTid;
		}

		public void run() {

			try {
				// If construction throws, the exception is only printed; a null provider then
				// takes the else branch below and posts the catalogue-failure message.
				mChapterProvider = new ReaderChapterProvider(BookReaderActivity.this, mIntentReadbookInfo.getBid());
			} catch (IOException e) {
				e.printStackTrace();
			}
			// initOk false takes the same path as a failed construction. The handler turns
			// MSG_INITLOAD_CHAPTERNOTCRC into the failure screen with ERROR_NOT_CATALOGUE, so
			// retry fetches the catalogue again.
			if (mChapterProvider != null && mChapterProvider.initOk()) {
				Book savedBook = DataCenterHelper.getBook(getApplicationContext(), Integer.toString(mIntentReadbookInfo.getBid()));
				// When hasTid is true, init has already copied the intent tid into book.mReadText,
				// so both branches read the chapter from the record. Without a tid, a saved value
				// of "" or "0" means there is no usable saved chapter.
				if (hasTid) {
					try {
						mChapterInfo = requestChapter(Integer.parseInt(BookReaderActivity.this.book.getmReadText()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (!hasTid && savedBook != null && savedBook.getmReadText() != null && !savedBook.getmReadText().equals("") && !savedBook.getmReadText().equals("0")) {
						try {
							mChapterInfo = requestChapter(Integer.parseInt(BookReaderActivity.this.book.getmReadText()));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// The first chapter id is stored in the record so the fallback checks
						// below and saveBook work from it. The position is reset to "0".
						int firstChapterTid = mChapterProvider.getFirstChapterTid();
						System.out.println("BookReaderActivity.LoadBook.run()=============================firstChapter:" + firstChapterTid);
						BookReaderActivity.this.book.setmReadText(Integer.toString(firstChapterTid));
						BookReaderActivity.this.book.setmLastRead("0");
						mChapterInfo = mChapterProvider.requestChapter(firstChapterTid);

					}
				}

				// Order of fallbacks: a chapter already loaded opens at once; otherwise it is
				// requested again if the provider reports it exists; otherwise the catalogue's VIP
				// flag picks the paid or free network fetch. Every outcome is posted, because
				// views may only be touched on the main thread.
				if (mChapterInfo != null) {
					sendMessage(MSG_INITLOAD_FINASH);
				} else if (mChapterProvider.isExist(Integer.parseInt(BookReaderActivity.this.book.getmReadText()))) {
					mChapterInfo = mChapterProvider.requestChapter(Integer.parseInt(BookReaderActivity.this.book.getmReadText()));
					sendMessage(MSG_INITLOAD_FINASH);
				} else {
					if (mChapterProvider.isVipChapter(Integer.parseInt(BookReaderActivity.this.book.getmReadText()))) {
						sendMessage(MSG_INITLOAD_READERVIP);
					} else {
						sendMessage(MSG_INITLOAD_READERNOVIP);
					}
				}
			} else {
				sendMessage(MSG_INITLOAD_CHAPTERNOTCRC);
			}
		}

	}

	/**
	 * A user counts as logged in when a non-empty uid is stored.
	 */
	protected boolean isLogined() {
		String uid = GeneralUtil.getUid(getApplicationContext());
		if (uid == null || uid.equals("")) {
			return false;
		}
		return true;
	}

	/**
	 * Fetches a free chapter for this book, then mGetChapterListener reloads it through the
	 * provider using requestTid. requestTid is recorded even when offline, so a later
	 * reloadChapter or login result retries the same chapter.
	 */
	private void requestOnLineChapter(final String targetTid, String msg) {

		if (Network.IsHaveInternet(this)) {
			HttpInterfaceTask task = new HttpInterfaceTask(this, mGetChapterListener);
			// execute runs with the task kind, the book id and the chapter id. The message text is
			// what the task shows while it works.
			task.setMessage(msg).execute(HttpInterface.TASK_BOOK_CHAPTER_GET_STRING, BookReaderActivity.this.book.getBid(), targetTid);
			this.requestTid = targetTid;
			showLoading();
		} else {
			showText(getString(R.string.toast_please_opennet));
			this.requestTid = targetTid;
		}
	}

	/**
	 * Paid chapters need both network and login. When not logged in, the loading bar is hidden,
	 * the menu closed, the position saved and the login screen opened for USER_LOGING_CODE, so
	 * onActivityResult can retry requestTid. When offline only a toast is shown and requestTid is
	 * not changed.
	 */
	private void requestVipChapter(final String targetTid, String msg) {

		if (Network.IsHaveInternet(this)) {
			if (GeneralUtil.isLogin(getApplicationContext())) {
				String uid =  GeneralUtil.getUid(getApplicationContext());
				HttpInterfaceTask task = new HttpInterfaceTask(this, mGetVipChapterListener);
				task.setMessage(msg).execute(HttpInterface.TASK_BOOK_CHAPTER_GETVIP_STRING, BookReaderActivity.this.book.getBid(), targetTid, uid);
				showLoading();
				this.requestTid = targetTid;
			} else {
				showText("亲，您当前未登录不可以下载VIP章节哦");
				mHandler.sendEmptyMessage(MSG_REMODE_LOAGING);
				closeMenu();
				ActivityM.toLoginFloatResult(this, USER_LOGING_CODE, BookReaderActivity.this.book.getBid(), targetTid);
				saveBook();
				this.requestTid = targetTid;
			}

		} else {
			showText(getString(R.string.toast_please_opennet));
		}
	}

	@Override
	protected void onDestroy() {
		// Saving comes before the receiver is unregistered and the page view is told to finish,
		// while the page view can still report its current chapter and position.
		isResume = false;
		saveBook();
		unregisterReceiver(mBatteryInfoReceiver);
		if (mReaderPageView != null) {
			mReaderPageView.finash();
		}
		super.onDestroy();
	}

	/**
	 * These calls just delegate to the provider. Callers treat a null result as "chapter not
	 * stored locally" and fall back to a network fetch.
	 */
	public ChapterInfo requestChapter(int tid) {
		return mChapterProvider.requestChapter(tid);
	}

	@Override
	public ChapterInfo requestNextChapter(ChapterInfo currentChapter) {
		return mChapterProvider.requestNextChapter(currentChapter);
	}

	@Override
	public ChapterInfo requestPreChapter(ChapterInfo currentChapter) {
		return mChapterProvider.requestPreChapter(currentChapter);
	}

	/**
	 * Called by the page view through _ReaderStateListener when it turns to another chapter. It
	 * only logs.
	 */
	@Override
	public void onReaderNext(ChapterInfo chapter) {
		System.out.println("BookReaderActivity.onReaderNext()");
	}

	/**
	 * Empty in this class. onProgressChanged is the only caller shown.
	 */
	public void setCurProcess(int currrentPosition) {
	}

	@Override
	public void onReaderPre(ChapterInfo chapter) {
		System.out.println("BookReaderActivity.onReaderPre()");
	}

	/**
	 * The page view reports that the previous chapter is not available locally. At the first
	 * chapter only a toast is shown; otherwise the previous id from the catalogue is fetched by
	 * the VIP or free path.
	 */
	@Override
	public void onReaderNotPreChapter(ChapterInfo chapter) {
		System.out.println("BookReaderActivity.onReaderNotPreChapter()");
		if (mChapterProvider.isFirstChapter(chapter.getChapter_id())) {
			showText("亲，已经是第一章了哦");
		} else {
			String preChapterId = mChapterProvider.getPreChapterId(chapter.getChapter_id());
			System.out.println("BookReaderActivity.onReaderNotPreChapter()-->requst tid:" + preChapterId);
			if (mChapterProvider.isVipChapter(Integer.parseInt(preChapterId))) {
				requestVipChapter(preChapterId, "亲，正在加载上一章");
			} else {
				requestOnLineChapter(preChapterId, "亲，正在加载上一章");
			}
		}

	}

	/**
	 * Same as onReaderNotPreChapter but for the following chapter, with a direct toast at the last
	 * chapter.
	 */
	@Override
	public void onReaderNotNextChapter(ChapterInfo chapter) {
		System.out.println("BookReaderActivity.onReaderNotNextChapter()");
		if (mChapterProvider.isLastChapter(chapter.getChapter_id())) {
			ToastUtil.showToast(getApplicationContext(), "亲，已经是最后一章了哦", Toast.LENGTH_SHORT);
		} else {
			String nextChapterId = mChapterProvider.getNextChapterId(chapter.getChapter_id());
			if (mChapterProvider.isVipChapter(Integer.parseInt(nextChapterId))) {
				requestVipChapter(nextChapterId, "亲，正在加载下一章");
			} else {
				requestOnLineChapter(nextChapterId, "亲，正在加载下一章");
			}
		}

	}

	/**
	 * Toasts go through the handler so background threads and the HTTP listeners can call this.
	 * ReaderHandler shows them with LENGTH_LONG on the main thread.
	 */
	public void showText(String text) {
		Message msg = Message.obtain();
		msg.what = MSG_SHOW_TOAST;
		msg.obj = new ToastData(text);
		mHandler.sendMessage(msg);
	}

	public void sendMessage(int code) {
		mHandler.sendEmptyMessage(code);
	}

	/**
	 * Runs on the main thread from the handler. It restores the in-chapter position (null becomes
	 * "0"), creates the page view with the provider for chapter paging, seeds it with the current
	 * battery level, and only then enables touches and the first-use help overlay.
	 */
	private void initLoadBook() {
		if (mChapterInfo == null) {
			initLoadingFaild(Debug ? "数据传入正确，但是没找到该章节" : "您要加载的章节不存在哦!!!");
		} else {
			if (book.getmLastRead() == null) {
				book.setmLastRead("0");
			}
			// The saved position is stored as text and parsed here, so a non-numeric value would
			// throw at this point.
			mChapterInfo.setPosition(Integer.parseInt(book.getmLastRead()));
			mReaderPageView = new C_BookPageInsert(getApplicationContext(), mChapterInfo, mChapterProvider);
			mReaderPageView.setReaderStateListener(this);
			mReaderPageView.getPageInfo().level = level;
			
			mReaderLoadingBar.setVisibility(View.GONE);
			mReaderContent.addView(mReaderPageView);
			isInitLoadFinish = true;
			if (isReaderFirstUse) {
				findViewById(R.id.inner_help_to_reader).setVisibility(View.VISIBLE);
				findViewById(R.id.inner_help_to_reader).bringToFront();
			}
		}
	}

	/**
	 * 显示阅读设置菜单
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Opening the system options menu shows the custom dialog instead, sized by setParams.
		// Returning false keeps the system menu from appearing. The null branch builds a plain
		// dialog around mPageInfoSetView and covers the case where initView never ran.
		if (mPageInfoSetMenu == null) {
			mPageInfoSetMenu = new AlertDialog.Builder(BookReaderActivity.this).setView(mPageInfoSetView).show();
			setParams(mPageInfoSetMenu.getWindow().getAttributes());
			openMenuUpdate();
		} else {
			setParams(mPageInfoSetMenu.getWindow().getAttributes());
			mPageInfoSetMenu.show();
			mPageInfoSetView.startAnimation(getSetInAnimation(250));
			openMenuUpdate();
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single blank item is enough for the menu key and openOptionsMenu to reach
		// onMenuOpened.
		menu.add("");
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Brings the four toggles in the menu in line with the page view's current state. It is
	 * skipped before the page view exists.
	 */
	private void openMenuUpdate() {
		if (mReaderPageView != null) {
			updateFanjian(); //繁简切换
			updateGunping(); //滚屏
			updateYejian(); //夜间
			updateFanye();  //翻页
		}
	}

	/**
	 * Colours the active script character orange and the other white, according to isFan on the
	 * page view.
	 */
	private void updateFanjian() {
		TextView faJian = (TextView) mPageInfoSetMenu.findViewById(R.id.reader_fanjian);
		if (mReaderPageView != null) {
			if (faJian == null) {
			} else if (!mReaderPageView.isFan()) {
					faJian.setText(Html.fromHtml("<font color=#FFFFFF>繁</font>/<font color=#FF6600>简</font>"));
			} else {
					faJian.setText(Html.fromHtml("<font color=#FF6600>繁</font>/<font color=#FFFFFF>简</font>"));
			}
		}
	}

	private void updateFanye() {
		if (mReaderPageView != null) {
			// Only the radio button for the current paging direction is checked. The other button
			// is not changed here.
			if (mReaderPageView.getOrientation() == C_BookPageInsert.ORIENTATION_HORIZONTAL) {
				((Checkable) mPageInfoSetMenu.findViewById(R.id.reader_readmode_lr)).setChecked(true);
			} else {
				((Checkable) mPageInfoSetMenu.findViewById(R.id.reader_readmode_tb)).setChecked(true);
			}
		}
	}

	/**
	 * The checkbox is checked while auto-scroll runs, and its label switches between stop and
	 * scroll to match. It is reached only after the page view exists.
	 */
	private void updateGunping() {
		CheckBox guPing = (CheckBox) mPageInfoSetMenu.findViewById(R.id.reader_gunping);
		if (guPing != null) {
			guPing.setChecked(mReaderPageView.isGundong());
			if (guPing.isChecked()) {
				guPing.setText("停止");
			} else {
				guPing.setText("滚动");
			}
		}
	}

	/**
	 * Checked means night mode is on, and the label then offers to switch back to day.
	 */
	private void updateYejian() {
		CheckBox yeJian = (CheckBox) mPageInfoSetMenu.findViewById(R.id.reader_daynight);
		if (yeJian != null && mReaderPageView != null) {
			if (mReaderPageView.isDay()) {
				yeJian.setChecked(false);
				yeJian.setText("夜间");
			} else {
				yeJian.setChecked(true);
				yeJian.setText("白天");
			}
		}
	}

	/**
	 * Single dispatcher for the settings menu, the loading-failed screen and the auto-scroll
	 * dialog. It branches only on view id.
	 */
	@Override
	public void onClick(View view) {
		int _id = view.getId();
		if (_id == R.id.reader_panel_close) {
			closeMenu();
		} else if (_id == R.id.reader_nav_back) {
			saveBook();
			finish();
			ActivityAnimation.animation_ReaderFinash(BookReaderActivity.this);
		} else if (_id == R.id.reader_nav_bookshop) {
			intentToWeb(AppConfig.getBookShopIndex());
		} else if (_id == R.id.reader_nav_read) {
			// Slide directions follow the panel order read, background, font, set: moving to a
			// panel further right uses startAnimationRL and moving left uses startAnimationLR.
			if (mLastPanel != mPanelRead) {
				Xs8_AnimationUtil.startAnimationLR(getBaseContext(), mPanelRead, mLastPanel);
				mLastPanel = mPanelRead;
			}
		} else if (_id == R.id.reader_nav_background) {
			if (mLastPanel != mPanelBackground) {
				if (mLastPanel == mPanelRead) {
					Xs8_AnimationUtil.startAnimationRL(getBaseContext(), mPanelBackground, mLastPanel);
				} else {
					Xs8_AnimationUtil.startAnimationLR(getBaseContext(), mPanelBackground, mLastPanel);
				}
				mLastPanel = mPanelBackground;
			}
		} else if (_id == R.id.reader_nav_font) {
			if (mLastPanel != mPanelFont) {
				if (mLastPanel == mPanelSet) {
					Xs8_AnimationUtil.startAnimationLR(getBaseContext(), mPanelFont, mLastPanel);
				} else {
					Xs8_AnimationUtil.startAnimationRL(getBaseContext(), mPanelFont, mLastPanel);
				}

				mLastPanel = mPanelFont;
			}
		} else if (_id == R.id.reader_nav_set) {
			if (mLastPanel != mPanelSet) {
				Xs8_AnimationUtil.startAnimationRL(getBaseContext(), mPanelSet, mLastPanel);
				mLastPanel = mPanelSet;
			}
		} else if (_id == R.id.reader_fontsize_larger) {
			// After each size change, the larger button is disabled at the maximum and the smaller
			// one enabled again, and the reverse for the smaller button. Both report the same
			// analytics event.
			mReaderPageView.setFontLager();
			if (mReaderPageView.isFontSizeLagest()) {
				mPageInfoSetView.findViewById(R.id.reader_fontsize_larger).setClickable(false);
			}
			if (!mReaderPageView.isFontSizeSmallest()) {
				mPageInfoSetView.findViewById(R.id.reader_fontsize_smaller).setClickable(true);
			}
			MobclickAgent.onEvent(getBaseContext(), Agent.FONT_SET);
		} else if (_id == R.id.reader_fontsize_smaller) {
			mReaderPageView.setFontSmaller();
			if (!mReaderPageView.isFontSizeLagest()) {
				mPageInfoSetView.findViewById(R.id.reader_fontsize_larger).setClickable(true);
			}
			if (mReaderPageView.isFontSizeSmallest()) {
				mPageInfoSetView.findViewById(R.id.reader_fontsize_smaller).setClickable(false);
			}
			MobclickAgent.onEvent(getBaseContext(), Agent.FONT_SET);
		} else if (_id == R.id.reader_readmode_lr) {
			mReaderPageView.setOrientation(C_BookPageInsert.ORIENTATION_HORIZONTAL);

		} else if (_id == R.id.reader_readmode_tb) {
			mReaderPageView.setOrientation(C_BookPageInsert.ORIENTATION_VERTICAL);

		} else if (_id == R.id.reader_backgroung_01) {
			// Each background is applied to the page view and also stored in Setting by its
			// resource id.
			mReaderPageView.setBackground(getResources().getDrawable(Constant.BACKGROUND_01));
			mSetting.setUserBakcgroundId(Constant.BACKGROUND_01);
			MobclickAgent.onEvent(getBaseContext(), Agent.BG_SET_01);
		} else if (_id == R.id.reader_backgroung_02) {
			mReaderPageView.setBackground(getResources().getDrawable(Constant.BACKGROUND_02));
			mSetting.setUserBakcgroundId(Constant.BACKGROUND_02);
			MobclickAgent.onEvent(getBaseContext(), Agent.BG_SET_02);
		} else if (_id == R.id.reader_backgroung_03) {
			mReaderPageView.setBackground(getResources().getDrawable(Constant.BACKGROUND_03));
			mSetting.setUserBakcgroundId(Constant.BACKGROUND_03);
			MobclickAgent.onEvent(getBaseContext(), Agent.BG_SET_03);
		} else if (_id == R.id.reader_backgroung_04) {
			mReaderPageView.setBackground(getResources().getDrawable(Constant.BACKGROUND_04));
			mSetting.setUserBakcgroundId(Constant.BACKGROUND_04);
			MobclickAgent.onEvent(getBaseContext(), Agent.BG_SET_04);
		} else if (_id == R.id.reader_catalogue) {
			// The chapter list opens at the chapter being read. If there is none and the intent
			// had no tid, the first chapter is used. The choice returns through BOOK_CHAPTER_CODE.
			if (mReaderPageView != null && mReaderPageView.getCurrentChapter() != null) {
				mIntentReadbookInfo.setTid(mReaderPageView.getCurrentChapter().getChapter_id());
			}
			if (mIntentReadbookInfo.getTid() == Integer.MAX_VALUE && mChapterProvider != null) {
				mIntentReadbookInfo.setTid(mChapterProvider.getFirstChapterTid());
			}
			ActivityM.toBookChapterForResult(this, mIntentReadbookInfo, BOOK_CHAPTER_CODE, book);
			ActivityAnimation.animation_SlideInRight(BookReaderActivity.this);
		} else if (_id == R.id.reader_prechapter) {
			// Next and previous do nothing at the ends of the catalogue, but the analytics event
			// is still sent.
			if (!mChapterProvider.isFirstChapter(mReaderPageView.getCurrentChapter().getChapter_id())) {
				mReaderPageView.preChapter();
			}
			MobclickAgent.onEvent(getBaseContext(), Agent.PRECHPTER);
		} else if (_id == R.id.reader_nextchapter) {
			if (!mChapterProvider.isLastChapter(mReaderPageView.getCurrentChapter().getChapter_id())) {
				mReaderPageView.nextChapter();
			}
			MobclickAgent.onEvent(getBaseContext(), Agent.NEXTCHPTER);
		} else if (_id == R.id.reader_download) {
			// While isDownLoad is true only a toast is shown, so a second download dialog is not
			// opened.
			if (!isDownLoad) {
				startDownLoad();
			} else {
				ToastUtil.showToast(this, "亲当前正在下载哦", Toast.LENGTH_SHORT);
			}
			MobclickAgent.onEvent(getBaseContext(), Agent.DOWM_IN_READER);
		} else if (_id == R.id.reader_linepadding_larger) {
			mReaderPageView.setLinePaddingLeager();
			MobclickAgent.onEvent(getBaseContext(), Agent.LINE_PADDING_SET);
		} else if (_id == R.id.reader_linepadding_smaller) {
			mReaderPageView.setLinePaddingSmaller();
			MobclickAgent.onEvent(getBaseContext(), Agent.LINE_PADDING_SET);
		} else if (_id == R.id.reader_daynight) {
			if (mReaderPageView.isDay()) {
				mReaderPageView.setNight();
			} else {
				mReaderPageView.setDay();
			}
			updateYejian();
			MobclickAgent.onEvent(getBaseContext(), Agent.DAY_NIGHT);
		} else if (_id == R.id.reader_default) {
			mReaderPageView.resetReader();
		} else if (_id == R.id.reader_init_faied_updata) {
			// mErrorCode is cleared before the download result arrives. mGetBookDirectoryListener
			// sets it back if the fetch fails, and loadCatalogue at once when it is offline.
			if (mErrorCode == ERROR_NOT_CATALOGUE) {
				mErrorCode = ERROR_NOERROR;
				loadCatalogue();
			}
			if (mErrorCode == ERROR_NOT_SDCARD) {
				if (FileUtil.hasSdcard()) {
					// The SD-card retry re-runs init, passing withTid as whether the intent named
					// a chapter.
					init(mIntentReadbookInfo.getTid() != Integer.MAX_VALUE);
				} else {
					ToastUtil.showToast(getBaseContext(), "请插入SD卡", Toast.LENGTH_LONG);
				}
			}

		} else if (_id == R.id.reader_init_faied_back) {
			finish();
			ActivityAnimation.animation_ReaderFinash(BookReaderActivity.this);
		} else if (_id == R.id.reader_fanjian) {
			mReaderPageView.fajian();
			updateFanjian();
		} else if (_id == R.id.reader_gunping) {
			// On the first use of auto-scroll, the menu closes and the scroll help overlay
			// appears. Scrolling still toggles below, and the next touch-up hides the overlay.
			if (isReaderFirstUseGundong) {
				isClickGundong = true;
				closeMenu();
				findViewById(R.id.inner_help_to_reader_gundong).setVisibility(View.VISIBLE);
				findViewById(R.id.inner_help_to_reader_gundong).bringToFront();
			}
			if (mReaderPageView.isGundong()) {
				mReaderPageView.endGundong();
			} else {
				mReaderPageView.startGundong();
			}
			
			updateGunping();
			MobclickAgent.onEvent(getBaseContext(), Agent.GUNPING);
		} else if (_id == R.id.inner_close) {
			// Closing the dialog resumes scrolling only if it was paused.
			if (mReaderPageView.isGundong()&&mReaderPageView.isGundongPause()) {
				mReaderPageView.startGundong();
			}
			mDialogGundong.dismiss();
		} else if (_id == R.id.gundong_add) {
			// gundong_add calls delGundongTime and gundong_del calls addGunDongTime. Each one
			// restarts a paused scroll and refreshes the time label.
			mReaderPageView.delGundongTime();
			if (mReaderPageView.isGundongPause()) {
				
				mReaderPageView.startGundong();
			}
			updateGundongTime();
		} else if (_id == R.id.gundong_control) {

			mReaderPageView.endGundong();
			mDialogGundong.dismiss();
		} else if (_id == R.id.gundong_del) {
			mReaderPageView.addGunDongTime();
			if (mReaderPageView.isGundongPause()) {
				
				mReaderPageView.startGundong();
			}
			updateGundongTime();
		}else if (_id == R.id.reader_comment) {
			if(isLogined()){
				intentToComment(book.getBid(), book.getTitle());
			}else{
				ActivityM.toLoginFloatResult(this, USER_TO_COMMENT, null, null);
			}
			 
		}else if (_id == R.id.reader_reward) {
			if(isLogined()){
				intentToReward(book.getBid(), book.getTitle());
			}else{
				ActivityM.toLoginFloatResult(this, USER_TO_REWARD, null, null);
			}
			
		}
	}
	
	private void intentToComment(String bid,String btitle) {
		ActivityM.toComment(this, bid, btitle);
		ActivityAnimation.defaultAnimation(this);
	}
	private void intentToReward(String bid,String btitle) {
		ActivityM.toReward(this, bid, btitle);
		ActivityAnimation.defaultAnimation(this);
	}

	/**
	 * The first dialog offers a free download or a second prompt through downTip, which offers
	 * free or VIP. It cannot be cancelled with back, but a tap outside closes it.
	 */
	private void startDownLoad() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(CommentConfig.MSG_DOWNLOAD_MSG).setCancelable(false).setPositiveButton(CommentConfig.MSG_DOWMLOAD_FREE_BTN, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				startDown(false);
			}
		}).setNegativeButton(CommentConfig.MSG_DOWNLOAD_VIP_BTN, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				downTip();
			}
		});
		builder.setTitle(CommentConfig.MSG_DOWNLOAD_TITLE);
		final AlertDialog targetAlert = builder.create();
		targetAlert.setCanceledOnTouchOutside(true);
		targetAlert.show();

	}

	private void downTip() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(CommentConfig.MSG_DOWNLOAD_VIP).setCancelable(false).setPositiveButton(CommentConfig.MSG_DOWMLOAD_FREE_BTN, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				startDown(false);
			}
		}).setNegativeButton(CommentConfig.MSG_DOWNLOAD_VIP_BTN, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				startDown(true);
			}
		});
		builder.setTitle(CommentConfig.MSG_DOWNLOAD_TITLE);
		final AlertDialog targetAlert = builder.create();
		targetAlert.setCanceledOnTouchOutside(true);
		targetAlert.show();
	}

	/**
	 * Passes HttpDownloadM one of three mode codes, chosen by isPunchBook and then by isvip. The
	 * toast tells the user the download runs in the background.
	 */
	private void startDown(boolean isvip) {
		if (!book.isPunchBook()) {
			HttpDownloadM.downLoadBook(book.getBid(), book.getTitle(), isvip ? 0xF10002 : 0xF10001);
		} else {
			HttpDownloadM.downLoadBook(book.getBid(), book.getTitle(), 0xF10003);
		}
		ToastUtil.showToast(this, "亲，后台下载，不影响您正常阅读", Toast.LENGTH_SHORT);
	}

	/**
	 * Acts only when the menu is showing. The dialog is dismissed and the set view fades out and
	 * is hidden.
	 */
	private void closeMenu() {
		if (mPageInfoSetMenu.isShowing()) {
			mPageInfoSetMenu.dismiss();
			mPageInfoSetView.startAnimation(getSetOutAnimation(250));
			mPageInfoSetView.setVisibility(View.GONE);
		}
	}

	/**
	 * Confirm opens the payment screen. Cancel re-runs init(false) when the first load never
	 * produced a page view, so reading falls back to the saved or first chapter.
	 */
	private void toAlipay(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(BookReaderActivity.this, Xs8_AlipayActivity.class);
				startActivity(intent);
				ActivityAnimation.animation_SlideInRight(BookReaderActivity.this);
			}
		}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (mReaderPageView == null) {
					init(false);
				}
			}
		});
		builder.setTitle("温馨提示：");
		final AlertDialog targetAlert = builder.create();
		targetAlert.setCanceledOnTouchOutside(false);
		targetAlert.show();
	}

	/**
	 * Created during activity construction on the main thread, so the handler runs its messages on
	 * the main looper. The MSG_ codes below are its message types.
	 */
	ReaderHandler mHandler = new ReaderHandler(this);
	private final static int MSG_INITLOAD_FINASH_DEBUG = 0x20001001;
	private final static int MSG_INITLOAD_FINASH = 0x20001004;
	private final static int MSG_INITLOAD_CHAPTERNOTCRC = 0x20001005;
	private final static int MSG_INITLOAD_READERVIP = 0x20001006;
	private final static int MSG_INITLOAD_READERNOVIP = 0x20001007;
	private final static int MSG_DOWNLOAD_OK = 0x20002001;
	private final static int MSG_TIME_OUT = 0x20002002;
	private final static int MSG_ERROR_MSG = 0x20002003;
	private final static int MSG_OFFLINE = 0x20002004;
	private final static int MSG_NOT_LOGIN = 0x20002005;
	private final static int MSG_SHOW_TOAST = 0x20002006;
	private final static int MSG_REMODE_LOAGING = 0x20002007;
	private final static int MSG_REQUEST_NEW_CHAPTER = 0x20002010;
	private static final int MSG_UPDATE = 0x20010004;

	/**
	 * Static nested class that reaches the activity through the stored reference. Every UI change
	 * made by background threads and HTTP listeners ends up here.
	 */
	final static class ReaderHandler extends Handler {
		BookReaderActivity activity;

		public ReaderHandler(BookReaderActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SHOW_TOAST:
				if (msg.obj != null && msg.obj instanceof ToastData) {
					ToastData toast = (ToastData) msg.obj;
					ToastUtil.showToast(activity.getApplicationContext(), toast.toast, Toast.LENGTH_LONG);
				}
				break;
			// The chapter listeners put a ChapterInfo in obj. The instanceof test also rejects a
			// null obj.
			case MSG_REQUEST_NEW_CHAPTER:
				if (msg.obj instanceof ChapterInfo) {
					ChapterInfo chapter = (ChapterInfo) msg.obj;
					activity.mReaderPageView.requestChapter(chapter);
				}
				break;
			case MSG_INITLOAD_FINASH_DEBUG:
				activity.initLoadBook();
				break;
			case MSG_INITLOAD_FINASH:
				activity.initLoadBook();
				break;
			// Shows the failure screen and marks it as a catalogue problem, so the retry button
			// calls loadCatalogue.
			case MSG_INITLOAD_CHAPTERNOTCRC:
				activity.initLoadingFaild("加载书籍失败，是否重新加载");
				activity.mErrorCode = activity.ERROR_NOT_CATALOGUE;
				break;
			// The starting chapter is not stored locally, so it is fetched using the id kept in
			// the book record.
			case MSG_INITLOAD_READERVIP:
				activity.requestVipChapter(activity.book.getmReadText(), "正在VIP加载章节");
				break;
			case MSG_INITLOAD_READERNOVIP:
				activity.requestOnLineChapter(activity.book.getmReadText(), "正在加载章节");
				break;
			case MSG_UPDATE:
				activity.updatePageStatus();
				break;
			case MSG_DOWNLOAD_OK:
				ToastUtil.showToast(activity, "亲，下载完成了", Toast.LENGTH_SHORT);
				break;
			case MSG_TIME_OUT:
				ToastUtil.showToast(activity, activity.getString(R.string.toast_timeout), Toast.LENGTH_SHORT);
				break;
			case MSG_ERROR_MSG:
				ToastUtil.showToast(activity, activity.mDownLoadErrorMsg, Toast.LENGTH_SHORT);
				break;
			case MSG_OFFLINE:
				ToastUtil.showToast(activity, "没有打开网络不能下载哦", Toast.LENGTH_SHORT);
				break;
			case MSG_NOT_LOGIN:
				ToastUtil.showToast(activity, "下载VIP章节需要登录，当前未登录", Toast.LENGTH_SHORT);
				break;
			case MSG_REMODE_LOAGING:
				activity.removeLoading();
				break;
			default:
				break;
			}

		}

	}

	private void removeLoading() {
		mReaderLoadingBar.setVisibility(View.GONE);
	}

	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;

	/**
	 * Saves the position first. isResume false makes the update loop exit on its next tick, and
	 * releasing the wake lock pairs with the acquire in onResume.
	 */
	@Override
	protected void onPause() {
		isResume = false;
		saveBook();
		super.onPause();
		MobclickAgent.onPause(this);
		wakeLock.release();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Passes the latest battery level to the page view so its status area can redraw.
	 */
	private void updatePageStatus() {
		if (mReaderPageView != null) {
			mReaderPageView.updata(level);
		}
	}

	/**
	 * Stores the chapter id, the position in the chapter and a timestamp in milliseconds. It does
	 * nothing before the page view exists, so a session that never loaded leaves the stored record
	 * unchanged.
	 */
	private void saveBook() {
		if (mReaderPageView != null && book != null) {
			ChapterInfo currentChapter = mReaderPageView.getCurrentChapter();
			book.setmLastRead(Integer.toString(mReaderPageView.getCurrentPosition()));
			book.setmReadText(Integer.toString(currentChapter.getChapter_id()));
			book.setmLastReadTime(Long.toString(System.currentTimeMillis()));
			System.out.println("BookReaderActivity.saveBook()-->chapter_id" + currentChapter.getChapter_id() + "getChapter_title:" + currentChapter.getChapter_title());
			DataCenterHelper.saveBook(getApplicationContext(), book);
		}
	}

	/**
	 * The update loop is started only when none is running. One left over from a quick pause and
	 * resume keeps going, because isResume is true again before it checks.
	 */
	@Override
	protected void onResume() {
		isResume = true;
		super.onResume();
		MobclickAgent.onResume(this);
		wakeLock.acquire();
		if (!isUpdateThreadRunning) {
			new Thread(new UpdateByTime(1000, MSG_UPDATE)).start();
		}
	}

	/**
	 * Background ticker that posts the message code `what` to the handler at a fixed interval.
	 */
	private class UpdateByTime implements Runnable {
		int interval;
		int what;

		UpdateByTime(int interval, int what) {
			super();
			this.interval = interval;
			this.what = what;
		}

		/**
		 * Sends a MSG_UPDATE every interval ms (1000 from onResume) while resumed. The thread exits
		 * on the first tick after a pause and clears the flag so the next onResume starts a fresh
		 * one.
		 */
		public void run() {
			isUpdateThreadRunning = true;
			while (true) {
				try {
					Thread.sleep(interval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (isResume) {
					sendMessage(what);
				} else {
					isUpdateThreadRunning = false;
					break;
				}

			}

		}
	}

	/**
	 * Gesture state kept between DOWN, MOVE and UP: the start point, the time in nanoseconds, the
	 * movement so far and whether the press began in the centre circle.
	 */
	private float mClickX = 0;
	private float mClickY = 0;
	private float mMoveDx = 0;
	private float mMoveDy = 0;

	private long mLastClickTime = 0;
	int centerX = 0;
	int centerY = 0;
	int mCenterRadius; //半径

	boolean isInCircle = false;
	boolean isDownLoad = false;
	String mDownLoadErrorMsg = "";

	/**
	 * Ignored until initLoadBook finishes. While a help overlay is shown, DOWN and MOVE are
	 * consumed without reaching the page view, and the UP hides the overlay and persists the
	 * cleared flag in Setting.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if (isInitLoadFinish) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 新手指导用
				if(isReaderFirstUse || (isReaderFirstUseGundong && isClickGundong))
				{}else
				{
					mLastClickTime = System.nanoTime();
					mClickX = event.getX();
					mClickY = event.getY();
					mMoveDx = 0;
					mMoveDy = 0;
					
					// Distance from the screen centre computed in initContent. A press closer than
					// mCenterRadius counts as a centre press, which is the only place a tap can open the
					// menu.
					double distance = Math.sqrt((mClickX-centerX)*(mClickX-centerX)+(mClickY-centerY)*(mClickY-centerY));
					if(distance<mCenterRadius){
						isInCircle = true;
					}
					if (mReaderPageView != null) {
						mReaderPageView.touchEvent(event, isInCircle, 0);
					}
				}
				result = true;
				break;
			case MotionEvent.ACTION_MOVE:
				// 新手指导用 
				if(isReaderFirstUse || (isReaderFirstUseGundong && isClickGundong))
				{}else
				{
					// 手指移动的距离，向右为+，向左为-
					mMoveDx = event.getX() - mClickX;
					// 手指移动的距离，向下为+，向上为-
					mMoveDy = event.getY() - mClickY;
					// 手指移动时间 nanos转milliseconds
					long moveTime = (System.nanoTime() - mLastClickTime) / 1000000;
					if (moveTime > 120) {
					}
					if (mReaderPageView != null) {
						// The page view gets the elapsed time in milliseconds, (now - down) /
						// 1,000,000 nanoseconds.
						mReaderPageView.touchEvent(event, isInCircle, (System.nanoTime() - mLastClickTime) / 1000000);
					}
				}
				result = true;
				break;
			case MotionEvent.ACTION_UP:
				// 新手指导用 
				if(isReaderFirstUse)
				{
					findViewById(R.id.inner_help_to_reader).setVisibility(View.GONE);
					mSetting.setReaderFirstUse(false);
					isReaderFirstUse = false;
				}else if(isReaderFirstUseGundong && isClickGundong)
				{
					findViewById(R.id.inner_help_to_reader_gundong).setVisibility(View.GONE);
					mSetting.setReaderFirstUseGundong(false);
					isReaderFirstUseGundong = false;
					isClickGundong = false;
				}else
				{
					// 最短距离判定
					long clicktime = (System.nanoTime() - mLastClickTime) / 1000000;
					// A centre tap needs all three conditions: it lasts at most CLICK_TIME_MAX ms,
					// starts inside the circle and moves less than 3 dp, converted by
					// PpUtils.dip2px. Both scroll states open the menu.
					if (clicktime <= Constant.CLICK_TIME_MAX) {
						if(isInCircle){
							double moveDistance = Math.sqrt(mMoveDx * mMoveDx + mMoveDy * mMoveDy);
							if (moveDistance < PpUtils.dip2px(getApplicationContext(), 3)) { // 屏幕点击事件
								if (mReaderPageView.isGundong()) {
									openOptionsMenu();
								} else {
									openOptionsMenu();
								}
							}
						}
					}
					// Start coordinates are cleared after the UP is handled, so the next gesture
					// records fresh ones on DOWN.
					mClickX = 0;
					mClickY = 0;
					if (mReaderPageView != null) {
						mReaderPageView.touchEvent(event, isInCircle, (System.nanoTime() - mLastClickTime) / 1000000);
					}
					// isInCircle is only ever set true on DOWN, so it must be cleared here or the
					// next gesture outside the circle would still count as a centre tap.
					isInCircle = false;
				}
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Shows the scroll interval from getGundongTIme in the auto-scroll dialog.
	 */
	private void updateGundongTime() {
		((TextView)mDialogGundong.findViewById(R.id.gundong_time)).setText(""+mReaderPageView.getGundongTIme());
		
	}
	Dialog mDialogGundong;//滚屏dialog
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only moves made by the user on mQuitTurn jump the page view. Changes made in code and
		// other bars are ignored.
		if (mQuitTurn != null && seekBar == mQuitTurn && fromUser) {
			mReaderPageView.snapToPage(progress);
			setCurProcess(mReaderPageView.getCurrentProcess());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// BOOK_CHAPTER_CODE: a tid of MAX_VALUE means nothing was picked. A chapter stored locally
		// opens at once; otherwise the catalogue's VIP flag picks the fetch path.
		switch (requestCode) {
		case BOOK_CHAPTER_CODE:
			closeMenu();
			IntentChapterResultInfo info = IntentChapterResultInfo.getInfo(data);
			if (info != null && info.getTid() != Integer.MAX_VALUE) {
				String targetTid = info.getTid() + "";
				ChapterInfo chapter = requestChapter(info.getTid());
				if (chapter != null) {
					mReaderPageView.requestChapter(chapter);
				}
				else if (mChapterProvider.isVipChapter(info.getTid())) {
					requestVipChapter(targetTid, "正在加载章节,请稍后...");
				} else if (!mChapterProvider.isVipChapter(info.getTid())) {
					requestOnLineChapter(targetTid, "正在加载章节,请稍后...");
				}

			}
			break;
		// After login, a returned tid of MAX_VALUE restarts loading from the saved position, and
		// any other tid is opened or fetched like a catalogue choice.
		case USER_LOGING_CODE:
			System.out.println("BookReaderActivity.onActivityResult()");
			closeMenu();
			IntentChapterResultInfo _info = IntentChapterResultInfo.getInfo(data);
			if (_info != null) {
				if (_info.getTid() == Integer.MAX_VALUE && requestCode != -1)
				{
					init(false);
				}else {

					ChapterInfo chapter = requestChapter(_info.getTid());
					if (chapter != null) {
						mReaderPageView.requestChapter(chapter);
					}
					else if (mChapterProvider.isVipChapter(_info.getTid())) {
						requestVipChapter(Integer.toString(_info.getTid()), "正在加载章节,请稍后...");
					} else if (!mChapterProvider.isVipChapter(_info.getTid())) {
						requestOnLineChapter(Integer.toString(_info.getTid()), "正在加载章节,请稍后...");
					}
				}
			} else {
				// With no result info and a reader already open, the pending requestTid is
				// retried; a VIP chapter still needs a login. With no reader yet, init runs again.
				if(mReaderPageView!=null && requestTid != null){
					int targetTid = Integer.parseInt(requestTid);
					if (mChapterProvider.isVipChapter(targetTid) && isLogined()) {
						requestVipChapter(Integer.toString(targetTid), "正在加载章节,请稍后...");
					} else if (!mChapterProvider.isVipChapter(targetTid)) {
						requestOnLineChapter(Integer.toString(targetTid), "正在加载章节,请稍后...");
					}else {
						ToastUtil.showToast(this, "请登录后重试", Toast.LENGTH_SHORT);
					}
				}else {
					init(mIntentReadbookInfo.getTid() != Integer.MAX_VALUE);
				}
			}
			break;
		// Comment and reward resume only when login returned RESULT_OK.
		case USER_TO_COMMENT:
			if(resultCode==RESULT_OK){
				intentToComment(book.getBid(), book.getTitle());
			}
			break;
		case USER_TO_REWARD:
			if(resultCode==RESULT_OK){
				intentToReward(book.getBid(), book.getTitle());
			}
			
			break;

		default:
			break;
		}
	}

	/**
	 * Opening the shop needs network. The reader finishes and saves before the slide-out animation
	 * runs.
	 */
	public void intentToWeb(String url) {
		if (Network.IsHaveInternet(getApplicationContext())) {
			ActivityM.toBookShop(this, url);
			finish();
			saveBook();
			ActivityAnimation.animation_ReaderFinash(BookReaderActivity.this);
		} else {
			showText(getString(R.string.toast_please_opennet));
		}
	}

	/**
	 * Back closes the reader itself, saving the position, and the event is consumed. Other keys
	 * fall through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			saveBook();
			ActivityAnimation.animation_ReaderFinash(BookReaderActivity.this);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Carries the toast text inside a Message for MSG_SHOW_TOAST.
	 */
	static class ToastData {
		public ToastData(String toast) {
			super();
			this.toast = toast;
		}

		String toast = "";
	}

	/**
	 * Downloads the chapter list. Offline, it only toasts and sets ERROR_NOT_CATALOGUE again so
	 * the retry button stays usable.
	 */
	protected void loadCatalogue() {
		if (Network.IsHaveInternet(getApplicationContext())) {
			HttpInterfaceTask task = new HttpInterfaceTask(this, mGetBookDirectoryListener);
			task.setMessage("正在加载，请稍后!").execute(HttpInterface.TASK_BOOK_CHAPTER_LIST_STRING, book.getBid());
		} else {
			showText(getString(R.string.toast_please_opennet));
			mErrorCode = ERROR_NOT_CATALOGUE;
		}
	}

	/**
	 * Id of the chapter most recently requested over the network. The listeners parse it after a
	 * success to load the newly fetched chapter through the provider.
	 */
	private String requestTid = "";
	protected HttpInterfaceListener mGetBookDirectoryListener = new HttpInterfaceListener() {

		@Override
		public void onResult(BeanParent result) {
			// Errors -1 and -2000 are shown as a timeout and -2 as a missing SD card. Any error
			// keeps mErrorCode at ERROR_NOT_CATALOGUE so the retry button fetches again. On
			// success the full init runs again.
			if (result.isErr()) {
				int errCode = result.getErr_code();
				if (errCode == -1 || errCode == -2000) {
					showText("连接超时");
				}
				if (errCode == -2) {
					showText("sd卡不存在");
				}
				mErrorCode = ERROR_NOT_CATALOGUE;
			} else {
				mErrorCode = ERROR_NOERROR;
				init(mIntentReadbookInfo.getTid() != Integer.MAX_VALUE);
			}
		}
	};
	/**
	 * VIP result. On error the loading bar is removed: -1 shows a timeout, -1021 and -1040/-1041
	 * open the payment prompt, and any other error shows its message and offers a retry dialog
	 * when no page view exists yet.
	 */
	protected HttpInterfaceListener mGetVipChapterListener = new HttpInterfaceListener() {

		@Override
		public void onResult(BeanParent result) {
			if (result.isErr()) {
				mHandler.sendEmptyMessage(MSG_REMODE_LOAGING);
				if (result.getErr_code() == -1) {
					showText(getString(R.string.toast_timeout));
				} else if (result.getErr_code() == -1021) {
					toAlipay("小说币不足，快到用户中心充值吧");
				} else if (result.getErr_code() == -1040 || result.getErr_code() == -1041) {
					toAlipay("您当前还不是VIP哦，快去充值成为VIP吧");
				} else {
					if (result.getErr_msg() != null) {
						showText(result.getErr_msg());
					}
					if (mReaderPageView == null) {
						reloadingDialog(true);
					}
				}
			} else {
				// On success the chapter is read back through the provider by requestTid. Without
				// a page view this finishes the first load; otherwise the chapter is posted to the
				// page view.
				ChapterInfo chapter = requestChapter(Integer.parseInt(requestTid));
				if (mReaderPageView == null) {
					mChapterInfo = chapter;
					sendMessage(MSG_INITLOAD_FINASH);
				} else {
					mHandler.sendEmptyMessage(MSG_REMODE_LOAGING);
					Message msg = Message.obtain();
					msg.what = MSG_REQUEST_NEW_CHAPTER;
					msg.obj = chapter;
					mHandler.sendMessage(msg);
				}
				showText("您正在阅读VIP章节");
			}
		}
	};
	/**
	 * Same flow as the VIP listener without the payment cases. Here the retry dialog appears after
	 * any error while no page view exists.
	 */
	protected HttpInterfaceListener mGetChapterListener = new HttpInterfaceListener() {

		@Override
		public void onResult(BeanParent result) {
			if (result.isErr()) {
				mHandler.sendEmptyMessage(MSG_REMODE_LOAGING);
				if (result.getErr_code() == -1) {
					showText(getString(R.string.toast_timeout));
				} else {
					if (result.getErr_msg() != null) {
						showText(result.getErr_msg());
					}
				}
				if (mReaderPageView == null) {
					reloadingDialog(false);
				}
			} else {
				ChapterInfo chapter = requestChapter(Integer.parseInt(requestTid));
				if (mReaderPageView == null) {
					mChapterInfo = chapter;
					sendMessage(MSG_INITLOAD_FINASH);
				} else {
					mHandler.sendEmptyMessage(MSG_REMODE_LOAGING);
					Message msg = Message.obtain();
					msg.what = MSG_REQUEST_NEW_CHAPTER;
					msg.obj = chapter;
					mHandler.sendMessage(msg);
				}
			}
		}
	};

	/**
	 * Removing and re-adding the bar makes it the last child of the FrameLayout, so it draws above
	 * the page view.
	 */
	private void showLoading() {
		mReaderContent.removeView(mReaderLoadingBar);
		mReaderContent.addView(mReaderLoadingBar);
		mReaderLoadingBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Retries the chapter in requestTid through the VIP or free path.
	 */
	protected void reloadChapter(boolean isVip) {
		if (isVip) {
			requestVipChapter(requestTid, "正在加载章节");
		} else {
			requestOnLineChapter(requestTid, "正在加载章节");
		}
	}

	/**
	 * Shown only when the first load failed. Cancel finishes the activity, since there is no page
	 * to fall back to.
	 */
	private void reloadingDialog(final boolean isVip) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("加载失败，是否重新加载?").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				reloadChapter(isVip);
			}
		}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		builder.setTitle("重新加载?");
		final AlertDialog targetAlert = builder.create();
		targetAlert.setCanceledOnTouchOutside(false);
		targetAlert.show();
	}

	/**
	 * Stores the level extra, or 0 when it is missing, and posts MSG_UPDATE so the page status
	 * redraws.
	 */
	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				level = intent.getIntExtra("level", 0);// 获得当前电量
				System.out.println("BookReaderActivity.mBatteryInfoReceiver.new BroadcastReceiver() {...}.onReceive()");
				sendMessage(MSG_UPDATE);
			}
		}
	};
	/**
	 * Latest battery level from the receiver, read by initLoadBook and updatePageStatus.
	 */
	int level;

}
