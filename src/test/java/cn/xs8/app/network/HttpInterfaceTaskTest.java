/*
 * Calls HttpInterface tasks through run(), as the screens do, against the local server. Each test
 * checks both the returned bean's err_code and what the app stores: the user record, the catalogue
 * file and the chapter files. Signup and login show how a name is tied to one password. The
 * chapter tests show that free chapters reach disk, while VIP ones are refused for an unpaid user.
 */
package cn.xs8.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.xs8.app.AppTestSupport;
import cn.xs8.app.content.BeanParent;
import cn.xs8.app.content.User;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.reader.util.CatalogueAnalysis;
import cn.xs8.app.reader.util.PathUtils;
import cn.xs8.app.reader.wrap.ReaderChapterProvider;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The app's network code, as the screens call it, against the server replacement. */
public class HttpInterfaceTaskTest extends AppTestSupport {

	@Test
	public void signUpThenLogInWithTheSamePasswordOnly() throws Exception {
		// A first signup returns 0. Signing up the same name again fails with -1006, whatever the
		// password.
		assertEquals(0, run(HttpInterface.TASK_USER_SIGNUP_STRING, "reader1", "pass123").getErr_code());
		assertEquals(-1006, run(HttpInterface.TASK_USER_SIGNUP_STRING, "reader1", "other").getErr_code());
		// Login with a wrong password returns -1004.
		assertEquals(-1004, run(HttpInterface.TASK_USER_LOGING_STRING, "reader1", "wrong").getErr_code());

		// run() returns a BeanParent; for the login task the returned object is a User.
		User user = (User) run(HttpInterface.TASK_USER_LOGING_STRING, "reader1", "pass123");
		assertEquals(0, user.getErr_code());
		// Login stores the user record under the uid as a string.
		assertEquals("reader1", DataCenterHelper.getUserInfo(RuntimeEnvironment.getApplication(),
				String.valueOf(user.getUid())).getUsername());
		assertFalse(user.getClient_auth().isEmpty());
	}

	@Test
	public void freeChaptersAreSavedForTheReaderAndVipChaptersRefusedUnpaid() throws Exception {
		assertEquals(0, run(HttpInterface.TASK_BOOK_CHAPTER_LIST_STRING, "700001").getErr_code());
		// The chapter list task writes a catalogue file; for this book it parses to 4 entries.
		assertEquals(4, CatalogueAnalysis.analysisInfos(new File(PathUtils.getBookCataloguePath("700001"))).size());
		assertEquals(0, run(HttpInterface.TASK_BOOK_CHAPTER_GET_STRING, "700001", "70002").getErr_code());
		// The provider reads the chapter that the get task saved to disk.
		ReaderChapterProvider provider = new ReaderChapterProvider(RuntimeEnvironment.getApplication(), 700001);
		assertEquals("第二章 旧船票", provider.requestChapter(70002).getChapter_title());

		run(HttpInterface.TASK_USER_SIGNUP_STRING, "reader2", "pass123");
		User user = (User) run(HttpInterface.TASK_USER_LOGING_STRING, "reader2", "pass123");
		// The book is put on the shelf before the VIP request.
		DataCenterHelper.addBook(RuntimeEnvironment.getApplication(), "700001");
		BeanParent vip = run(HttpInterface.TASK_BOOK_CHAPTER_GETVIP_STRING, "700001", "70003",
				String.valueOf(user.getUid()));
		// The VIP request is refused with -1040 for a user without VIP.
		assertEquals(-1040, vip.getErr_code());
		// The catalogue marks 70003 as VIP, yet no chapter file was written for it.
		assertTrue(provider.isVipChapter(70003));
		assertFalse(provider.isExist(70003));
	}
}
