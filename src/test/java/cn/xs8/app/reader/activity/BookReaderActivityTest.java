/*
 * Opens BookReaderActivity through an intent, as the shelf and chapter list do. Tests then drive
 * it with the ReaderTestSupport helpers (taps, drags, menu clicks) and key events. They check the
 * page view, toasts, dialogs, started activities and what DataCenterHelper and Setting keep.
 * Loading runs off the main thread, so open() and most steps poll with waitUntil. Native graphics
 * on a 360x640 dp screen let dark() count text pixels in a real screenshot. Book 643818 comes from
 * copyBundledBooks; book 700001 and its VIP chapters come from the server.
 */
package cn.xs8.app.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import app.comment.R;

import cn.xs8.app.activity.Xs8_AlipayActivity;
import cn.xs8.app.activity.Xs8_BookChapterActivity;
import cn.xs8.app.activity.Xs8_BookShopActivity;
import cn.xs8.app.activity.Xs8_CommentActivity;
import cn.xs8.app.activity.Xs8_RewardActivity;
import cn.xs8.app.content.Book;
import cn.xs8.app.content.DownloadBook;
import cn.xs8.app.dao.DataCenterDowload;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.AppConfig;
import cn.xs8.app.network.HttpDownloadService;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.network.IntentHttpDownloadInfo;
import cn.xs8.app.reader.comment.Constant;
import cn.xs8.app.reader.content.IntentReadbookInfo;
import cn.xs8.app.reader.setting.Setting;
import cn.xs8.app.reader.util.DesUtils;
import cn.xs8.app.reader.util.PathUtils;
import cn.xs8.app.utils.GeneralUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The reader (G1-G9) on the bundled books and the server's books, as the app opens it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class BookReaderActivityTest extends ReaderTestSupport {

	/**
	 * Controller of the reader opened last. open() replaces it without tearing down the previous
	 * reader, so tests that depend on saved state pause, stop and destroy it themselves first.
	 */
	ActivityController<BookReaderActivity> controller;

	/** Opens the reader as the shelf and the chapter list do: bid and tid in the intent. */
	BookReaderActivity open(int bid, int tid) throws Exception {
		Intent i = new Intent(app, BookReaderActivity.class);
		// IntentReadbookInfo puts the book and chapter ids into the intent as the reader expects
		// them.
		new IntentReadbookInfo(bid, tid).writeToIntent(i);
		controller = Robolectric.buildActivity(BookReaderActivity.class, i).setup();
		reader = controller.get();
		// Returns once either a page is shown or the failure panel's text view exists.
		waitUntil(() -> page() != null || reader.findViewById(R.id.faied_deital_info) != null);
		return reader;
	}

	int chapter() {
		// Chapter id of the chapter the page view currently shows.
		return page().getCurrentChapter().getChapter_id();
	}

	/** The reader's login screen, as a user fills it in; its result goes back to the reader. */
	void logInOnTheFloat(Intent login, String name, String password) throws Exception {
		// The login screen is built from the very intent the reader started.
		Xs8_LoginActivityFloat screen = Robolectric.buildActivity(Xs8_LoginActivityFloat.class, login).setup().get();
		((EditText) screen.findViewById(R.id.username)).setText(name);
		((EditText) screen.findViewById(R.id.password)).setText(password);
		screen.findViewById(R.id.login).performClick();
		waitUntil(screen::isFinishing);
		// Once the screen finishes, its result is handed back to the reader with the same intent,
		// as the system does for a result request. The idle then runs what the reader posts in
		// response.
		shadowOf(reader).receiveResult(login, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	Bitmap shot() {
		View window = reader.getWindow().getDecorView();
		// Screenshot at the decor view's laid-out size; ARGB_8888 keeps full colour for getPixel.
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		return shot;
	}

	/** Dark pixels in the page's text area. */
	static int dark(Bitmap shot) {
		int dark = 0;
		// Samples every second pixel in rows 60 to 559 and columns 0 to 359: 250 rows times 180
		// columns, or 45,000 samples.
		for (int y = 60; y < 560; y += 2) {
			for (int x = 0; x < 360; x += 2) {
				// Only the low byte, the blue channel, is compared. A pixel counts as dark when
				// that byte is below 0x60 (96).
				dark += (shot.getPixel(x, y) & 0xff) < 0x60 ? 1 : 0;
			}
		}
		return dark;
	}

	Intent nextStarted() {
		// Removes and returns the next started activity; a second call returns the following one,
		// or null.
		return shadowOf(reader).getNextStartedActivity();
	}

	@Test
	public void opensTheGivenChapterOfABundledBookReadably() throws Exception {
		copyBundledBooks();
		// Deleting the chapter file forces the reader to fetch it from the server before it can
		// show the page.
		new File(PathUtils.getSingleChapterPath("643818", "10002")).delete();
		// The sticky battery broadcast is delivered to the reader when it registers, giving the
		// status line a level.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
		open(643818, 10002);
		// the missing chapter file came from the server through book.chapter.get
		assertEquals(10002, chapter());
		assertEquals("第二章 春茶", page().getCurrentChapter().getChapter_title());
		tap(300, 320); // the first touch only clears the first-use guide
		Thread.sleep(1100); // the status line (time, battery) is refreshed each second
		shadowOf(Looper.getMainLooper()).idle();

		Bitmap shot = shot();
		// The screenshot is saved under target for inspection.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/reader-page-643818.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// 1000 dark samples out of 45,000 is enough to show that text was drawn.
		assertTrue("black text on the light page", dark(shot) > 1000);

		// An unknown book id ends on the failure panel rather than a page.
		open(999999, 1);
		assertEquals("亲，这本书不存在", ((TextView) reader.findViewById(R.id.faied_deital_info)).getText());
	}

	@Test
	public void vipChapterNeedsALoginAndVipAndIsKeptEncrypted() throws Exception {
		// The book is on the shelf but has no catalogue, so opening it fails first.
		DataCenterHelper.addBook(app, "700001");
		open(700001, 70003);
		// no catalogue yet: the failure panel's retry fetches it
		assertEquals("亲，加载该书籍失败,请到书架更新本书", ((TextView) reader.findViewById(R.id.faied_deital_info)).getText());
		reader.findViewById(R.id.reader_init_faied_updata).performClick();
		// The retry runs off the main thread, so the test waits until it has started the login
		// screen.
		waitUntil(() -> shadowOf(reader).peekNextStartedActivity() != null);
		assertEquals("亲，您当前未登录不可以下载VIP章节哦", ShadowToast.getTextOfLatestToast());
		Intent login = nextStarted();
		assertEquals(Xs8_LoginActivityFloat.class.getName(), login.getComponent().getClassName());
		// The login intent carries the chapter id, so the reader can continue with that chapter
		// afterwards.
		assertEquals(70003, login.getIntExtra("tid", 0));

		run(HttpInterface.TASK_USER_SIGNUP_STRING, "vipreader", "pass123");
		logInOnTheFloat(login, "vipreader", "pass123");
		// ProgressDialog is itself an AlertDialog, so it is excluded to wait past the loading
		// dialog.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)); // past the loading one
		AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您当前还不是VIP哦，快去充值成为VIP吧", shadowOf(refused).getMessage());
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Xs8_AlipayActivity.class.getName(), nextStarted().getComponent().getClassName());

		// The uid is read back from what the login stored in the app.
		int uid = Integer.parseInt(GeneralUtil.getUid(app));
		server.setVip(uid, 1);
		open(700001, 70003);
		// Comparing against refused keeps the earlier dialog from matching.
		waitUntil(() -> ShadowDialog.getLatestDialog() != refused && ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog noCoins = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("小说币不足，快到用户中心充值吧", shadowOf(noCoins).getMessage());
		noCoins.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Xs8_AlipayActivity.class.getName(), nextStarted().getComponent().getClassName());

		server.giveCoins(uid, 10);
		open(700001, 70003);
		assertEquals(70003, chapter());
		assertEquals("您正在阅读VIP章节", ShadowToast.getTextOfLatestToast());
		byte[] kept = Files.readAllBytes(new File(PathUtils.getSingleChapterPath("700001", "70003")).toPath());
		// The stored chapter file does not hold the chapter's JSON in plain bytes.
		assertFalse(new String(kept, StandardCharsets.UTF_8).contains("chapter_title"));
		// Decrypting the same file with Constant.password gives text containing the title the page
		// shows.
		String plain = new String(DesUtils.desDecrypFile(new File(PathUtils.getSingleChapterPath("700001", "70003")),
				Constant.password), StandardCharsets.UTF_8);
		assertTrue(plain.contains(page().getCurrentChapter().getChapter_title()));
	}

	@Test
	public void pagesTurnByTapsAndDragsIntoNextChaptersUpToTheLast() throws Exception {
		copyBundledBooks();
		// The last chapter's file is removed, so reaching it needs a fetch from the server.
		new File(PathUtils.getSingleChapterPath("643818", "10004")).delete();
		open(643818, 10003);
		// The first tap only clears the guide; the second turns to the next page.
		tap(300, 320);
		tap(300, 320);
		int second = page().getCurrentPosition();
		assertTrue(second > 0);
		// A tap on the left side goes back one page.
		tap(60, 320);
		assertEquals(0, page().getCurrentPosition());
		// On a 360-pixel-wide screen, a 50-pixel drag is short of a third (120 pixels), while the
		// 200-pixel drag below passes it.
		touch(300, 320, 250, 320, 250); // a short drag springs back
		assertEquals(0, page().getCurrentPosition());
		touch(300, 320, 100, 320, 250); // past a third of the width
		assertEquals(second, page().getCurrentPosition());

		// The read-mode button switches to vertical mode; its dialog is dismissed before tapping
		// the page.
		click(menu(), R.id.reader_readmode_tb);
		ShadowDialog.getLatestDialog().dismiss();
		tap(60, 600); // the lower half, in vertical mode
		assertNotEquals(second, page().getCurrentPosition());

		// onward into the next chapter, which the server gives, to the last page of the book
		for (int i = 0; i < 40 && !"亲，已经是最后一章了哦".equals(ShadowToast.getTextOfLatestToast()); i++) {
			tap(60, 600);
			// Crossing into a chapter shows the loading view until the chapter arrives.
			waitUntil(() -> reader.findViewById(R.id.book_reader_loading).getVisibility() != View.VISIBLE);
		}
		assertEquals(10004, chapter());
		assertEquals("亲，已经是最后一章了哦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuSettingsStayInTheirLimitsAndAreKept() throws Exception {
		copyBundledBooks();
		open(643818, 10001);
		tap(300, 320);
		String title = page().getCurrentChapter().getChapter_title();
		Dialog menu = menu();
		// Ten presses are more than the limit needs, so the size is shown to stop at 36.
		for (int i = 0; i < 10; i++) {
			click(menu, R.id.reader_fontsize_larger);
		}
		assertTrue(page().isFontSizeLagest());
		assertEquals(36, Constant.FONT_SIZE_USER);
		// After the size change, the chapter's page is laid out again and still draws text.
		assertTrue("the chapter's one page laid out again", dark(shot()) > 1000);
		click(menu, R.id.reader_linepadding_larger);
		click(menu, R.id.reader_nav_background);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.reader_panel_background).getVisibility());
		click(menu, R.id.reader_backgroung_01);
		click(menu, R.id.reader_daynight);
		assertEquals("白天", ((TextView) menu.findViewById(R.id.reader_daynight)).getText());
		// The reader_fanjian button changes the shown title's text, so it differs from the one
		// read before.
		click(menu, R.id.reader_fanjian);
		assertNotEquals(title, page().getCurrentChapter().getChapter_title());

		menu.findViewById(R.id.reader_nav_back).performClick();
		// The reader is torn down fully before reopening, so the checks below read kept values,
		// not the live view.
		controller.pause().stop().destroy();
		open(643818, 10001);
		assertEquals(36, Constant.FONT_SIZE_USER);
		assertEquals(14, page().getPageInfo().getmPageLinePadding());
		assertEquals(R.drawable.local_bk_scroll1, Setting.getInstance(app).getUserBackGround());
		assertFalse(page().isDay());

		// A MENU key down and up on the reopened reader's window shows its own menu dialog.
		reader.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		reader.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertNotSame(menu, ShadowDialog.getLatestDialog()); // the reopened reader's menu
		menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		SeekBar light = menu.findViewById(R.id.reader_backlight);
		light.setProgress(128);
		// setProgress does not call onStopTrackingTouch, so the listener is called directly. That
		// call writes the brightness into the system settings.
		shadowOf(light).getOnSeekBarChangeListener().onStopTrackingTouch(light);
		assertEquals(128, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		// The default button resets the font size, day mode and background.
		click(menu, R.id.reader_default);
		assertEquals(22, Constant.FONT_SIZE_USER);
		assertTrue(page().isDay());
		assertEquals(R.drawable.local_bk_scroll3, Setting.getInstance(app).getUserBackGround());
	}

	@Test
	public void autoScrollSpeedFollowsTapsWithinItsLimits() throws Exception {
		copyBundledBooks();
		open(643818, 10001);
		tap(300, 320);
		// The auto-scroll button turns auto scroll on and shows its own guide over the page.
		click(menu(), R.id.reader_gunping);
		assertTrue(page().isGundong());
		assertEquals(View.VISIBLE, reader.findViewById(R.id.inner_help_to_reader_gundong).getVisibility());
		tap(180, 600); // clears the guide
		int speed = page().getGundongTIme();
		// Each lower tap raises the speed and reports it in a toast.
		tap(180, 600);
		assertTrue(page().getGundongTIme() > speed);
		assertEquals("当前速度" + page().getGundongTIme(), ShadowToast.getTextOfLatestToast());
		// Twelve more taps are meant to pass the maximum, which is reported by a toast starting
		// with the maximum-speed text.
		for (int i = 0; i < 12; i++) {
			tap(180, 600);
		}
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已达到最大速度"));
		click(menu(), R.id.reader_gunping);
		assertFalse(page().isGundong());
	}

	@Test
	public void catalogueAndChapterButtonsMoveBetweenChapters() throws Exception {
		copyBundledBooks();
		open(643818, 10001);
		tap(300, 320);
		Dialog menu = menu();
		// Going back from the first chapter does nothing.
		click(menu, R.id.reader_prechapter); // already the first chapter: nothing happens
		assertEquals(10001, chapter());
		click(menu, R.id.reader_catalogue);
		// The catalogue is started for a result; its intent is used to build the chapter list.
		Intent list = shadowOf(reader).getNextStartedActivityForResult().intent;
		Xs8_BookChapterActivity chapters = Robolectric.buildActivity(Xs8_BookChapterActivity.class, list).setup().get();
		android.widget.ListView rows = chapters.findViewById(R.id.reader_chapter_list);
		// Clicking position 2 with no view picks the third row, chapter 10003.
		rows.performItemClick(null, 2, 0);
		shadowOf(reader).receiveResult(list, shadowOf(chapters).getResultCode(), shadowOf(chapters).getResultIntent());
		assertEquals(10003, chapter());

		click(menu, R.id.reader_nextchapter);
		assertEquals(10004, chapter());
		click(menu, R.id.reader_prechapter);
		assertEquals(10003, chapter());
	}

	@Test
	public void downloadFromTheReaderQueuesTheBookFreeOrVip() throws Exception {
		DataCenterHelper.addBook(app, "700001");
		// The catalogue is fetched first, so the reader opens on chapter 70001 instead of failing.
		run(HttpInterface.TASK_BOOK_CHAPTER_LIST_STRING, "700001");
		open(700001, 70001);
		tap(300, 320);
		click(menu(), R.id.reader_download);
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		// The positive button queues the free chapters.
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // free chapters
		shadowOf(Looper.getMainLooper()).idle();
		Intent free = shadowOf(app).getNextStartedService();
		assertEquals(AppConfig.SERVICE_ACTION_ID, free.getAction());
		assertEquals(0xF10001, IntentHttpDownloadInfo.getInfo(free).getDownloadCode());
		assertEquals("亲，后台下载，不影响您正常阅读", ShadowToast.getTextOfLatestToast());

		click(menu(), R.id.reader_download);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent vip = shadowOf(app).getNextStartedService();
		assertEquals("700001", IntentHttpDownloadInfo.getInfo(vip).getBid());
		assertEquals(0xF10002, IntentHttpDownloadInfo.getInfo(vip).getDownloadCode());

		// logged out, the service fails the VIP download
		Robolectric.buildService(HttpDownloadService.class, vip).create().startCommand(0, 1);
		waitUntil(() -> DataCenterDowload.getBook("700001").getInnerDownloadState() == DownloadBook.DB_STATE_DOWN_FAILD);
		assertEquals(DownloadBook.DB_STATE_DOWN_FAILD, DataCenterDowload.getBook("700001").getInnerDownloadState());
	}

	@Test
	public void progressIsKeptAndReopensOnTheSamePage() throws Exception {
		copyBundledBooks();
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
		// With INT_FAILD as the chapter, the reader opens as from the shelf.
		open(643818, IntentReadbookInfo.INT_FAILD); // from the shelf: the saved place, else the first chapter
		assertEquals(10001, chapter());
		// The level comes from the sticky battery broadcast sent before opening.
		assertEquals(80, page().getPageInfo().level);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.inner_help_to_reader).getVisibility());
		tap(300, 320);
		assertEquals(View.GONE, reader.findViewById(R.id.inner_help_to_reader).getVisibility());
		click(menu(), R.id.reader_nextchapter);
		ShadowDialog.getLatestDialog().dismiss();
		tap(300, 320);
		int position = page().getCurrentPosition();
		assertTrue(position > 0);
		// Back finishes the reader, and destroying it stores the chapter being read, as a string.
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(reader.isFinishing());
		controller.pause().stop().destroy();
		assertEquals("10002", DataCenterHelper.getBook(app, "643818").getmReadText());

		// the saved chapter's file is lost: it is fetched again and the same page shows
		new File(PathUtils.getSingleChapterPath("643818", "10002")).delete();
		open(643818, IntentReadbookInfo.INT_FAILD);
		assertEquals(10002, chapter());
		// The reader fetches the file again and restores the same page position. The guide,
		// already cleared, does not show again.
		assertEquals(position, page().getCurrentPosition());
		assertEquals(View.GONE, reader.findViewById(R.id.inner_help_to_reader).getVisibility());
	}

	@Test
	public void bookShopLeavesTheReaderOnlyOnline() throws Exception {
		copyBundledBooks();
		open(643818, 10003);
		tap(300, 320);
		// goOffline returns the active network, so it can be put back below.
		NetworkInfo online = goOffline();
		Dialog menu = menu();
		click(menu, R.id.reader_nav_bookshop);
		// Offline, the shop button only shows a toast and the reader stays open.
		assertEquals(app.getString(R.string.toast_please_opennet), ShadowToast.getTextOfLatestToast());
		assertFalse(reader.isFinishing());

		network().setActiveNetworkInfo(online);
		click(menu, R.id.reader_nav_bookshop);
		Intent shop = nextStarted();
		assertEquals(Xs8_BookShopActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(AppConfig.getBookShopIndex(), shop.getStringExtra("url"));
		// Online, the reader finishes on leaving for the shop, and its chapter is stored before
		// that.
		assertTrue(reader.isFinishing());
		assertEquals("10003", DataCenterHelper.getBook(app, "643818").getmReadText());
	}

	@Test
	public void commentAndRewardGoOnAfterTheFloatLogin() throws Exception {
		run(HttpInterface.TASK_USER_SIGNUP_STRING, "fan", "pass123");
		copyBundledBooks();
		open(643818, 10001);
		tap(300, 320);
		click(menu(), R.id.reader_comment);
		Intent login = nextStarted();
		assertEquals(Xs8_LoginActivityFloat.class.getName(), login.getComponent().getClassName());
		// Cancelling the login starts nothing more.
		shadowOf(reader).receiveResult(login, Activity.RESULT_CANCELED, null); // the user backs out
		assertEquals(null, nextStarted());

		click(menu(), R.id.reader_reward);
		// Once the user logs in on the float screen, the reward screen starts with the book's id
		// and name.
		logInOnTheFloat(nextStarted(), "fan", "pass123");
		Intent reward = nextStarted();
		assertEquals(Xs8_RewardActivity.class.getName(), reward.getComponent().getClassName());
		assertEquals("643818", reward.getStringExtra("bid"));
		assertEquals("山居笔记", reward.getStringExtra("bookName"));

		click(menu(), R.id.reader_comment); // logged in now: straight on
		Intent comment = nextStarted();
		assertEquals(Xs8_CommentActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals("643818", comment.getStringExtra("bid"));
	}

	@Test
	public void retryOnTheFailurePanelFetchesTheCatalogueOnceOnline() throws Exception {
		DataCenterHelper.addBook(app, "700001");
		// The book has no catalogue, so the failure panel shows. The network is cut only after
		// that.
		open(700001, 70001);
		NetworkInfo online = goOffline();
		reader.findViewById(R.id.reader_init_faied_updata).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Offline, the retry only shows the open-network toast.
		assertEquals(app.getString(R.string.toast_please_opennet), ShadowToast.getTextOfLatestToast());

		network().setActiveNetworkInfo(online);
		reader.findViewById(R.id.reader_init_faied_updata).performClick();
		waitUntil(() -> page() != null);
		assertEquals(70001, chapter());
	}

	/** Opened from the shelf (no chapter in the intent), the load starts again on the saved chapter. */
	@Test
	public void theSavedChapterIsKeptWhenTheLoadStartsAgain() throws Exception {
		DataCenterHelper.addBook(app, "700001");
		run(HttpInterface.TASK_BOOK_CHAPTER_LIST_STRING, "700001");
		Book book = DataCenterHelper.getBook(app, "700001");
		book.setmReadText("70003"); // a VIP chapter not on the card
		DataCenterHelper.saveBook(app, book);
		Intent i = new Intent(app, BookReaderActivity.class);
		new IntentReadbookInfo(700001, IntentReadbookInfo.INT_FAILD).writeToIntent(i);
		reader = Robolectric.buildActivity(BookReaderActivity.class, i).setup().get();
		// The saved VIP chapter is not on disk, so loading it starts the login screen.
		waitUntil(() -> shadowOf(reader).peekNextStartedActivity() != null);
		Intent login = nextStarted();
		shadowOf(reader).receiveResult(login, Activity.RESULT_CANCELED, null); // the user backs out
		// Backing out of login leaves the saved chapter as it was.
		assertEquals("70003", reader.book.getmReadText());
		waitUntil(() -> shadowOf(reader).peekNextStartedActivity() != null);
		// The load starts again and asks to log in for the same chapter.
		assertEquals(70003, nextStarted().getIntExtra("tid", 0)); // asked again for the same chapter

		copyBundledBooks();
		book = DataCenterHelper.getBook(app, "643818");
		book.setmReadText("10003");
		DataCenterHelper.saveBook(app, book);
		File catalogue = new File(PathUtils.getBookCataloguePath("643818"));
		// The catalogue is moved away and storage is marked removed, so the reader shows the SD
		// card message.
		File away = new File(catalogue.getPath() + ".away");
		assertTrue(catalogue.renameTo(away));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		open(643818, IntentReadbookInfo.INT_FAILD);
		assertEquals("亲，请插入SD卡!!!", ((TextView) reader.findViewById(R.id.faied_deital_info)).getText());
		assertTrue(away.renameTo(catalogue)); // the card is back
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With the card back, the retry loads the saved chapter 10003.
		reader.findViewById(R.id.reader_init_faied_updata).performClick();
		waitUntil(() -> page() != null);
		assertEquals(10003, chapter());
	}
}
