/*
 * Runs the same checks on cn.xs8.app.ui.SnapPage and on the bookshelf package's SnapPage, each
 * given three blank pages in a 480 by 800 frame. touch() sends single events at y 400. settle()
 * moves the system clock on one second and then calls computeScroll once, so a scroll started
 * earlier reads as finished. The tests cover where pages are placed, that a new pager starts on
 * page 0 whatever an earlier pager did, and where a drag that doubles back comes to rest.
 */
package cn.xs8.app.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** Both paging views (this package's and the bookshelf's): their layout, page index and drags. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SnapPageTest {

	/** A 480 px wide pager of three pages, placed left in its parent, in both kinds. */
	private static FrameLayout[] pagers(int left) {
		// The two classes share a simple name, so the bookshelf one is written out in full.
		FrameLayout[] pagers = { new SnapPage(RuntimeEnvironment.getApplication()),
				new cn.xs8.app.bookself.ui.SnapPage(RuntimeEnvironment.getApplication()) };
		for (FrameLayout p : pagers) {
			for (int i = 0; i < 3; i++) {
				p.addView(new View(p.getContext()));
			}
			p.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			// left is the pager's offset in its parent; the child lefts must not include it.
			p.layout(left, 0, left + 480, 800);
		}
		return pagers;
	}

	private static void touch(FrameLayout p, int action, float x) {
		long t = SystemClock.uptimeMillis();
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 400, 0));
	}

	private static void settle(FrameLayout p) {
		// The clock moves on without running the looper, and the computeScroll call below applies
		// the scroller's end position.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		p.computeScroll();
	}

	@Test
	public void pagesLieSideBySideFromThePagersOwnLeftEdge() {
		for (FrameLayout p : pagers(50)) {
			for (int i = 0; i < 3; i++) {
				// Page i is expected at 480 × i in the pager's own coordinates, here 0, 480 and
				// 960.
				assertEquals(p.getClass().getName(), 480 * i, p.getChildAt(i).getLeft());
			}
		}
	}

	@Test
	public void aNewPagerStartsOnItsFirstPageWhereverAnEarlierOneWasLeft() {
		for (FrameLayout p : pagers(0)) {
			// Each kind is cast separately because snapToPage and onSnapToRight are called on
			// their own classes. Index 3 is one past the last of pages 0 to 2.
			if (p instanceof SnapPage) {
				((SnapPage) p).snapToPage(3);
			} else {
				((cn.xs8.app.bookself.ui.SnapPage) p).snapToPage(3);
			}
			settle(p);
		}
		for (FrameLayout p : pagers(0)) {
			if (p instanceof SnapPage) {
				((SnapPage) p).onSnapToRight();
			} else {
				((cn.xs8.app.bookself.ui.SnapPage) p).onSnapToRight();
			}
			settle(p);
			// One snap right from page 0 gives 480. A pager still on the earlier one's page would
			// show a different value.
			assertEquals(p.getClass().getName(), 480, p.getScrollX());
		}
	}

	@Test
	public void aDragBroughtBackPastItsStartOnTheFirstPageEndsOnThatPage() {
		for (FrameLayout p : pagers(0)) {
			// Moving from 300 to 200 scrolls the content 100 px, the distance the finger moved
			// left.
			touch(p, MotionEvent.ACTION_DOWN, 300);
			touch(p, MotionEvent.ACTION_MOVE, 200);
			assertEquals(100, p.getScrollX());
			// 350 lies 50 px right of where the drag began, so the release must settle on page 0,
			// not page 1.
			touch(p, MotionEvent.ACTION_MOVE, 350);
			touch(p, MotionEvent.ACTION_UP, 350);
			settle(p);
			assertEquals(p.getClass().getName(), 0, p.getScrollX());
		}
	}
}
