/*
 * Starts the app the way the launcher does and checks what the splash leaves behind: the bundled
 * books and their files on a first run, and on later runs the update flags and pubtimes from the
 * server. startSplash waits until the splash finishes and asserts it handed over to
 * Single_MainActivity. laterStart seeds the settings and database as an earlier run would, and
 * pubtime reads a book's pubtime back from the book list.
 */
package cn.xs8.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;

import cn.xs8.app.AppTestSupport;
import cn.xs8.app.Xs8_Application;
import cn.xs8.app.content.Book;
import cn.xs8.app.dao.DataCenter;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.GlobalValues;
import cn.xs8.app.reader.setting.GlobeSet;
import cn.xs8.app.reader.util.CatalogueAnalysis;
import cn.xs8.app.reader.util.PathUtils;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start (A1) and the update flags it asks the server for (A2). */
public class SplashStartTest extends AppTestSupport {

	/** Starts the manifest's launcher activity, runs it until it hands over and returns what it started. */
	private Intent startSplash() throws Exception {
		// Getting the launch intent from the manifest proves the splash is the launcher activity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Xs8_SplashActivity.class.getName(), launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(Xs8_SplashActivity.class, launch).setup().get();
		waitUntil(splash::isFinishing);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(Single_MainActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** A later start: the bundled books 643818 (with an old update time) and 648431 (with none) are in the database. */
	private void laterStart() {
		// Clearing the init flag makes the splash treat this as a later start.
		GlobeSet.getInstance(app).setAppInit(false);
		DataCenterHelper.addBookInner(app, "643818", "山居笔记", "林间");
		DataCenterHelper.addBookInner(app, "648431", "星河信使", "木舟");
		ContentValues old = new ContentValues();
		// Only 643818 gets an old pubtime, and 648431 keeps none.
		old.put("pubtime", "1600000000");
		app.getContentResolver().update(DataCenter.Book.CONTENT_URI, old, "id=?", new String[] { "643818" });
	}

	private String pubtime(String bid) {
		for (Book b : DataCenterHelper.getAllBook(app)) {
			if (b.getBid().equals(bid)) {
				return b.getPubtime();
			}
		}
		// A book missing from the list also gives null.
		return null;
	}

	@Test
	public void firstRunPutsTheBundledBooksInPlaceAndHandsOverToHome() throws Exception {
		assertTrue(app instanceof Xs8_Application);
		startSplash();
		assertNotNull(GlobalValues.joke);
		for (String bid : new String[] { "643818", "648431", "675511" }) {
			assertNotNull(DataCenterHelper.getBook(app, bid));
		}
		// The init flag is cleared only once the first-run work ends, so the bundled files are
		// checked after that.
		waitUntil(() -> !GlobeSet.getInstance(app).isAppInit());
		// The bundled catalogue of 643818 holds four entries.
		assertEquals(4, CatalogueAnalysis.analysisInfos(new File(PathUtils.getBookCataloguePath("643818"))).size());
		assertTrue(new File(PathUtils.getSingleChapterPath("675511", "30003")).exists());
	}

	@Test
	public void laterStartFlagsOnlyTheBooksTheServerUpdated() throws Exception {
		laterStart();
		startSplash();
		// 648431 had no pubtime, so it gaining one marks the end of the update pass.
		waitUntil(() -> pubtime("648431") != null);
		assertTrue(DataCenterHelper.getBook(app, "643818").ismIsUpdate());
		// The flagged book's old pubtime is replaced with the one from the server.
		assertEquals("1700000000", pubtime("643818"));
		// 648431 receives a pubtime but no update flag, because it had none stored to compare
		// against.
		assertFalse(DataCenterHelper.getBook(app, "648431").ismIsUpdate());
	}

	@Test
	public void offlineStartSkipsTheUpdateCheckAndStillReachesHome() throws Exception {
		laterStart();
		goOffline();
		startSplash();
		assertFalse(DataCenterHelper.getBook(app, "643818").ismIsUpdate());
		// Offline, no pubtime was fetched either.
		assertNull(pubtime("648431"));
	}
}
