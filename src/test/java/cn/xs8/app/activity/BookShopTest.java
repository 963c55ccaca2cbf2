/*
 * Drives the web book shop, the plain web page and the search entry under Robolectric, checking
 * which URL the WebView loads and which screen each action starts. openShop and the web-page test
 * build a throwaway activity, let ActivityM start the target from it, then build the target from
 * that recorded intent, so every test gets the same extras real callers send. page finds a bridge
 * object on the WebView by its registered name and calls one annotated method on a separate
 * thread. It then rethrows any failure and drains the main looper, so UI work the bridge posted is
 * done before the next assertion. Background fetches are awaited with waitUntil, and the server is
 * made unreachable, then restored, by swapping the xs8.server system property.
 */
package cn.xs8.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import app.comment.R;

import cn.xs8.app.AppTestSupport;
import cn.xs8.app.content.User;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.ActivityM;
import cn.xs8.app.global.AppConfig;
import cn.xs8.app.global.GlobalValues;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.reader.activity.BookReaderActivity;
import cn.xs8.app.reader.activity.Xs8_LoginActivityFloat;
import cn.xs8.app.reader.util.PathUtils;
import cn.xs8.app.reader.util.ReadAJoke;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The web book shop (its page bridges called as the page calls them), the plain web page and search. */
public class BookShopTest extends AppTestSupport {

	/** Opens the shop at url as every screen does, through ActivityM.toBookShop. */
	public static ActivityController<Xs8_BookShopActivity> openShop(String url) {
		// The plain Activity only gives ActivityM a context to start from; the intent it records
		// is what the shop is built with.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityM.toBookShop(from, url);
		// getNextStartedActivity removes the intent from the shadow's queue, so the throwaway
		// activity has nothing left queued afterwards.
		return Robolectric.buildActivity(Xs8_BookShopActivity.class, shadowOf(from).getNextStartedActivity()).setup();
	}

