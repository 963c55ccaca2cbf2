/*
 * Opens the home screen as it would be opened after the splash and checks what it shows, where
 * each tap leads, the check-in, back-to-exit and the update check against the test server. The
 * home helper decides whether the screen counts as being in its first three days by writing, or
 * not writing, the first_in_time preference before the activity is built. next and its wrappers
 * take the most recently started intent, removing it from the queue, and check its target.
 * Background work such as catalogue fetches, check-in and the version check is awaited with
 * waitUntil; offline and server-down cases use goOffline and the xs8.server property.
 */
package cn.xs8.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.comment.R;

import cn.xs8.app.AppTestSupport;
import cn.xs8.app.content.Book;
import cn.xs8.app.dao.DataCenter;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.AppConfig;
import cn.xs8.app.reader.activity.BookReaderActivity;
import cn.xs8.app.reader.content.IntentReadbookInfo;
import cn.xs8.app.reader.util.PathUtils;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The home screen (B1-B6) and its update check (P1), as the splash opens it. */
public class HomeScreenTest extends AppTestSupport {

	/**
	 * One day in milliseconds, 86,400,000.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	/**
	 * Put on the telephony shadow by home and expected later in the check-in page URL.
	 */
	private static final String DEVICE = "860000000000001";

	/** Opens the home screen in the first three days after install, or after them. */
	private Single_MainActivity home(boolean firstDays) {
		if (!firstDays) {
			// Storing first_in_time as now minus 4 days (345,600,000 ms) puts the screen past its
			// first days; with firstDays the preference is left unset.
			app.getSharedPreferences("globe_set", 0).edit()
					.putString("first_in_time", String.valueOf(System.currentTimeMillis() - 4 * DAY)).commit();
		}
		Single_MainActivity home = Robolectric.buildActivity(Single_MainActivity.class).setup().get();
		// The device id is set after setup, so it only affects code that reads it later, such as
		// the check-in link.
		shadowOf(home.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE);
		return home;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The activity that from started last, checked to be screen. */
	private static Intent next(Activity from, Class<?> screen) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	private static void assertReader(Activity from, int bid, int tid) {
		IntentReadbookInfo info = IntentReadbookInfo.getInfo(next(from, BookReaderActivity.class));
		assertEquals(bid, info.getBid());
		assertEquals(tid, info.getTid());
	}

	private static void assertShop(Activity from, String page) {
		String url = next(from, Xs8_BookShopActivity.class).getStringExtra("url");
		// The URL itself is the failure message, so a mismatch shows which page was opened.
		assertTrue(url, url.endsWith(page));
	}

	private void offline() {
		goOffline();
	}

	@Test
	public void firstDaysShowTheFreeBookWhoseButtonOpensTheReader() {
		Single_MainActivity home = home(true);
		assertEquals("山居笔记", text(home, R.id.inner_book_title));
		assertEquals("作者:林间", text(home, R.id.inner_book_author));
		// In the first days the book list is not shown at all.
		assertNull(home.findViewById(R.id.main_list));
		home.findViewById(R.id.inner_to_reader).performClick();
		// Tapping the free book stores it locally before the reader opens at tid
		// Integer.MAX_VALUE.
		assertNotNull(DataCenterHelper.getBook(app, "643818"));
		assertReader(home, 643818, Integer.MAX_VALUE);
	}

	@Test
	public void laterTheListShowsBundledBooksAndOpensShopPages() {
		Single_MainActivity home = home(false);
		assertEquals("竹林茶话", text(home, R.id.main_lastreader_item03_title));
		assertEquals("尚未阅读", text(home, R.id.main_lastreader_item03_lastreadertime));
		ListView list = home.findViewById(R.id.main_list);
		// One header row plus five bundled books.
		assertEquals(1 + 5, list.getCount());
		View tip = home.findViewById(R.id.main_tip_content);
		assertEquals(View.VISIBLE, tip.getVisibility());

		list.performItemClick(null, 0, 0); // the header row
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(View.GONE, tip.getVisibility());
		list.performItemClick(null, 2, 0);
		// No user is logged in, so client_auth is empty and the URL ends at the '='.
		assertShop(home, "shop/book/700001?client_auth=");
		home.findViewById(R.id.main_btn_selfshop_toshop).performClick();
		assertShop(home, "shop/index?client_auth=");
		home.findViewById(R.id.main_btn_selfshop_toself).performClick();
		next(home, Xs8_BookShelfActivity.class);
		home.findViewById(R.id.main_list_nav_bangdan).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.main_list_nav_float_content).getVisibility());
	}

	@Test
	public void theListHomeScreensHeaderRowOpensNothingAndItsBooksOpenTheirShopPages() {
		Xs8_MainActivity home = Robolectric.buildActivity(Xs8_MainActivity.class).setup().get();
		ListView list = home.findViewById(R.id.main_list);
		list.performItemClick(null, 0, 0); // the header row
		assertNull(shadowOf(home).getNextStartedActivity());
		list.performItemClick(null, 2, 0);
		assertShop(home, "shop/book/700001?client_auth=");
	}

	@Test
	public void recentBookOpensAtItsChapterAfterFetchingTheCatalogueWhenUpdated() throws Exception {
		DataCenterHelper.addBookInner(app, "648431", "星河信使", "木舟");
		Book read = new Book();
		read.setBid("648431");
		read.setmReadText("20002");
		read.setmLastRead("0");
		read.setmLastReadTime(String.valueOf(System.currentTimeMillis()));
		DataCenterHelper.saveBook(app, read);
		ContentValues updated = new ContentValues();
		updated.put("is_update", 1);
		// The update flag is set straight through the content provider, so the next open of this
		// book must fetch its catalogue first.
		app.getContentResolver().update(DataCenter.Book.CONTENT_URI, updated, "id=?", new String[] { "648431" });

		Single_MainActivity home = home(false);
		assertEquals("星河信使", text(home, R.id.main_lastreader_item01_title));
		assertEquals("山居笔记", text(home, R.id.main_lastreader_item02_title));
		home.findViewById(R.id.main_lastreader_item01_content).performClick();
		// The flagged book opens only after the catalogue fetch; the fetch also clears the flag,
		// and the reader then opens at the stored chapter 20002.
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertTrue(new File(PathUtils.getBookCataloguePath("648431")).exists());
		assertFalse(DataCenterHelper.getBook(app, "648431").ismIsUpdate());
		assertReader(home, 648431, 20002);

		// flagged again with the server out of reach: a timeout, and no reader
		app.getContentResolver().update(DataCenter.Book.CONTENT_URI, updated, "id=?", new String[] { "648431" });
		System.setProperty("xs8.server", "http://127.0.0.1:1/");
		home.findViewById(R.id.main_lastreader_item01_content).performClick();
		waitUntil(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("连接超时", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void checkInCountsTheDayKeepsItOnTheServersNoAndThenOpensTheCheckInPage() throws Exception {
		Single_MainActivity home = home(false);
		TextView punch = home.findViewById(R.id.main_btn_qiandao);
		punch.performClick();
		// Check-in runs in the background, so this waits for the button text to change.
		waitUntil(() -> punch.getText().toString().startsWith("已签到"));
		assertEquals("已签到1天，再接再厉!", ShadowToast.getTextOfLatestToast());
		assertEquals("已签到1天，点此领取VIP书籍", punch.getText().toString());

		// the app's day has turned before the server's: the server says no, the count stays
		app.getSharedPreferences("globe_set", 0).edit()
				.putString("last_punch_time", String.valueOf(System.currentTimeMillis() - DAY)).commit();
		punch.performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("很抱歉"));
		assertEquals("很抱歉，今天已签到，明天再来吧", ShadowToast.getTextOfLatestToast());
		assertEquals("已签到1天，点此领取VIP书籍", punch.getText().toString());

		// Once the day is checked in, the same button opens the check-in page with the device id
		// in its URL.
		punch.performClick();
		assertShop(home, "shop/punch?device_id=" + DEVICE + "&client_auth=");
	}

	@Test
	public void offlineTheListAndCheckInAskForTheNetworkAndNoUpdateIsChecked() throws Exception {
		// A forced update is waiting on the server, yet offline no dialog may appear.
		server.setVersion("2.0", 1, "http://127.0.0.1/app.apk");
		offline();
		Single_MainActivity home = home(false);
		((ListView) home.findViewById(R.id.main_list)).performItemClick(null, 1, 0);
		home.findViewById(R.id.main_btn_qiandao).performClick();
		// Both the list tap and the check-in show the network toast, exactly two toasts in total.
		waitUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("请打开网络连接", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(shadowOf(home).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void navigationBarsOpenTheirScreensAndBackAsksBeforeLeaving() {
		Single_MainActivity home = home(false);
		home.findViewById(R.id.nav_top_bookshop).performClick();
		assertShop(home, "shop/index?client_auth=");
		home.findViewById(R.id.nav_top_mybookself).performClick();
		next(home, Xs8_BookShelfActivity.class);
		home.findViewById(R.id.nav_bottom_bookself).performClick();
		next(home, Xs8_BookShelfActivity.class);
		home.findViewById(R.id.nav_bottom_user).performClick();
		assertEquals("bottom", next(home, Xs8_LoginActivity.class).getStringExtra("user"));
		home.findViewById(R.id.nav_bottom_more).performClick();
		next(home, Xs8_MoreActivity.class);

		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗？", shadowOf(exit).getMessage());
		// The negative button only closes the dialog; the positive one stops the app's service and
		// kills the process.
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(exit.isShowing());
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AppConfig.SERVICE_ACTION_ID, shadowOf(app).getNextStoppedService().getAction());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void newerVersionShowsTheBannerOrForcesTheDialog() throws Exception {
		// Flag 0 marks an optional update: the banner is shown, and tapping it opens the question
		// dialog.
		server.setVersion("1.5", 0, "http://127.0.0.1/app.apk");
		Single_MainActivity home = home(false);
		View banner = home.findViewById(R.id.inner_has_new_version);
		waitUntil(() -> banner.getVisibility() == View.VISIBLE);
		banner.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("小说阅读有新的更新，是否更新？", shadowOf(optional).getMessage());

		server.setVersion("2.0", 1, "http://127.0.0.1/app.apk");
		// A new home screen repeats the version check; flag 1 yields a dialog that cannot be
		// cancelled.
		home(false);
		// Waits for a dialog other than the first one, which is still the latest until the new
		// check finishes.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != optional);
		AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("小说阅读有新的更新，该版本将停止使用", shadowOf(forced).getMessage());
		assertFalse(shadowOf(forced).isCancelable());
	}
}
