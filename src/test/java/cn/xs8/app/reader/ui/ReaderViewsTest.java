/*
 * Builds the reader's paging and setting widgets with no activity and drives them by hand. pages()
 * adds blank children and lays the view out 20 px into its parent, so a child left of 0 or 360
 * shows that children are placed from the view's own origin. touch() sends single events at y 50.
 * settle() advances the looper and calls computeScroll directly, since no window draws the view.
 * The tests cover SnapPage's snapping after drags, taps and a cancel, the radio group's listener,
 * and SetScrollerView drawn with no pages and then with two.
 */
package cn.xs8.app.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import cn.xs8.app.AppTestSupport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The reader's paging and setting widgets. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderViewsTest extends AppTestSupport {

	/** count pages of 360 px side by side, the view placed 20 px into its parent. */
	static <T extends ViewGroup> T pages(T view, int count) {
		for (int i = 0; i < count; i++) {
			view.addView(new View(view.getContext()));
		}
		// The 360 px width matches the layout span of 380 minus 20, so each child fills one page.
		view.measure(MeasureSpec.makeMeasureSpec(360, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
		view.layout(20, 0, 380, 100);
		return view;
	}

	static void touch(View view, int action, float x) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same clock reading.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 50, 0));
	}

	/** Runs the snap animation to its end. */
	static void settle(View view) {
		// 600 ms of looper time lets the snap animation run out. computeScroll is then called by
		// hand because nothing draws a view with no window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		view.computeScroll();
		view.computeScroll();
	}

	static void drag(SnapPage view, float from, float to) {
		touch(view, MotionEvent.ACTION_DOWN, from);
		// A midpoint move gives the drag two move steps, not one jump.
		touch(view, MotionEvent.ACTION_MOVE, (from + to) / 2);
		touch(view, MotionEvent.ACTION_MOVE, to);
		touch(view, MotionEvent.ACTION_UP, to);
		settle(view);
	}

	@Test
	public void snapPageLandsOnPageEdgesAfterDragsAndTaps() {
		SnapPage view = pages(new SnapPage(app), 3);
		assertEquals(0, view.getChildAt(0).getLeft());
		assertEquals(360, view.getChildAt(1).getLeft());

		// Dragging from 300 to 100 moves 200 px left, more than half of the 360 px page, so the
		// view snaps to page 1 at scroll 360.
		drag(view, 300, 100);
		assertEquals(360, view.getScrollX());
		// A tap with no movement at x 200 still turns the page, to page 2 at scroll 720.
		touch(view, MotionEvent.ACTION_DOWN, 200); // a tap turns on
		touch(view, MotionEvent.ACTION_UP, 200);
		settle(view);
		assertEquals(720, view.getScrollX());
		drag(view, 300, 200); // past the last page: back
		assertEquals(720, view.getScrollX());

		// The finger moves 100 px right and the gesture is cancelled, not lifted; after settling
		// the view must stay on page 2 at scroll 720.
		touch(view, MotionEvent.ACTION_DOWN, 100);
		touch(view, MotionEvent.ACTION_MOVE, 200);
		touch(view, MotionEvent.ACTION_CANCEL, 200);
		settle(view);
		assertEquals(720, view.getScrollX());
	}

	@Test
	public void radioGroupTellsItsListenerOnceOfTheNewChoice() {
		Xs8_ReaderRadioGroup group = new Xs8_ReaderRadioGroup(app);
		for (int id = 1; id <= 2; id++) {
			Xs8_ReaderCheckbox box = new Xs8_ReaderCheckbox(app);
			box.setId(id);
			group.addView(box);
		}
		List<Integer> told = new ArrayList<>();
		// The listener records every id it is told. Exactly [1, 2] means one call for each check,
		// with no extra calls for the box that was unchecked.
		group.setOnCheckedChangeListener((g, checkedId) -> told.add(checkedId));
		group.check(1);
		group.check(2);
		assertEquals(Arrays.asList(1, 2), told);
	}

	@Test
	public void scrollerBarDrawsWithAndWithoutPages() {
		SetScrollerView view = pages(new SetScrollerView(app), 0);
		// Drawing with no children must not throw. The same view then takes two pages and lays
		// them out at 0 and 360.
		view.draw(new Canvas(Bitmap.createBitmap(360, 100, Bitmap.Config.ARGB_8888)));
		pages(view, 2);
		assertEquals(0, view.getChildAt(0).getLeft());
		assertEquals(360, view.getChildAt(1).getLeft());
	}
}
