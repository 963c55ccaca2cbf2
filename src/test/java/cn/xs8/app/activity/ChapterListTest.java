/*
 * Opens the chapter list of a server book the way the shelf does, through ActivityM.toBookChapter,
 * then checks the rows, their marking, refresh, the failure panel and the hand-off to the reader.
 * The catalogue is fetched in the background, so tests poll listed, which holds once the adapter
 * shows the four chapters the test server gives for these books. Server failure is simulated by
 * pointing xs8.server at an unreachable port, and offline mode by goOffline.
 */
package cn.xs8.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.comment.R;

import cn.xs8.app.AppTestSupport;
import cn.xs8.app.content.Book;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.ActivityM;
import cn.xs8.app.reader.activity.BookReaderActivity;
import cn.xs8.app.reader.content.IntentReadbookInfo;
import cn.xs8.app.reader.util.PathUtils;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The chapter list (F2) of a server book, opened as the shelf and the shop open it. */
public class ChapterListTest extends AppTestSupport {

	Xs8_BookChapterActivity open() throws Exception {
		return open("700001");
	}

	Xs8_BookChapterActivity open(String bid) throws Exception {
		// The book must be stored locally first; the shelf is built without setup, only as a
		// context to start the list from.
		DataCenterHelper.addBook(app, bid);
		Xs8_BookShelfActivity shelf = Robolectric.buildActivity(Xs8_BookShelfActivity.class).get();
		ActivityM.toBookChapter(shelf, bid);
		return Robolectric.buildActivity(Xs8_BookChapterActivity.class, shadowOf(shelf).getNextStartedActivity()).setup().get();
	}

	static ListView rows(Xs8_BookChapterActivity list) {
		return (ListView) list.findViewById(R.id.reader_chapter_list);
	}

	static boolean listed(Xs8_BookChapterActivity list) {
		// Null checks let listed be polled before the view or its adapter exists; four is the
		// chapter count these tests expect.
		return rows(list) != null && rows(list).getAdapter() != null && rows(list).getAdapter().getCount() == 4;
	}

	@Test
	public void listsTheChaptersWithTheCurrentAndVipOnesMarkedAndOpensTheReader() throws Exception {
		Book book = new Book();
		book.setBid("700001");
		// The stored read position is chapter 70002, which the list shows as row 1 in the
		// current-chapter colour.
		book.setmReadText("70002");
		book.setmLastRead("0");
		DataCenterHelper.addBook(app, "700001");
		DataCenterHelper.saveBook(app, book);
		Xs8_BookChapterActivity list = open();
		waitUntil(() -> listed(list)); // the missing catalogue is fetched first
		View current = rows(list).getAdapter().getView(1, null, rows(list));
		assertEquals(0xffff6600, ((TextView) current.findViewById(R.id.reader_chapter_list_item_title)).getCurrentTextColor());
		assertEquals(View.GONE, current.findViewById(R.id.reader_chapter_list_item_is_vip).getVisibility());
		// Row 2 is a VIP chapter: plain colour with the VIP marker visible.
		View vip = rows(list).getAdapter().getView(2, null, rows(list));
		assertEquals(0xff2f2f2f, ((TextView) vip.findViewById(R.id.reader_chapter_list_item_title)).getCurrentTextColor());
		assertEquals(View.VISIBLE, vip.findViewById(R.id.reader_chapter_list_item_is_vip).getVisibility());

		File catalogue = new File(PathUtils.getBookCataloguePath("700001"));
		// Deleting the catalogue forces refresh to fetch it again, which is what the wait below
		// checks.
		catalogue.delete();
		list.findViewById(R.id.refresh).performClick();
		waitUntil(() -> catalogue.exists() && listed(list));
		assertTrue(catalogue.exists());
		System.setProperty("xs8.server", "http://127.0.0.1:1/"); // server down: the card's catalogue stays listed
		list.findViewById(R.id.refresh).performClick();
		waitUntil(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(listed(list));

		// Tapping row 0 opens the reader at that row's chapter, 70001, and closes the list.
		rows(list).performItemClick(null, 0, 0);
		Intent reader = shadowOf(list).getNextStartedActivity();
		assertEquals(BookReaderActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(700001, IntentReadbookInfo.getInfo(reader).getBid());
		assertEquals(70001, IntentReadbookInfo.getInfo(reader).getTid());
		assertTrue(list.isFinishing());
	}

	@Test
	public void aFailedLoadWithoutACatalogueEndsOnTheFailurePanel() throws Exception {
		Xs8_BookChapterActivity list = open("888888"); // the server answers -4004
		// The failure panel is inflated only after the failed load, so its views are null until
		// then.
		waitUntil(() -> list.findViewById(R.id.faied_deital_info) != null);
		assertEquals("加载目录失败", ((TextView) list.findViewById(R.id.faied_deital_info)).getText());
	}

	@Test
	public void offlineWithoutACatalogueTheFailurePanelRetries() throws Exception {
		// Offline before opening: nothing is fetched, and the failure panel and network toast
		// appear at once, without waiting.
		NetworkInfo online = goOffline();
		Xs8_BookChapterActivity list = open();
		assertEquals("加载目录失败", ((TextView) list.findViewById(R.id.faied_deital_info)).getText());
		assertEquals(app.getString(R.string.toast_please_opennet), ShadowToast.getTextOfLatestToast());
		list.findViewById(R.id.reader_init_faied_updata).performClick();
		// Retrying while still offline shows a different toast from the one shown on opening.
		waitUntil(() -> "请联网再试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("请联网再试", ShadowToast.getTextOfLatestToast());

		// With the network back, the same retry button loads and lists the catalogue.
		network().setActiveNetworkInfo(online);
		list.findViewById(R.id.reader_init_faied_updata).performClick();
		waitUntil(() -> listed(list));
		assertEquals("第一章 雾中的港口", ((TextView) rows(list).getAdapter().getView(0, null, rows(list))
				.findViewById(R.id.reader_chapter_list_item_title)).getText());
	}
}
