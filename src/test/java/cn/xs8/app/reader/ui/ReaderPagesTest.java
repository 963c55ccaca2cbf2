/*
 * Runs the real reader screen at 360 by 640 dp with native graphics and checks how its page views
 * move between pages. open() copies the bundled books, starts BookReaderActivity on a book and
 * chapter given through IntentReadbookInfo, waits for the page view and clears the guide. Taps at
 * x 300 go forward and taps at x 60 go back. The tests check the current position, and check that
 * mPreStrings, the previous page's lines, survive a round trip. The last two tests build
 * CopyOfC_BookPageContent and T_BookPageContent directly, measuring and laying them out by hand
 * instead of going through the activity.
 */
package cn.xs8.app.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View.MeasureSpec;

import app.comment.R;

import cn.xs8.app.reader.activity.BookReaderActivity;
import cn.xs8.app.reader.activity.ReaderTestSupport;
import cn.xs8.app.reader.content.IntentReadbookInfo;
import cn.xs8.app.reader.content.PageInfo;
import cn.xs8.app.reader.wrap.StringReader;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The reader's page views as the reader screen runs them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ReaderPagesTest extends ReaderTestSupport {

	/** The splash's first run copies the bundled books; then the reader opens a chapter. */
	C_BookPageInsert open(int bid, int tid) throws Exception {
		// Each test runs the splash afresh, because the @Before in ReaderTestSupport drops the
		// settings read by any earlier test.
		copyBundledBooks();
		Intent i = new Intent(app, BookReaderActivity.class);
		new IntentReadbookInfo(bid, tid).writeToIntent(i);
		reader = Robolectric.buildActivity(BookReaderActivity.class, i).setup().get();
		// page() stays null until the content group holds a C_BookPageInsert, so the tap below
		// hits a laid-out page.
		waitUntil(() -> page() != null);
		tap(300, 320); // clears the first-use guide
		return page();
	}

	@Test
	public void pagingBackKeepsTheNeighbouringPages() throws Exception {
		C_BookPageInsert page = open(643818, 10003);
		String tail = page.mPreStrings.get(0); // the previous chapter's last page, shown when dragging back
		tap(300, 320);
		tap(60, 320); // back onto the first of the chapter's two pages
		// One step forward and one back from the chapter's start must land on position 0 again.
		assertEquals(0, page.getCurrentPosition());
		// The tail read before any paging must be unchanged after that round trip.
		assertEquals(tail, page.mPreStrings.get(0));

		Dialog menu = menu();
		// Each click idles the looper, so every font step is applied before the next one.
		for (int i = 0; i < 10; i++) {
			click(menu, R.id.reader_fontsize_larger); // four pages a chapter now
		}
		menu.dismiss();
		tap(300, 320);
		tap(300, 320);
		// The position is recorded, not asserted as a number; the check is only that one step back
		// and one step forward land on it again.
		int third = page.getCurrentPosition();
		tap(60, 320);
		tap(300, 320); // back one, then on again
		assertEquals(third, page.getCurrentPosition());
	}

	@Test
	public void copyOfPageContentOpensAfterAResetAndPagesBack() throws Exception {
		C_BookPageInsert page = open(643818, 10003);
		Dialog menu = menu();
		click(menu, R.id.reader_default); // the reset settings' background is the one it draws on
		menu.dismiss();
		// Built from the live view's current chapter and chapter provider, so it pages the same
		// text. It has no window, so measure and layout must run before any paging call.
		CopyOfC_BookPageContent copy = new CopyOfC_BookPageContent(app, page.getCurrentChapter(), page.mChapterProvider);
		copy.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
		copy.layout(0, 0, 720, 300); // two pages a chapter
		String tail = copy.mPreStrings.get(0);
		// Recorded before paging so the round trip can be checked against it.
		int end = copy.mLastPagePosition;
		// At 720 by 300 there are two pages, so a single nextPage reaches the last one.
		copy.nextPage();
		assertTrue(copy.isLastPage);
		// Going back must restore position 0 together with the same previous-page lines and
		// last-page position.
		copy.prePage();
		assertEquals(0, copy.mCurrentPosition);
		assertEquals(tail, copy.mPreStrings.get(0));
		assertEquals(end, copy.mLastPagePosition);
	}

	@Test
	public void autoScrollGoesOnAfterAPause() throws Exception {
		// Chapter 10001 is opened here, where the other tests use 10003.
		C_BookPageInsert page = open(643818, 10001);
		click(menu(), R.id.reader_gunping);
		tap(180, 600); // clears the guide
		Canvas canvas = new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888));
		// Pausing and then drawing leaves a frame request pending when the scroll resumes.
		page.gundongPause();
		page.draw(canvas); // the paused frame asks for the next one
		page.startGundong();
		// The 20 ms of looper time lets the resumed scroll post its next frame before the draw
		// below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		page.draw(canvas); // that next frame, drawn at once after the resume
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// isDirty is true when the view has been invalidated since its last draw, which shows that
		// auto-scroll asked for yet another frame after the resume.
		assertTrue("the frame after it is asked for", page.isDirty());
	}

	/** A plain page view over forty numbered lines, some ten pages of them. */
	T_BookPageContent tPages() {
		StringBuilder text = new StringBuilder();
		for (int i = 1; i <= 40; i++) {
			text.append("第").append(i).append("行，山里的雨总是来得突然。\n");
		}
		return new T_BookPageContent(app, new PageInfo(720, 300, 22, 0xff000000), new StringReader(text.toString(), 0));
	}

	@Test
	public void plainPagesGoOnFromTheStartAfterASearchOrASnap() {
		T_BookPageContent pages = tPages();
		// searchTo with the full file size jumps to the end, so the reader must report its last
		// page. The following searchTo(0) and nextPage must then move forward from the start, not
		// stay at the end.
		pages.searchTo(pages.getFileSize());
		assertTrue(pages.isLastPage());
		pages.searchTo(0);
		pages.nextPage();
		assertTrue(pages.mCurrentPosition > 0);

		// snapToPage(0) must reset the position to 0 and refill the current lines from the first
		// line of the text.
		pages.snapToPage(0);
		assertEquals(0, pages.mCurrentPosition);
		assertEquals("第1行，山里的雨总是来得突然。", pages.mCurrentStrings.get(0));
	}
}
