/*
 * Runs whole book downloads under Robolectric. The shop's download dialog or direct HttpDownloadM
 * calls queue start intents, and deliver() hands each one to an HttpDownloadService that is reused
 * until it stops itself. Each test waits for that stop, then checks three things: the notification
 * posted under the book id, the chapter files on disk, and the state DataCenterDowload keeps. The
 * shared service field carries one instance across deliveries, so fields set on it before the
 * first delivery apply to the whole queue. The ImplicitServiceIntents shadow lets the action-only
 * intents start at all.
 */
package cn.xs8.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.comment.R;

import cn.xs8.app.AppTestSupport;
import cn.xs8.app.activity.BookShopTest;
import cn.xs8.app.activity.Xs8_BookShopActivity;
import cn.xs8.app.activity.Xs8_DownloadActivity;
import cn.xs8.app.dao.DataCenterDowload;
import cn.xs8.app.global.AppConfig;
import cn.xs8.app.reader.activity.BookReaderActivity;
import cn.xs8.app.reader.activity.Xs8_LoginActivityFloat;
import cn.xs8.app.reader.util.PathUtils;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Book downloads: the shop's download dialog, the service, its notifications and the download manager. */
@Config(shadows = HttpDownloadServiceTest.ImplicitServiceIntents.class)
public class HttpDownloadServiceTest extends AppTestSupport {

	/** The platform lets an implicit service intent through at targetSdkVersion 19; Robolectric refuses it always. */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class ImplicitServiceIntents extends ShadowContextImpl {
		/**
		 * Left empty so that an action-only intent passed to startService is recorded for
		 * deliver() instead of being rejected.
		 */
		@Override
		protected void validateServiceIntent(Intent service) {
		}
	}

	/**
	 * Controller of the instance that takes the next start commands. It is null until a test or
	 * the first delivery builds one. Tests that tune DownLoadChapterMax or mTimeSleep build it
	 * first, so deliver() reuses it as long as it has not stopped itself.
	 */
	private ServiceController<HttpDownloadService> service;

