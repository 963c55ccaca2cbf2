/*
 * Shared base for the app's screens: onCreate installs the layout from getLayout, loads the
 * bottom-bar colours and wires each navigation view found in that layout to onClick. onClick
 * routes taps to other screens through ActivityM and records the chosen tab in
 * CommentConfig.CURRENT_TAB. intentToReader either opens BookReaderActivity directly or, when the
 * stored book is flagged as updated and a connection exists, first fetches its chapter list and
 * re-enters itself from getBookDirectoryListener. The lifecycle overrides keep isResume in step
 * with foreground state and report pause and resume to MobclickAgent, and subclasses reuse the
 * title, dialog and toast helpers.
 */
package cn.xs8.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.comment.R;

import cn.xs8.app.Xs8_Application;
import cn.xs8.app.content.BeanParent;
import cn.xs8.app.content.Book;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.ActivityM;
import cn.xs8.app.global.AppConfig;
import cn.xs8.app.global.CommentConfig;
import cn.xs8.app.global.GlobalValues;
import cn.xs8.app.log.Xs8_Log;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.network.HttpInterfaceListener;
import cn.xs8.app.network.HttpInterfaceTask;
import cn.xs8.app.network.Network;
import cn.xs8.app.reader.activity.BookReaderActivity;
import cn.xs8.app.reader.content.IntentReadbookInfo;
import cn.xs8.app.reader.util.ActivityAnimation;
import cn.xs8.app.utils.GeneralUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Activity 基类
 * @filename Xs8_BaseActivity.java
 *
 */
public abstract class Xs8_BaseActivity extends Activity implements View.OnClickListener{

	/**
	 * Null until onCreate takes the shared ImageLoader instance, so subclasses may use it only
	 * after super.onCreate.
	 */
	protected ImageLoader imageLoader;

	/** 默认显示的图片 */
	DisplayImageOptions options = GlobalValues.options;

	// 不同页面底部导航栏正常和选中时的颜色
	int nav_bottom_nomal = 0xff008800, nav_bottom_press = 0xff007700;

	/**
	 * Created with the looper of the thread that constructs the activity.
	 */
	Handler mBaseHandler = new Handler();

	// 重复点击标记，在onResume中重置
	boolean isDoubleCilck = false;

	/**
	 * booktid keeps the raw value passed in, which may be null, empty or "0"; intentToReader swaps
	 * those for Integer.MAX_VALUE only in its local parameter.
	 */
	String bookid, booktid;
	/**
	 * Activity 列表
	 */
	ArrayList<Activity> activities = new ArrayList<Activity>();

	/**
	 * 子类必须实现此方法，以便指定Activity布局文件
	 */
	protected abstract int getLayout();

	// 判断当前activity是否处于在前台
	private boolean isResume = false;

	/**
	 * On success this saves a Book carrying only the bid and then calls intentToReader again with
	 * the same ids; that second pass opens the reader provided checkBookList now returns false for
	 * the book.
	 */
	HttpInterfaceListener getBookDirectoryListener = new HttpInterfaceListener() {

		@Override
		public void onResult(BeanParent content) {
			if (content.isErr()) {
				int errCode = content.getErr_code();
				// -1 and -2000 share one timeout message; error codes other than these and -2
				// produce no message at all.
				if (errCode == -1 || errCode == -2000)// 无网络连接或者连接超时
				{
					showText("连接超时");
				}
				if (errCode == -2)// 无sd卡
				{
					showText("sd卡不存在");
				}
			} else {
				// 获取目录管理
				Book book = new Book();
				book.setBid(bookid);
				// Stored before the re-entry so that checkBookList reads this record on the next
				// pass.
				DataCenterHelper.updateBook(getApplicationContext(), book);
				intentToReader(bookid, booktid);
			}
		}
	};

	/**
	 * 拦截器，跳转相应Activity
	 */
	protected void intentToReader(String bookid, String booktid) {
		// The ids are stored in fields because getBookDirectoryListener reads them when the
		// request finishes. A second call before that result arrives replaces them.
		this.bookid = bookid;
		this.booktid = booktid;
		// With an update pending and a connection, navigation resumes later from
		// getBookDirectoryListener; otherwise the reader opens at once.
		if (checkBookList(bookid)) {
			HttpInterfaceTask task = new HttpInterfaceTask(getApplicationContext(),
					getBookDirectoryListener);
			task.execute(new String[] { HttpInterface.TASK_BOOK_CHAPTER_LIST_STRING, bookid });

		} else {
			// A missing or zero chapter id becomes Integer.MAX_VALUE, so "0" yields "2147483647"
			// before both ids are parsed; bookid must hold a decimal integer or Integer.valueOf
			// throws NumberFormatException.
			if (booktid == null || booktid.equals("") || booktid.equals("0"))
				booktid = String.valueOf(Integer.MAX_VALUE);
			IntentReadbookInfo info = new IntentReadbookInfo(Integer.valueOf(bookid), Integer
					.valueOf(booktid));

			Intent intent = new Intent(getApplicationContext(), BookReaderActivity.class);
			info.writeToIntent(intent);
			startActivity(intent);

			ActivityAnimation.animation_RoReader(this);
		}
	}

