/*
 * Sets up and drives the real reader screen for the reader tests. Before each test, a reflective
 * write clears the static settings field, so every test reads its settings afresh.
 * copyBundledBooks() runs the splash screen through its first-run work. A subclass then stores the
 * opened BookReaderActivity in reader, and page(), touch(), tap(), menu() and click() all work
 * through that activity. Each helper ends by running the main looper, and touch() also draws the
 * window, so the work a touch posts has happened before the test asserts. reader must be set
 * before any view helper is called, or it throws a NullPointerException.
 */
package cn.xs8.app.reader.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import app.comment.R;

import cn.xs8.app.AppTestSupport;
import cn.xs8.app.activity.Xs8_SplashActivity;
import cn.xs8.app.reader.setting.GlobeSet;
import cn.xs8.app.reader.setting.Setting;
import cn.xs8.app.reader.ui.C_BookPageInsert;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What the reader's tests share: fresh settings, the bundled books, the page view and the user's touches. */
public abstract class ReaderTestSupport extends AppTestSupport {

	/**
	 * Null until a subclass assigns the opened activity; page(), touch() and the helpers built on
	 * touch() all dereference it.
	 */
	protected BookReaderActivity reader;

	/** The reader's settings are read into static fields once a process: each test starts afresh. */
	@Before
	public void freshReaderSettings() throws Exception {
		// getDeclaredField throws NoSuchFieldException if the field is renamed, which makes every
		// test fail in setup.
		Field setting = Setting.class.getDeclaredField("setting");
		setting.setAccessible(true);
		// The target is null because the field is static, and setAccessible lets the write through
		// whatever access the field declares.
		setting.set(null, null);
	}

	/** The splash's first run copies the bundled books to the download folder, then opens the main screen. */
	protected void copyBundledBooks() throws Exception {
		// setup() takes the splash through create, start and resume, so its first-run work begins
		// here.
		Xs8_SplashActivity splash = Robolectric.buildActivity(Xs8_SplashActivity.class).setup().get();
		// The condition needs both the init flag cleared and the splash finishing, so the copy is
		// done before any test opens a book.
		waitUntil(() -> !GlobeSet.getInstance(app).isAppInit() && splash.isFinishing());
		// getNextStartedActivity removes the queued intent from the shadow, so a later look at
		// started activities does not see the main screen.
		shadowOf(splash).getNextStartedActivity(); // the main screen
	}

	/**
	 * Scans only the direct children of book_reader_content. It returns null both before the
	 * container exists and while it holds no C_BookPageInsert, which is the state open() polls on.
	 */
	protected C_BookPageInsert page() {
		ViewGroup content = (ViewGroup) reader.findViewById(R.id.book_reader_content);
		for (int i = 0; content != null && i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof C_BookPageInsert) {
				return (C_BookPageInsert) content.getChildAt(i);
			}
		}
		return null;
	}

	/** Touches the screen; holding past 200 ms makes a drag, not a tap. */
	protected void touch(float x, float y, float toX, float toY, long holdMillis) throws Exception {
		// All three events carry t as both down time and event time, so the hold shows only in the
		// real Thread.sleep between them.
		long t = SystemClock.uptimeMillis();
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		Thread.sleep(holdMillis);
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, toY, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, toY, 0));
		// the page slides in 250 ms, frame by frame as the window draws
		Bitmap frame = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
		// Eight 50 ms steps give 400 ms of looper time, which covers the 250 ms slide. Each step
		// idles the looper and then draws the decor view into the bitmap, so every frame of the
		// slide is produced.
		for (int i = 0; i < 8; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			reader.getWindow().getDecorView().draw(new Canvas(frame));
		}
	}

	protected void tap(float x, float y) throws Exception {
		// Same start and end point and no sleep, so no movement and no hold.
		touch(x, y, x, y, 0);
	}

	/** A tap in the centre opens the reader menu. */
	protected Dialog menu() throws Exception {
		// (180, 320) is the centre of the 360 by 640 frame that touch() draws into.
		tap(180, 320);
		// getLatestDialog returns the last dialog created; if the tap opened none it gives null,
		// and the next line then throws instead of failing the assertion.
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		return menu;
	}

	protected void click(Dialog dialog, int id) {
		// findViewById returns null for an id that is not in the dialog, and this call then
		// throws.
		dialog.findViewById(id).performClick();
		// Idling runs what the click posted, so each click's effect is in place before the next
		// call or assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