	/** Hands each intent started for the service's action to the service the manifest resolves it to, as the system does. */
	private HttpDownloadService deliver() {
		Intent intent;
		// getNextStartedService removes each intent as it returns it, so one call drains every
		// queued request in order. A later call sees only intents queued since then.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Fails the test if the manifest no longer resolves the intent to HttpDownloadService,
			// rather than running the class whatever the intent says.
			assertEquals(HttpDownloadService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
			// Once the service has stopped itself, a new instance is created, as the system would
			// restart it. Fields tuned on the old instance do not carry over.
			if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
				service = Robolectric.buildService(HttpDownloadService.class).create();
			}
			// Every command is sent with flags 0 and startId 1.
			service.withIntent(intent).startCommand(0, 1);
		}
		// The instance that took the last command; callers wait on it to stop itself.
		return service.get();
	}

	private Notification notification(int bid) {
		// The tests pass the book id as the notification id, so each book's latest notification
		// replaces its earlier one.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(bid);
	}

	private String title(int bid) {
		// Content title as plain text, for comparing against the expected strings.
		return shadowOf(notification(bid)).getContentTitle().toString();
	}

	private static boolean onDisk(String bid, String tid) {
		// A chapter counts as downloaded only when its file exists at the path PathUtils gives for
		// the book and chapter ids.
		return new File(PathUtils.getSingleChapterPath(bid, tid)).exists();
	}

	@Test
	public void freeBookFromTheShopIsDownloadedWholeAndNotified() throws Exception {
		Xs8_BookShopActivity shop = BookShopTest.openShop(AppConfig.getBookShopIndex()).get();
		// Asks the shop page for the download action on book 700002, which shows the choice dialog
		// checked next.
		BookShopTest.page(shop, "book", "download", 700002);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The free-chapters button queues a start intent; nothing runs until deliver() hands it
		// over.
		dialog.findViewById(R.id.mianfei).performClick();
		HttpDownloadService running = deliver();
		// Chapters are fetched off the main thread, so the test polls until the service stops
		// itself, and only then reads the results.
		waitUntil(() -> shadowOf(running).isStoppedBySelf());

		Notification done = notification(700002);
		assertEquals("下载完成", shadowOf(done).getContentTitle().toString());
		assertEquals("晴川少年", shadowOf(done).getContentText().toString());
		// Tapping the finished notification opens the reader on the same book id.
		Intent open = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(BookReaderActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(700002, open.getIntExtra("bid", 0));
		// All three chapters of this free book are written.
		assertTrue(onDisk("700002", "70101") && onDisk("700002", "70102") && onDisk("700002", "70103"));
		assertEquals("下载完成", DataCenterDowload.getBook("700002").getDownloadState());
	}

	@Test
	public void vipDownloadAsksLoginThenIsRefusedWithTheReason() throws Exception {
		Xs8_BookShopActivity shop = BookShopTest.openShop(AppConfig.getBookShopIndex()).get();
		BookShopTest.page(shop, "book", "download", 700001);
		// Logged out, the paid button shows a toast and starts the login screen instead of queuing
		// a download.
		ShadowDialog.getLatestDialog().findViewById(R.id.shoufei).performClick();
		assertEquals("请登录后操作", ShadowToast.getTextOfLatestToast());
		assertEquals(Xs8_LoginActivityFloat.class.getName(),
				shadowOf(shop).getNextStartedActivity().getComponent().getClassName());

		logIn("reader", "secret");
		BookShopTest.page(shop, "book", "download", 700001);
		// Logged in, the same button shows a confirm alert. Its positive button queues the VIP
		// download once the main looper has run the posted work.
		ShadowDialog.getLatestDialog().findViewById(R.id.shoufei).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		HttpDownloadService refused = deliver();
		waitUntil(() -> shadowOf(refused).isStoppedBySelf());

		Notification failed = notification(700001);
		// The failure title carries the reason the server gave for the refusal.
		assertEquals("下载失败,您当前不是VIP，不能下载VIP章节", shadowOf(failed).getContentTitle().toString());
		// A failed download's notification opens the download manager rather than the reader.
		assertEquals(Xs8_DownloadActivity.class.getName(),
				shadowOf(failed.contentIntent).getSavedIntent().getComponent().getClassName());
		// The free chapter 70002 is kept, and the VIP chapter 70003 is never written, so the
		// download stops at the first refused chapter.
		assertTrue(onDisk("700001", "70002"));
		assertFalse(onDisk("700001", "70003"));
		assertEquals("下载失败", DataCenterDowload.getBook("700001").getDownloadState());

		// exchanging points for the VIP chapters is refused by the billing stand-in too
		BookShopTest.page(shop, "book", "pointpurchase", 700001);
		// peekNextStartedService leaves the intent queued, so deliver() still runs it after its
		// code is checked.
		assertEquals(HttpDownloadM.Config.CONTENT_PUNCH,
				IntentHttpDownloadInfo.getInfo(shadowOf(app).peekNextStartedService()).getDownloadCode());
		HttpDownloadService punched = deliver();
		waitUntil(() -> shadowOf(punched).isStoppedBySelf());
		assertTrue(title(700001).startsWith("下载失败,"));
		// The points path fails with its own reason, not the VIP refusal text used earlier.
		assertNotEquals("下载失败,您当前不是VIP，不能下载VIP章节", title(700001));
		assertFalse(onDisk("700001", "70003"));
	}

	/** One chapter a batch; the pool's first look at the queue waits a second, after all the intents. */
	private void oneChapterBatches() {
		// Replaces any earlier controller, so the next deliver() sends every queued intent to this
		// tuned instance, as long as it has not stopped itself.
		service = Robolectric.buildService(HttpDownloadService.class).create();
		// Set before any intent is delivered. The service reads these fields only from the
		// instance that takes the commands.
		service.get().DownLoadChapterMax = 0;
		service.get().mTimeSleep = 1000;
	}

	@Test
	public void aBookPausedOrRefusedLeavesNoBatchesForTheNextBook() throws Exception {
		logIn("reader", "secret");
		// The first book is queued and paused before any service exists, so the pause request is
		// queued behind its start.
		HttpDownloadM.downLoadBook("700001", HttpDownloadM.Config.CONTENT_VIP);
		HttpDownloadM.downLoadBookPause("700001");
		HttpDownloadM.downLoadBook("700002", HttpDownloadM.Config.CONTENT_VIP);
		oneChapterBatches();
		HttpDownloadService first = deliver();
		waitUntil(() -> shadowOf(first).isStoppedBySelf());
		// The paused book writes nothing, and the book queued after it still finishes.
		assertFalse(onDisk("700001", "70001"));
		assertEquals("下载完成", DataCenterDowload.getBook("700002").getDownloadState());

		// refused at the first of two VIP batches (no VIP); the next book has no VIP chapters
		HttpDownloadM.downLoadBook("700001", HttpDownloadM.Config.CONTENT_VIP);
		HttpDownloadM.downLoadBook("648431", HttpDownloadM.Config.CONTENT_VIP);
		oneChapterBatches();
		HttpDownloadService second = deliver();
		waitUntil(() -> shadowOf(second).isStoppedBySelf());
		assertEquals("下载失败", DataCenterDowload.getBook("700001").getDownloadState());
		assertEquals("下载完成", DataCenterDowload.getBook("648431").getDownloadState());
	}

	private static String state(ListView list, int row) {
		// Builds a fresh row view from the adapter and reads its status label. The result reflects
		// the adapter's data at call time, with no laid-out list needed.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.download_flag)).getText().toString();
	}

	private static void tap(ListView list, int row) {
		// Clicks the row as the list would, passing the freshly built row view and the row index
		// as position.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
	}

	@Test
	public void managerPausesAndResumesARunningDownload() throws Exception {
		HttpDownloadM.downLoadBook("700002", HttpDownloadM.Config.ONLY_FREE);
		Xs8_DownloadActivity manager = Robolectric.buildActivity(Xs8_DownloadActivity.class).setup().get();
		ListView list = (ListView) manager.findViewById(R.id.xs8_download_manage_list);
		// Queued but not yet delivered, the book shows the waiting state.
		assertEquals("等待下载", state(list, 0));

		// one chapter a batch and a second between batches, so that the pause comes before the end
		service = Robolectric.buildService(HttpDownloadService.class).create();
		service.get().DownLoadChapterMax = 1;
		service.get().mTimeSleep = 1000;
		deliver();
		waitUntil(() -> state(list, 0).equals("正在下载"));
		// Tapping a running row queues a pause request, which the next deliver() hands to the
		// running service.
		tap(list, 0);
		deliver();
		waitUntil(() -> state(list, 0).equals("已暂停"));
		assertEquals("已暂停", state(list, 0));
		// The last chapter is missing, which shows the pause took effect before the end.
		assertFalse(onDisk("700002", "70103"));

		// Tapping a paused row requeues it; it shows waiting until the service takes it.
		tap(list, 0);
		assertEquals("等待下载", state(list, 0));
		HttpDownloadService resumed = deliver();
		waitUntil(() -> shadowOf(resumed).isStoppedBySelf());
		assertEquals("下载完成", state(list, 0));
		ProgressBar bar = (ProgressBar) list.getAdapter().getView(0, null, list).findViewById(R.id.download_progress_bar);
		// A finished book's progress bar is at its maximum of 100.
		assertEquals(100, bar.getProgress());
		assertTrue(onDisk("700002", "70103"));

		// Clearing finished books removes the only row.
		manager.findViewById(R.id.download_clear_finash).performClick();
		assertEquals(0, list.getAdapter().getCount());
		// With nothing left to download, start-all only shows a toast after the main looper runs.
		manager.findViewById(R.id.download_start_all).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("当前没有未下载书籍", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lostNetworkFailsTheWholeQueueButNotAFinishedBook() throws Exception {
		HttpDownloadM.downLoadBook("700002", HttpDownloadM.Config.ONLY_FREE);
		HttpDownloadM.downLoadBook("700001", HttpDownloadM.Config.ONLY_FREE);
		HttpDownloadM.downLoadBook("648431", HttpDownloadM.Config.ONLY_FREE);
		Xs8_DownloadActivity manager = Robolectric.buildActivity(Xs8_DownloadActivity.class).setup().get();
		ListView list = (ListView) manager.findViewById(R.id.xs8_download_manage_list);
		service = Robolectric.buildService(HttpDownloadService.class).create();
		service.get().DownLoadChapterMax = 1;
		service.get().mTimeSleep = 1000;
		deliver(); // three start requests in a row: one pool thread downloads them in turn
		waitUntil(() -> state(list, 0).equals("下载完成"));
		// Cutting the network while later books are still pending fails all of them. The first
		// book, already finished, keeps its state.
		goOffline();
		waitUntil(() -> state(list, 1).equals("已暂停") && state(list, 2).equals("已暂停"));

		assertEquals("已暂停", state(list, 1));
		assertEquals("已暂停", state(list, 2));
		assertEquals("下载失败", DataCenterDowload.getBook("700001").getDownloadState());
		assertEquals("下载失败", DataCenterDowload.getBook("648431").getDownloadState());
		assertEquals("下载完成", DataCenterDowload.getBook("700002").getDownloadState());
		waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
		// Exactly one success broadcast was sent among all broadcasts, which is the one for the
		// finished book.
		assertEquals(1, shadowOf(app).getBroadcastIntents().stream().filter(i -> HttpDownloadM.BROADCAST_ACTION_ID.equals(i.getAction()) && HttpDownloadM.BroadCastWrap
				.getInfo(i.getExtras()).getReport() == HttpDownloadM.BroadCastWrap.REPORT_SUCESS).count());
		// A newly opened manager reads the stored states, so the finished row shows it was saved,
		// not only held in memory.
		ListView reopened = (ListView) Robolectric.buildActivity(Xs8_DownloadActivity.class).setup().get()
				.findViewById(R.id.xs8_download_manage_list);
		assertEquals("下载完成", state(reopened, 0));
	}
}