	/**
	 * 判断列表书籍是否有更新
	 */
	private boolean checkBookList(String id) {

		// Thanks to the short-circuit &&, the update flag is read only when a connection exists,
		// and in that case getBook must return a non-null Book.
		Book book = DataCenterHelper.getBook(getApplicationContext(), id);
		if (Network.IsHaveInternet() == true && book.ismIsUpdate()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 页面跳转
	 */
	public void intentToWeb(String url) {

		// Without a connection only a toast is shown and no screen is opened.
		if (Network.IsHaveInternet(getApplicationContext())) {
			// 判断url是否已经加入client_auth参数
			if (!url.endsWith("?client_auth=")) {
				// The punch url also carries the telephony device id, so base "u" becomes
				// "u?device_id=<id>&client_auth="; any other url becomes "u?client_auth=".
				if (url.equals(AppConfig.getUrlPunch()))
					url += "?device_id="
							+ ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId()
							+ "&client_auth=";
				else
					url += "?client_auth=";
			}
			ActivityM.toBookShop(this, url);
			ActivityAnimation.defaultAnimation(this);

		} else {
			showText(getString(R.string.toast_please_opennet));
		}
	}

	/**
	 * 用户是否已登录
	 */
	protected boolean isLogined() {
		// Logged in means GeneralUtil returns a non-null, non-empty uid; the value itself is not
		// checked further.
		String uid = GeneralUtil.getUid(getApplicationContext());
		System.out.println("MainActivity.isLogined()");
		if (uid != null && uid.equals("") == false) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断界面是否处于前台
	 */
	public boolean isResume() {
		// True from onResume until the next onPause or onDestroy.
		return isResume;
	}

	/**
	 * 事件监听
	 */
	public void onClick(View v) {
		Xs8_Log.log_v(this, "onClick");
		// Most branches use an instanceof check so that tapping the current screen's own tab opens
		// nothing new.
		int id = v.getId();
		if (id == R.id.nav_top_back) {// back
			finish();
			ActivityAnimation.defaultAnimation(this);

		} else if (id == R.id.nav_top_bookshop) {// top-@书城

			CommentConfig.CURRENT_TAB = -252706813;
			intentToWeb(AppConfig.getBookShopIndex());

		} else if (id == R.id.nav_top_mybookself) {// top-@书架

			if (this instanceof Xs8_BookShelfActivity == false) {
				CommentConfig.CURRENT_TAB = R.id.nav_top_mybookself;
				ActivityM.toBookShelf(this);
				ActivityAnimation.defaultAnimation(this);
			}
		} else if (id == R.id.nav_bottom_home) {// #主页
			if (this instanceof Xs8_MainActivity == false) {

				CommentConfig.CURRENT_TAB = -252706815;
				ActivityM.toMain(this);
				ActivityAnimation.defaultAnimation(this);

			}
		} else if (id == R.id.nav_bottom_bookshop) {// #书城
			// On the shop screen the index is reloaded in place, and intentToWeb still runs
			// afterwards as it does on any other screen.
			if (this instanceof Xs8_BookShopActivity) {
				((Xs8_BookShopActivity) this).loadurl(AppConfig.getBookShopIndex());
			}

			CommentConfig.CURRENT_TAB = -252706814;
			System.out.println("config:" + AppConfig.TAG);
			intentToWeb(AppConfig.getBookShopIndex());

		} else if (id == R.id.nav_bottom_bookself) {// #书架
			if (this instanceof Xs8_BookShelfActivity == false) {

				CommentConfig.CURRENT_TAB = -252706813;
				ActivityM.toBookShelf(this);
				ActivityAnimation.defaultAnimation(this);

			}
		} else if (id == R.id.nav_bottom_user) {// #我
			// The user tab does nothing on the user-info or login screens; elsewhere logged-in
			// users go to user info and others to login with the "bottom" source tag.
			if (this instanceof Xs8_UserInfoActivity == false
					&& this instanceof Xs8_LoginActivity == false) {

				if (isLogined()) {

					ActivityM.toUserInfoActivity(this);
					ActivityAnimation.defaultAnimation(this);

				} else {
					if (this instanceof Xs8_LoginActivity == false) {
						ActivityM.toLoginActivity(this, "bottom");
						ActivityAnimation.defaultAnimation(this);
					}

				}
				CommentConfig.CURRENT_TAB = -252706812;
			}

		} else if (id == R.id.nav_bottom_more) {// #更多
			if (this instanceof Xs8_MoreActivity == false) {

				CommentConfig.CURRENT_TAB = -252706811;
				ActivityM.toMore(this);
				ActivityAnimation.defaultAnimation(this);
			}
		} else if (id == R.id.nav_bottom_back) {// #back
			// Unlike nav_top_back, this closes the screen with the slide-in-left transition.
			finish();

			ActivityAnimation.animation_SlideInLeft(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageLoader = ImageLoader.getInstance();

		// Each activity creation initialises the shared loader with the application-wide download
		// config.
		imageLoader.init(Xs8_Application.getImageDownloadConfig());

		// 固定屏幕方向，不随传感器旋转
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		// requestWindowFeature must come before setContentView, which is why the layout is only
		// set on the next line.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayout());
		// These resource colours replace the field defaults. They must be read before initNav,
		// because init_nav_bottom paints the active tab with nav_bottom_press.
		nav_bottom_nomal = getResources().getColor(R.color.nav_bottom_normal);
		nav_bottom_press = getResources().getColor(R.color.nav_bottom_click);
		// initNav must follow setContentView so that findViewById can see the subclass layout's
		// navigation views.
		initNav();

	}

	@Override
	protected void onDestroy() {
		isResume = false;
		super.onDestroy();
	}

	// 监听Android手机的返回按钮事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean actionResult = true;
		// On the main screen back asks for confirmation and, on OK, ends the process; any other
		// screen just finishes. Both back paths return true, so the framework's default back
		// handling does not run as well.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (this instanceof Xs8_MainActivity)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.app_exist)).setCancelable(false).setPositiveButton(
					"确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {

							// killProcess ends the process at once, so no further lifecycle
							// callbacks run for any open activity.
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
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();// 对activity栈进行操作
			ActivityAnimation.defaultAnimation(this);

		} else {
			// Keys other than back keep the platform behaviour and its return value.
			actionResult = super.onKeyDown(keyCode, event);
		}

		return actionResult;
	}

	@Override
	public void onPause() {

		isResume = false;
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {

		// Resetting the flag here lets a handler that set it accept taps again once the screen is
		// back in front.
		isDoubleCilck = false;
		// The list grows by one entry on every resume, so the same activity can appear several
		// times.
		activities.add(this);

		isResume = true;
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 设置Nav title
	 * 
	 * @param title
	 */
	public void setNavTitle(String title) {

		// Either title view may be missing from a layout; each one present gets the same text.
		if (findViewById(R.id.nav_top_leftname) != null) {
			TextView txt_TopName = ((TextView) findViewById(R.id.nav_top_leftname));

			txt_TopName.setText(title);

		}
		if (findViewById(R.id.nav_top_title) != null) {
			TextView txt_TopTitle = (TextView) findViewById(R.id.nav_top_title);

			txt_TopTitle.setText(title);

		}
	}

	public void showDialog(Activity activity, String title, String msg, String yes,
			DialogInterface.OnClickListener yesListener) {
		// Shorthand with no negative button and a cancelable dialog.
		showDialog(activity, title, msg, yes, yesListener, null, null, true);

	}

	public void showDialog(Activity activity, String title, String msg, String yes,
			DialogInterface.OnClickListener yesListener, String no,
			DialogInterface.OnClickListener noListener, boolean isCancelable) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(msg);
		// A null label leaves that button out; a null listener still shows the button, which then
		// just closes the dialog.
		if (yes != null) {
			builder.setPositiveButton(yes, yesListener);
		}
		if (no != null)
			builder.setNegativeButton(no, noListener);
		builder.setCancelable(isCancelable);
		builder.show();
	}

	public void showText(String msg) {
		Xs8_Application.showText(msg);
	}

	protected void showTopNavBack(boolean isShow) {

		// When the layout has no such view, nothing happens.
		if (findViewById(R.id.nav_bottom_back) != null) {
			findViewById(R.id.nav_bottom_back).setVisibility(isShow ? View.VISIBLE : View.GONE);
			findViewById(R.id.nav_bottom_back).setOnClickListener(this);
		}

	}

	protected void showTopNavRef(boolean isShow) {

		if (findViewById(R.id.refresh) != null) {
			findViewById(R.id.refresh).setVisibility(View.VISIBLE);
			findViewById(R.id.refresh).setOnClickListener(this);
		}

	}

	public void toBookShelf(String bid, String tid) {

		// Opens the bookshelf unless this screen already is one, recording the top-bar bookshelf
		// id as the current tab.
		if (this instanceof Xs8_BookShelfActivity == false) {

			CommentConfig.CURRENT_TAB = R.id.nav_top_mybookself;

			ActivityM.toBookShelf(this);
			ActivityAnimation.defaultAnimation(this);
		}

	}

	/**
	 * 初始化导航栏
	 */
	void initNav() {
		// Every navigation view is optional: only those in the subclass layout get this activity
		// as listener, and the bottom bar is highlighted only when its home button exists.
		if (findViewById(R.id.nav_top_back) != null) {
			findViewById(R.id.nav_top_back).setOnClickListener(this);
		}

		if (findViewById(R.id.nav_top_bookshop) != null) {
			findViewById(R.id.nav_top_bookshop).setOnClickListener(this);
		}

		if (findViewById(R.id.nav_top_title) != null) {
			findViewById(R.id.nav_top_title).setOnClickListener(this);
		}

		if (findViewById(R.id.nav_top_mybookself) != null) {

			findViewById(R.id.nav_top_mybookself).setOnClickListener(this);
		}

		if (findViewById(R.id.nav_bottom_home) != null) {
			findViewById(R.id.nav_bottom_home).setOnClickListener(this);

			init_nav_bottom();
		}

		if (findViewById(R.id.nav_bottom_bookshop) != null) {
			findViewById(R.id.nav_bottom_bookshop).setOnClickListener(this);
		}

		if (findViewById(R.id.nav_bottom_bookself) != null) {
			findViewById(R.id.nav_bottom_bookself).setOnClickListener(this);
		}

		if (findViewById(R.id.nav_bottom_user) != null) {
			findViewById(R.id.nav_bottom_user).setOnClickListener(this);
		}

		if (findViewById(R.id.nav_bottom_more) != null) {
			findViewById(R.id.nav_bottom_more).setOnClickListener(this);
		}

		if (findViewById(R.id.nav_bottom_back) != null) {
			findViewById(R.id.nav_bottom_back).setOnClickListener(this);
		}
	}

	/**
	 * 设置nav_bottom
	 */
	private void init_nav_bottom() {
		// 设置底部
		if (this instanceof Xs8_MainActivity) {
			CommentConfig.CURRENT_TAB = -252706815;
		} else if (this instanceof Xs8_BookShelfActivity) {
			CommentConfig.CURRENT_TAB = -252706813;
		} else if (this instanceof Xs8_LoginActivity || this instanceof Xs8_UserInfoActivity) {
			CommentConfig.CURRENT_TAB = -252706812;
		} else if (this instanceof Xs8_MoreActivity) {
			CommentConfig.CURRENT_TAB = -252706811;
		} else if (this instanceof Xs8_BookShopActivity) {
			CommentConfig.CURRENT_TAB = -252706814;

		} else {
			CommentConfig.CURRENT_TAB = -1;
		}

		// The tab value comes from the concrete activity type, and the matching bottom button is
		// painted with nav_bottom_press; a Xs8_MoreActivity gets -252706811 and nav_bottom_more
		// changes, while other types get -1 and nothing is painted. Each lookup assumes the button
		// exists whenever nav_bottom_home does.
		if (CommentConfig.CURRENT_TAB != -1) {
			if (CommentConfig.CURRENT_TAB == -252706815) {
				findViewById(R.id.nav_bottom_home).setBackgroundColor(nav_bottom_press);
			} else if (CommentConfig.CURRENT_TAB == -252706814) {
				findViewById(R.id.nav_bottom_bookshop).setBackgroundColor(nav_bottom_press);
			} else if (CommentConfig.CURRENT_TAB == -252706813) {

				findViewById(R.id.nav_bottom_bookself).setBackgroundColor(nav_bottom_press);

			} else if (CommentConfig.CURRENT_TAB == -252706812) {
				findViewById(R.id.nav_bottom_user).setBackgroundColor(nav_bottom_press);
			} else if (CommentConfig.CURRENT_TAB == -252706811) {
				findViewById(R.id.nav_bottom_more).setBackgroundColor(nav_bottom_press);

			}

		}
	}
}
