/*
 * Drives the bookshelf screen through its views and the app's network tasks against the server
 * replacement. Books enter the local database the way the shop adds them, then a shelf activity is
 * built and resumed. Helpers click, tap rows, pull the list and read the next started intent.
 * Assertions check rows, panels, toasts, the server's favourite list and files on the card. The
 * recently-read shelf lists the book opened last first, and the tests pick rows by that order.
 * Native graphics mode gives decoded covers real pixels for coverColour.
 */
package cn.xs8.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.comment.R;

import cn.xs8.app.AppTestSupport;
import cn.xs8.app.content.Book;
import cn.xs8.app.content.BookShelfCase;
import cn.xs8.app.dao.DataCenter;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.AppConfig;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.reader.activity.BookReaderActivity;
import cn.xs8.app.reader.activity.Xs8_LoginActivityFloat;
import cn.xs8.app.reader.content.IntentReadbookInfo;
import cn.xs8.app.reader.util.PathUtils;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The bookshelf screen (jobs E1-E5) against the server replacement. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookShelfActivityTest extends AppTestSupport {

	/** What the book shop does when a book is opened there: the book row, then book.info. */
	private void openInShop(String bid) throws Exception {
		// addBook writes the book's row, then the book.info task fetches its details, giving the
		// shelf a name, author and pubtime to show.
		DataCenterHelper.addBook(app, bid);
		run(HttpInterface.TASK_BOOK_INFO_STRING, bid);
	}

	/**
	 * Shared by shelf() and comeBack(). comeBack works only after shelf() has built it.
	 */
	private ActivityController<Xs8_BookShelfActivity> controller;

	private Xs8_BookShelfActivity shelf() throws Exception {
		controller = Robolectric.buildActivity(Xs8_BookShelfActivity.class).setup();
		// With a condition that holds at once, waitUntil just idles the main looper one time,
		// running what setup posted.
		waitUntil(() -> true);
		return controller.get();
	}

	/** The user comes back to the shelf from another screen. */
	private void comeBack() throws Exception {
		// Leaving and returning runs pause, stop, restart, start, resume. The shelf's list shows
		// database changes only after this.
		controller.pause().stop().restart().start().resume();
		waitUntil(() -> true);
	}

	private static View row(Xs8_BookShelfActivity a, int i) {
		ListView list = (ListView) a.findViewById(R.id.list_1);
		// The index adds the header count, because getChildAt counts headers. It returns the
		// on-screen child, so only rows laid out on screen can be read.
		return list.getChildAt(list.getHeaderViewsCount() + i);
	}

	private static int rows(Xs8_BookShelfActivity a) {
		ListView list = (ListView) a.findViewById(R.id.list_1);
		// A list that is not VISIBLE counts as 0 rows, so a shelf showing its no-book panel reads
		// as empty.
		return list.getVisibility() == View.VISIBLE ? list.getCount() - list.getHeaderViewsCount() : 0;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static void click(View view) throws Exception {
		view.performClick();
		waitUntil(() -> true);
	}

	private static void tapRow(Xs8_BookShelfActivity a, int i) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.list_1);
		// The position includes the headers, matching row(). The id is 0, since nothing here reads
		// it.
		list.performItemClick(row(a, i), list.getHeaderViewsCount() + i, 0);
		waitUntil(() -> true);
	}

	/** The user pulls the network shelf's list down and lets go, which refreshes it. */
	private static void pullDown(Xs8_BookShelfActivity a) {
		ListView list = (ListView) a.findViewById(R.id.list_1);
		long t = SystemClock.uptimeMillis();
		// One gesture with a fixed timestamp: down at y 10, then 13 moves every 30 px from 30 to
		// 390, then up at 400, all at x 250.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 10, 0));
		for (int y = 30; y <= 400; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 250, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 250, 400, 0));
	}

	private Intent nextStarted(Xs8_BookShelfActivity a) {
		// getNextStartedActivity pops the intent, so each call sees the next one, or null when
		// none was started.
		return shadowOf(a).getNextStartedActivity();
	}

	private int coverColour(View row) {
		Drawable d = ((ImageView) row.findViewById(R.id.bookself_item_cover)).getDrawable();
		// Reads pixel (10,10) of the cover bitmap, or 0 for any other drawable. A wait on this
		// keeps going until the real cover is set.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(10, 10) : 0;
	}

	@Test
	public void recentlyReadShelfShowsBooksAndCoversAndTheSelectorSwitchesShelves() throws Exception {
		openInShop("643818");
		openInShop("700002");
		// 700002 is opened after 643818, so it is row 0.
		Xs8_BookShelfActivity a = shelf();

		assertEquals("最近阅读", text(a.findViewById(R.id.bookself_name)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.inner_help_bookshelf).getVisibility());
		assertEquals(2, rows(a));
		View newest = row(a, 0);
		assertEquals("晴川少年", text(newest.findViewById(R.id.bookself_item_book_name)));
		assertEquals("作者：远山", text(newest.findViewById(R.id.bookself_item_book_author)));
		// The expected date comes from the stored pubtime in seconds, times 1000 for milliseconds,
		// formatted in the device's default zone. The test therefore hard-codes no date.
		String pubtime = DataCenterHelper.getAllBookByLastRead(app).get(0).getPubtime();
		assertEquals("更新：" + new SimpleDateFormat("yyyy-MM-dd").format(Long.valueOf(pubtime) * 1000),
				text(newest.findViewById(R.id.bookself_item_updatatime)));
		// the cover comes from the server's cover/<bid>.png, in the book's colour
		waitUntil(() -> coverColour(row(a, 0)) == 0xffc0713a && coverColour(row(a, 1)) == 0xff6d8b4e);
		// The wait ends once both colours are present. If it timed out instead, these asserts say
		// which row is wrong.
		assertEquals(0xffc0713a, coverColour(row(a, 0)));
		assertEquals(0xff6d8b4e, coverColour(row(a, 1)));

		// logged out, a user's shelf is empty: the no-book panel instead of a crash
		click(a.findViewById(R.id.bookself_selecter));
		// mNavMenus, the selector's popup, opens on this click and closes when a shelf is chosen.
		assertTrue(a.mNavMenus.isShowing());
		click(a.mNavMenus.findViewById(R.id.dingyue_chiose));
		assertFalse(a.mNavMenus.isShowing());
		assertEquals("订阅", text(a.findViewById(R.id.bookself_name)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.bookfshelf_nobook_content).getVisibility());
		assertEquals(0, rows(a));

		click(a.findViewById(R.id.bookself_toshop));
		Intent shop = nextStarted(a);
		assertEquals(Xs8_BookShopActivity.class.getName(), shop.getComponent().getClassName());
		// The no-book panel's shop button passes the shop's index address in the url extra.
		assertEquals(AppConfig.getBookShopIndex(), shop.getStringExtra("url"));
	}

	@Test
	public void emptyShelfListsABookReadInTheShopOnReturn() throws Exception {
		Xs8_BookShelfActivity a = shelf();
		// A shelf with no books starts on its no-book panel.
		assertEquals(View.VISIBLE, a.findViewById(R.id.bookfshelf_nobook_content).getVisibility());

		openInShop("675511");
		// The book added while the shelf sat in the background appears only after the return.
		comeBack();

		assertEquals(View.GONE, a.findViewById(R.id.bookfshelf_nobook_content).getVisibility());
		assertEquals(1, rows(a));
		assertEquals("竹林茶话", text(row(a, 0).findViewById(R.id.bookself_item_book_name)));
	}

	@Test
	public void tappingABookOpensTheReaderFetchingTheCatalogueWhenNeeded() throws Exception {
		// 675511: no local catalogue; 643818: read up to chapter 10003, catalogue on the card
		openInShop("675511");
		openInShop("643818");
		// Only 643818 gets its catalogue on the card. setmReadText then stores chapter 10003 as
		// the place it was read to.
		run(HttpInterface.TASK_BOOK_CHAPTER_LIST_STRING, "643818");
		Book read = DataCenterHelper.getBook(app, "643818");
		read.setmReadText("10003");
		DataCenterHelper.saveBook(app, read);
		Xs8_BookShelfActivity a = shelf();

		// Row 0 is 643818, opened last. Its catalogue is local, so the reader intent is there at
		// once, at the stored chapter.
		tapRow(a, 0);
		IntentReadbookInfo info = IntentReadbookInfo.getInfo(nextStarted(a));
		assertEquals(643818, info.getBid());
		assertEquals(10003, info.getTid());

		// 675511 has no catalogue, so the shelf fetches it before starting the reader. The test
		// waits for the intent, then checks the file exists.
		tapRow(a, 1);
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent reader = nextStarted(a);
		assertEquals(BookReaderActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(675511, IntentReadbookInfo.getInfo(reader).getBid());
		assertTrue(new File(PathUtils.getBookCataloguePath("675511")).exists());

		// a book flagged as updated fetches its catalogue again before the reader opens
		Files.write(new File(PathUtils.getBookCataloguePath("643818")).toPath(), "[]".getBytes());
		ContentValues updated = new ContentValues();
		updated.put("is_update", 1);
		app.getContentResolver().update(DataCenter.Book.CONTENT_URI, updated, "id=?", new String[] { "643818" });
		comeBack();
		assertEquals("有最新章节更新", text(row(a, 0).findViewById(R.id.bookself_item_updatatime)));
		tapRow(a, 0);
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(643818, IntentReadbookInfo.getInfo(nextStarted(a)).getBid());
		// A file longer than 2 bytes shows the catalogue was fetched again over the two-byte one.
		assertTrue(new File(PathUtils.getBookCataloguePath("643818")).length() > 2);
	}

	@Test
	public void offlineABookWithoutCatalogueAsksForTheNetwork() throws Exception {
		openInShop("675511");
		Xs8_BookShelfActivity a = shelf();
		// The network goes only after the shelf is built, so the shelf itself loaded normally.
		goOffline();

		tapRow(a, 0);

		assertEquals("请联网将图书下载到本地", ShadowToast.getTextOfLatestToast());
		// With no catalogue and no network, only a toast shows and no screen starts.
		assertNull(nextStarted(a));
	}

	@Test
	public void syncFillsTheNetworkShelfFromTheServerAndPullToRefreshUpdatesIt() throws Exception {
		// The user has one favourite on the server and none on the card.
		String uid = String.valueOf(logIn("shelfreader", "pass123").getUid());
		run(HttpInterface.TASK_USER_FAVORITE_ADD_STRING, uid, "648431");
		Xs8_BookShelfActivity a = shelf();

		// The sync button switches to the network shelf and fills it in the background.
		click(a.findViewById(R.id.bookself_updateshujia));
		waitUntil(() -> rows(a) == 1);
		assertEquals("同步书架成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("网络书架", text(a.findViewById(R.id.bookself_name)));
		assertEquals("星河信使", text(row(a, 0).findViewById(R.id.bookself_item_book_name)));

		// The second favourite exists only on the server, so only the pull can bring it.
		run(HttpInterface.TASK_USER_FAVORITE_ADD_STRING, uid, "700001");
		pullDown(a);
		waitUntil(() -> rows(a) == 2);
		assertEquals(2, rows(a));
	}

	@Test
	public void syncWhileLoggedOutOpensTheLogin() throws Exception {
		Xs8_BookShelfActivity a = shelf();

		// No one is logged in here, so sync starts the floating login instead.
		click(a.findViewById(R.id.bookself_updateshujia));

		assertEquals(Xs8_LoginActivityFloat.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void coverToolbarOpensCoverCommentCatalogueAndDownload() throws Exception {
		openInShop("648431");
		Xs8_BookShelfActivity a = shelf();

		// Clicking a row's cover opens that row's toolbar.
		click(row(a, 0).findViewById(R.id.bookself_item_cover));
		View toolbar = row(a, 0).findViewById(R.id.toolbar);
		assertEquals(View.VISIBLE, toolbar.getVisibility());

		click(toolbar.findViewById(R.id.bookself_item_to_cover));
		// The cover and comment buttons start a page whose url extra is AppConfig's page for that
		// bid.
		assertEquals(AppConfig.getBookCoverPage("648431"), nextStarted(a).getStringExtra("url"));
		click(toolbar.findViewById(R.id.bookself_item_to_comment_reward));
		assertEquals(AppConfig.getBookCommentPage("648431"), nextStarted(a).getStringExtra("url"));
		click(toolbar.findViewById(R.id.bookself_item_to_catalogue));
		Intent chapters = nextStarted(a);
		assertEquals(Xs8_BookChapterActivity.class.getName(), chapters.getComponent().getClassName());
		assertEquals(648431, IntentReadbookInfo.getInfo(chapters).getBid());

		// paid chapters need a login
		click(toolbar.findViewById(R.id.bookself_item_download));
		// The shoufei choice, while logged out, toasts and starts the login.
		click(a.downLoad.findViewById(R.id.shoufei));
		assertEquals("请登录后操作", ShadowToast.getTextOfLatestToast());
		assertEquals(Xs8_LoginActivityFloat.class.getName(), nextStarted(a).getComponent().getClassName());

		// The toolbar is opened again before the second download. The mianfei choice then records
		// a download state for the book.
		click(row(a, 0).findViewById(R.id.bookself_item_cover));
		click(row(a, 0).findViewById(R.id.bookself_item_download));
		assertTrue(a.downLoad.isShowing());
		click(a.downLoad.findViewById(R.id.mianfei));
		assertEquals("648431", DataCenterHelper.getAllBookDownLoadStat(app).get(0).getBid());
	}

	@Test
	public void editModeChecksDownloadsAndDeletesFromServerAndCard() throws Exception {
		// Three books sit on both the card and the server. 700002 is opened last, so it heads the
		// shelf.
		String uid = String.valueOf(logIn("editor", "pass123").getUid());
		for (String bid : new String[] { "643818", "648431", "700002" }) {
			openInShop(bid);
			run(HttpInterface.TASK_USER_FAVORITE_ADD_STRING, uid, bid);
		}
		Xs8_BookShelfActivity a = shelf();

		// Edit mode hides the help overlay and shows each row's check box.
		click(a.findViewById(R.id.top_nav_bookoperating));
		assertEquals(View.GONE, a.findViewById(R.id.inner_help_bookshelf).getVisibility());
		assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.bookself_list_item_check_box).getVisibility());
		// Delete with nothing checked only toasts, and the cancel dialog stays closed.
		click(a.findViewById(R.id.top_nav_bookoperating_del));
		assertEquals("请选择要删除的小说！", ShadowToast.getTextOfLatestToast());
		assertFalse(a.cancel.isShowing());

		// the newest book (700002) goes from the server's shelf and the card
		tapRow(a, 0);
		click(a.findViewById(R.id.top_nav_bookoperating_del));
		// The fuwu choice deletes on both sides: the server's list drops to 2, the book row is
		// gone, and two rows remain.
		click(a.cancel.findViewById(R.id.fuwu));
		assertEquals(2, ((BookShelfCase) run(HttpInterface.TASK_USER_FAVORITE_GET_STRING, uid)).getAppList7().size());
		assertNull(DataCenterHelper.getBook(app, "700002"));
		assertEquals(2, rows(a));

		// check all, download the free chapters of both
		click(a.findViewById(R.id.top_nav_bookoperating));
		click(a.findViewById(R.id.top_nav_bookoperating_checkall));
		click(a.findViewById(R.id.top_nav_bookoperating_updata));
		click(a.downLoad.findViewById(R.id.mianfei));
		// Check all plus the mianfei choice leaves one download state for each of the two books.
		assertEquals(2, DataCenterHelper.getAllBookDownLoadStat(app).size());

		// check all, delete only on the card: the shelf is empty, the server keeps its books
		click(a.findViewById(R.id.top_nav_bookoperating));
		click(a.findViewById(R.id.top_nav_bookoperating_checkall));
		click(a.findViewById(R.id.top_nav_bookoperating_del));
		assertTrue(a.cancel.isShowing());
		// The bendi choice deletes on the card only: a toast and the empty panel, while the server
		// still holds both books.
		click(a.cancel.findViewById(R.id.bendi));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.bookfshelf_nobook_content).getVisibility());
		assertEquals(2, ((BookShelfCase) run(HttpInterface.TASK_USER_FAVORITE_GET_STRING, uid)).getAppList7().size());
	}

	@Test
	public void editModeFindsTheOnlyRowCheckedFurtherDownAfterThePullBroughtMoreBooks() throws Exception {
		String uid = String.valueOf(logIn("puller", "pass123").getUid());
		run(HttpInterface.TASK_USER_FAVORITE_ADD_STRING, uid, "648431");
		Xs8_BookShelfActivity a = shelf();
		click(a.findViewById(R.id.bookself_updateshujia));
		waitUntil(() -> rows(a) == 1);
		// Edit mode goes on while the network shelf holds just one book.
		click(a.findViewById(R.id.top_nav_bookoperating));

		// still editing, the user pulls two more books down from the server and checks the last row
		run(HttpInterface.TASK_USER_FAVORITE_ADD_STRING, uid, "700001");
		run(HttpInterface.TASK_USER_FAVORITE_ADD_STRING, uid, "700002");
		// The pull adds two rows while edit mode stays on. Tapping row 2 checks a row that did not
		// exist when editing began.
		pullDown(a);
		waitUntil(() -> rows(a) == 3);
		assertEquals(3, rows(a));
		tapRow(a, 2);

		// Both actions opening their dialogs shows the screen found that checked row further down
		// the list.
		click(a.findViewById(R.id.top_nav_bookoperating_updata));
		assertTrue(a.downLoad.isShowing());
		click(a.findViewById(R.id.top_nav_bookoperating_del));
		assertTrue(a.cancel.isShowing());
	}
}