	/**
	 * Calls a bridge method as the page does: only a @JavascriptInterface method, on a thread of its
	 * own (the WebView's bridge thread); then runs what it posted to the UI thread.
	 */
	public static void page(Activity shop, String bridge, String method, Object... args) throws Exception {
		// bridge is the name the object was registered under on the WebView, such as "book" or
		// "user" in the tests below.
		Object target = shadowOf((WebView) shop.findViewById(R.id.wv)).getJavascriptInterface(bridge);
		Method called = null;
		// getMethods lists public methods only, inherited ones included; if several annotated
		// overloads share the name, the last one found is kept, so args must fit that one.
		for (Method m : target.getClass().getMethods()) {
			// Requiring @JavascriptInterface means a public method the page could not reach fails
			// the lookup instead of being called.
			if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)) {
				called = m;
			}
		}
		// Fails with a message such as "book.addfav" when no callable method matched.
		assertNotNull(bridge + "." + method, called);
		called.setAccessible(true);
		final Method m = called;
		// A one-element array lets the lambda hand its failure back, because locals it captures
		// must be effectively final.
		final Throwable[] failed = new Throwable[1];
		Thread t = new Thread(() -> {
			try {
				m.invoke(target, args);
			} catch (Throwable e) {
				// Method.invoke wraps what the bridge threw in an InvocationTargetException; it
				// becomes the cause of the AssertionError below.
				failed[0] = e;
			}
		});
		t.start();
		// join makes the call synchronous: every post the bridge made to the main looper exists
		// before the looper is idled.
		t.join();
		if (failed[0] != null) {
			throw new AssertionError(failed[0]);
		}
		// Runs the main-thread work the bridge posted, such as starting a screen or showing a
		// toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next screen the activity started (waiting for it while background work runs). */
	public static Intent started(Activity activity) throws InterruptedException {
		// Peeking leaves the intent queued, so the get below returns it and removes it; the wait
		// covers screens started only after a background fetch.
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/**
	 * Null while the book is not stored locally, so waitUntil can poll it until a background fetch
	 * has saved the book.
	 */
	private String title(String bid) {
		return DataCenterHelper.getBook(app, bid) == null ? null : DataCenterHelper.getBook(app, bid).getTitle();
	}

	@Test
	public void shopLoadsPageWithTokenBackWalksHistoryAndShopTabReloads() throws Exception {
		String token = logIn("shopper", "secret").getClient_auth();
		ActivityController<Xs8_BookShopActivity> controller = openShop(AppConfig.getBookCoverPage("643818"));
		Xs8_BookShopActivity shop = controller.get();
		WebView wv = (WebView) shop.findViewById(R.id.wv);
		// The logged-in user's client_auth token is appended directly to the page URL, e.g. the
		// cover page of 643818 followed by the token.
		assertEquals(AppConfig.getBookCoverPage("643818") + token, shadowOf(wv).getLastLoadedUrl());

		// the user follows a link to the comment page; the top back button returns to the book page
		shadowOf(wv).pushEntryToHistory(AppConfig.getBookCoverPage("643818") + token);
		shadowOf(wv).pushEntryToHistory(AppConfig.getBookCommentPage("643818") + token);
		shop.findViewById(R.id.nav_top_back).performClick();
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		assertFalse(shop.isFinishing());

		shop.findViewById(R.id.nav_bottom_bookshop).performClick();
		// The bookshop tab starts the shop again; delivering that intent to the running controller
		// checks that the existing shop reloads the index with the token.
		controller.newIntent(shadowOf(shop).getNextStartedActivity());
		assertEquals(AppConfig.getBookShopIndex() + token, shadowOf(wv).getLastLoadedUrl());

		shop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shop.isFinishing());
	}

	@Test
	public void pageThatFailsShowsAJokeAndTheBookshelfButton() {
		Xs8_BookShopActivity shop = openShop(AppConfig.getBookShopIndex()).get();
		// Set before the failure is simulated, so the error panel has joke text to show.
		GlobalValues.joke = ReadAJoke.getInstance(shop);
		WebView wv = (WebView) shop.findViewById(R.id.wv);
		// -2 is WebViewClient.ERROR_HOST_LOOKUP; the error is reported for the URL the shop last
		// loaded.
		shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "net::ERR_NAME_NOT_RESOLVED", shadowOf(wv).getLastLoadedUrl());

		assertEquals(View.GONE, wv.getVisibility());
		assertEquals(View.VISIBLE, shop.findViewById(R.id._bookshop_error).getVisibility());
		assertFalse(((TextView) shop.findViewById(R.id.bookshop_error_joke)).getText().toString().isEmpty());
		shop.findViewById(R.id.bookshop_error_tobookshelf).performClick();
		assertEquals(Xs8_BookShelfActivity.class.getName(), screen(shadowOf(shop).getNextStartedActivity()));
	}

	@Test
	public void addfavPutsTheBookOnTheNetworkShelfOnceLoggedIn() throws Exception {
		Xs8_BookShopActivity shop = openShop(AppConfig.getBookShopIndex()).get();
		// Without a login, addfav only shows a toast and opens the floating login, passing the
		// current page URL so the user can return to it.
		page(shop, "book", "addfav", 700001);
		assertEquals("请登录后操作", ShadowToast.getTextOfLatestToast());
		Intent login = shadowOf(shop).getNextStartedActivity();
		assertEquals(Xs8_LoginActivityFloat.class.getName(), screen(login));
		assertEquals(AppConfig.getBookShopIndex(), login.getStringExtra("url"));

		User user = logIn("collector", "secret");
		page(shop, "book", "addfav", 700001);
		String uid = String.valueOf(user.getUid());
		// The shelf write happens in the background, so this waits until book 700001 is stored
		// with its title before checking the toast and the shelf.
		waitUntil(() -> "雾港旧事".equals(title("700001")));
		assertEquals("加入书架成功！", ShadowToast.getTextOfLatestToast());
		// The book is the first entry of the network shelf keyed by the user's uid as a string.
		assertEquals("雾港旧事", DataCenterHelper.getBookShelf(app, AppConfig.getBookShelfNetworkIndex(), uid).get(0).getTitle());
	}

	@Test
	public void readOpensTheReaderAtTheChapterOnceInfoAndCatalogueAreThere() throws Exception {
		Xs8_BookShopActivity shop = openShop(AppConfig.getBookShopIndex()).get();
		// read takes bid and tid as ints; the reader starts only after the book info and catalogue
		// are fetched, which is why started() waits.
		page(shop, "book", "read", 700002, 70102);
		Intent reader = started(shop);
		assertEquals(BookReaderActivity.class.getName(), screen(reader));
		assertEquals(700002, reader.getIntExtra("bid", 0));
		assertEquals(70102, reader.getIntExtra("tid", 0));
		assertEquals("晴川少年", title("700002"));
		assertTrue(new File(PathUtils.getBookCataloguePath("700002")).exists());

		// the catalogue already on disk, the book not yet known: the reader still opens after book.info
		run(HttpInterface.TASK_BOOK_CHAPTER_LIST_STRING, "700001");
		page(shop, "book", "read", 700001, Integer.MAX_VALUE);
		reader = started(shop);
		assertEquals(700001, reader.getIntExtra("bid", 0));
		assertEquals("雾港旧事", title("700001"));

		// Port 1 on localhost has nothing listening, so the fetch fails, the timeout toast appears
		// and no screen is started.
		System.setProperty("xs8.server", "http://127.0.0.1:1/");
		page(shop, "book", "read", 643818, 10001);
		waitUntil(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("连接超时", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(shop).getNextStartedActivity());
		System.setProperty("xs8.server", server.url()); // the server is back: the same link reads the book
		page(shop, "book", "read", 643818, 10001);
		assertEquals(643818, started(shop).getIntExtra("bid", 0));
		assertEquals("山居笔记", title("643818"));
	}

	@Test
	public void muluOpensTheCatalogueAndFetchesTheBook() throws Exception {
		Xs8_BookShopActivity shop = openShop(AppConfig.getBookShopIndex()).get();
		// mulu starts the chapter list at once with tid Integer.MAX_VALUE, while the catalogue and
		// book info are fetched in the background, hence the wait below.
		page(shop, "book", "mulu", 700002);
		Intent chapters = shadowOf(shop).getNextStartedActivity();
		assertEquals(Xs8_BookChapterActivity.class.getName(), screen(chapters));
		assertEquals(700002, chapters.getIntExtra("bid", 0));
		assertEquals(Integer.MAX_VALUE, chapters.getIntExtra("tid", 0));
		waitUntil(() -> new File(PathUtils.getBookCataloguePath("700002")).exists());
		assertEquals("晴川少年", title("700002"));
	}

	@Test
	public void userBridgesOpenRewardCommentAndLogin() throws Exception {
		Xs8_BookShopActivity shop = openShop(AppConfig.getBookCoverPage("643818")).get();
		page(shop, "user", "reward", 643818, "山居笔记");
		Intent reward = shadowOf(shop).getNextStartedActivity();
		assertEquals(Xs8_RewardActivity.class.getName(), screen(reward));
		// The page passes bid as an int, but the reward and comment screens receive it as a string
		// extra.
		assertEquals("643818", reward.getStringExtra("bid"));
		assertEquals("山居笔记", reward.getStringExtra("bookName"));

		page(shop, "user", "comment", 643818, "山居笔记");
		Intent comment = shadowOf(shop).getNextStartedActivity();
		assertEquals(Xs8_CommentActivity.class.getName(), screen(comment));
		assertEquals("643818", comment.getStringExtra("bid"));

		page(shop, "user", "login");
		Intent login = shadowOf(shop).getNextStartedActivity();
		assertEquals(Xs8_LoginActivityFloat.class.getName(), screen(login));
		// The login screen gets the page URL without the token, so it can reopen that page
		// afterwards.
		assertEquals(AppConfig.getBookCoverPage("643818"), login.getStringExtra("url"));
	}

	@Test
	public void webPageLoadsWithTokenShowsItsTitleAndRetriesAfterAnError() throws Exception {
		String token = logIn("spender", "secret").getClient_auth();
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// AppConfig.getUserConsumption is opened as a generic web page, not in the shop activity.
		ActivityM.toOtherWebView(from, AppConfig.getUserConsumption());
		Xs8_WebViewActivity page = Robolectric.buildActivity(Xs8_WebViewActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		WebView wv = (WebView) page.findViewById(R.id.wv);
		assertEquals(AppConfig.getUserConsumption() + token, shadowOf(wv).getLastLoadedUrl());
		// Firing the chrome client's title callback is how the page title reaches the top bar.
		shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "消费记录");
		assertEquals("消费记录", ((TextView) page.findViewById(R.id.nav_top_title)).getText().toString());

		shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "net::ERR_NAME_NOT_RESOLVED", shadowOf(wv).getLastLoadedUrl());
		assertEquals(View.VISIBLE, page.findViewById(R.id._webview_error).getVisibility());
		// Refresh hides the error panel, shows the WebView again and reloads the same tokened URL.
		page.findViewById(R.id.refresh).performClick();
		assertEquals(View.GONE, page.findViewById(R.id._webview_error).getVisibility());
		assertEquals(View.VISIBLE, wv.getVisibility());
		assertEquals(AppConfig.getUserConsumption() + token, shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void searchFromTheMoreScreenOpensTheSearchPageInTheShop() throws Exception {
		String token = logIn("seeker", "secret").getClient_auth();
		Xs8_MoreActivity more = Robolectric.buildActivity(Xs8_MoreActivity.class).setup().get();
		// goOffline returns the active network info, which is restored before the second tap.
		NetworkInfo online = goOffline();
		more.findViewById(R.id.page_more_search).performClick();
		// Idling lets the toast posted by the click be recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.toast_please_opennet), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(more).getNextStartedActivity());

		network().setActiveNetworkInfo(online);
		more.findViewById(R.id.page_more_search).performClick();
		Xs8_BookShopActivity shop = Robolectric.buildActivity(Xs8_BookShopActivity.class,
				shadowOf(more).getNextStartedActivity()).setup().get();
		// The search URL gets a "?client_auth=" query added, while shop page URLs take the token
		// appended directly.
		assertEquals(AppConfig.getUrlSearch() + "?client_auth=" + token,
				shadowOf((WebView) shop.findViewById(R.id.wv)).getLastLoadedUrl());
	}
}
