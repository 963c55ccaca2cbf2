package cn.xs8.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import cn.xs8.app.content.BeanParent;
import cn.xs8.app.content.User;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.reader.util.CatalogueAnalysis;
import cn.xs8.app.reader.util.PathUtils;
import cn.xs8.app.reader.wrap.ReaderChapterProvider;
import cn.xs8.server.ApiServer;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** The app's network code, as the screens call it, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class HttpInterfaceTaskTest {

	private ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start(0);
		System.setProperty("xs8.server", server.url());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the device clock reads today, not Robolectric's epoch: Xapi keeps a session for 24 h by it
		ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis()));
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("xs8.server");
	}

	/** Runs one task as a screen does and waits for what its listener gets. */
	private BeanParent run(String... params) throws InterruptedException {
		final BeanParent[] result = new BeanParent[1];
		new HttpInterfaceTask(RuntimeEnvironment.getApplication(), r -> result[0] = r).execute(params);
		for (int i = 0; i < 400 && result[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return result[0];
	}

	@Test
	public void signUpThenLogInWithTheSamePasswordOnly() throws Exception {
		assertEquals(0, run(HttpInterface.TASK_USER_SIGNUP_STRING, "reader1", "pass123").getErr_code());
		assertEquals(-1006, run(HttpInterface.TASK_USER_SIGNUP_STRING, "reader1", "other").getErr_code());
		assertEquals(-1004, run(HttpInterface.TASK_USER_LOGING_STRING, "reader1", "wrong").getErr_code());

		User user = (User) run(HttpInterface.TASK_USER_LOGING_STRING, "reader1", "pass123");
		assertEquals(0, user.getErr_code());
		assertEquals("reader1", DataCenterHelper.getUserInfo(RuntimeEnvironment.getApplication(),
				String.valueOf(user.getUid())).getUsername());
		assertFalse(user.getClient_auth().isEmpty());
	}

	@Test
	public void freeChaptersAreSavedForTheReaderAndVipChaptersRefusedUnpaid() throws Exception {
		assertEquals(0, run(HttpInterface.TASK_BOOK_CHAPTER_LIST_STRING, "700001").getErr_code());
		assertEquals(4, CatalogueAnalysis.analysisInfos(new File(PathUtils.getBookCataloguePath("700001"))).size());
		assertEquals(0, run(HttpInterface.TASK_BOOK_CHAPTER_GET_STRING, "700001", "70002").getErr_code());
		ReaderChapterProvider provider = new ReaderChapterProvider(RuntimeEnvironment.getApplication(), 700001);
		assertEquals("第二章 旧船票", provider.requestChapter(70002).getChapter_title());

		run(HttpInterface.TASK_USER_SIGNUP_STRING, "reader2", "pass123");
		User user = (User) run(HttpInterface.TASK_USER_LOGING_STRING, "reader2", "pass123");
		DataCenterHelper.addBook(RuntimeEnvironment.getApplication(), "700001");
		BeanParent vip = run(HttpInterface.TASK_BOOK_CHAPTER_GETVIP_STRING, "700001", "70003",
				String.valueOf(user.getUid()));
		assertEquals(-1040, vip.getErr_code());
		assertTrue(provider.isVipChapter(70003));
		assertFalse(provider.isExist(70003));
	}
}
