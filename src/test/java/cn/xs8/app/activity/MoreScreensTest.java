/*
 * Exercises the screens reached from the More activity, building each one from the intent its host
 * recorded, so the extras arrive exactly as the app set them. click idles the main looper after
 * each tap, so work a click posts there has run before the assertions; network answers can come
 * later, so the tests poll with waitUntil or waitForToast. Between steps the tests change state on
 * the server (coins, version) and read it back (feedback). Network loss comes from goOffline, and
 * the NetworkInfo it returns is set active again to restore the connection.
 */
package cn.xs8.app.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.comment.R;

import cn.xs8.app.AppTestSupport;
import cn.xs8.app.content.SystemPop;
import cn.xs8.app.content.User;
import cn.xs8.app.global.ActivityM;
import cn.xs8.app.global.AppConfig;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Comment, reward, feedback, the More screen with help, about, the promo tiles and the update check. */
public class MoreScreensTest extends AppTestSupport {

	/**
	 * A fresh More screen, also used as the host context for the ActivityM calls.
	 */
	private static Activity more() {
		return Robolectric.buildActivity(Xs8_MoreActivity.class).setup().get();
	}

	/** Shows the screen that host started last, with the intent it was given. */
	private static Activity next(Activity host) throws Exception {
		// Reading the started intent uses it up, so the next call sees the activity started after
		// it; if nothing was started, i is null and the line below throws.
		Intent i = shadowOf(host).getNextStartedActivity();
		// The class named by the intent's component is loaded by name and built with that same
		// intent.
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
				.setup().get();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling runs only the tasks already queued on the main looper; it does not wait for
		// network requests running elsewhere.
		shadowOf(getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static void waitForToast(String s) throws InterruptedException {
		// The wait is for this exact text rather than for any toast, so a toast left by an earlier
		// step cannot end it early.
		waitUntil(() -> s.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(s, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentIsPostedAndAnEmptyOneRefused() throws Exception {
		logIn("reader1", "pass123");
		Activity host = more();
		// The book id and name go through the intent, and the name must appear in the comment
		// screen's title field.
		ActivityM.toComment(host, "700001", "雾港旧事");
		Activity comment = next(host);
		assertEquals("雾港旧事", text(comment, R.id.comment_book_name));
		// An empty comment is refused right away, so the toast is checked without waiting.
		click(comment, R.id.commen_ok);
		assertEquals("请写评论，再发表！", ShadowToast.getTextOfLatestToast());

		type(comment, R.id.comment, "好书");
		click(comment, R.id.commen_ok);
		waitUntil(comment::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rewardWantsCoinsItsRechargeOpensThePayScreen() throws Exception {
		User user = logIn("reader2", "pass123");
		Activity host = more();
		ActivityM.toReward(host, "700001", "雾港旧事");
		Activity reward = next(host);
		// The balance is loaded after the screen opens, so the test waits for it; it is shown with
		// two leading spaces, so 0 reads "  0".
		waitUntil(() -> text(reward, R.id.reward_use_coin).equals("  0"));
		assertEquals("雾港旧事", text(reward, R.id.reward_book_name));
		assertEquals("reader2", text(reward, R.id.reward_user_name));
		assertEquals("  0", text(reward, R.id.reward_use_coin));
		click(reward, R.id.reward);
		// With no coins the reward is refused.
		waitForToast("小说币不足");

		click(reward, R.id.recharge);
		// The recharge button opens the recharge screen directly.
		assertEquals(Xs8_AlipayActivity.class.getName(), shadowOf(reward).getNextStartedActivity().getComponent().getClassName());

		// After the server credits 500 coins, the same open screen is tapped again and the reward
		// now goes through and finishes it.
		server.giveCoins(user.getUid(), 500);
		click(reward, R.id.reward);
		waitUntil(reward::isFinishing);
		assertEquals("打赏成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackArrivesAsContentBesideTheContact() throws Exception {
		Activity host = more();
		click(host, R.id.page_more_jianyi);
		Activity feedback = next(host);
		type(feedback, R.id.feedback_content, "字太小了");
		type(feedback, R.id.feedback_call_content, "13800000000");
		// goOffline hands back the connection that was active, which is restored further down.
		NetworkInfo online = goOffline();
		click(feedback, R.id.btn_commit);
		waitForToast("请联网再试！");

		network().setActiveNetworkInfo(online);
		click(feedback, R.id.btn_commit);
		waitUntil(feedback::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// The server stores each feedback as an array of content then contact, and this is its
		// first entry.
		assertArrayEquals(new String[] { "字太小了", "13800000000" }, server.feedback().get(0));
	}

	@Test
	public void moreOpensHelpAboutFeedbackDownloadsAndSearch() throws Exception {
		Activity more = more();
		assertEquals("更多", text(more, R.id.nav_top_title));
		click(more, R.id.page_more_help);
		assertEquals("常见问题", text(next(more), R.id.nav_top_title));
		click(more, R.id.page_more_about);
		assertEquals("关于我们", text(next(more), R.id.nav_top_title));
		click(more, R.id.page_more_jianyi);
		assertEquals(Xs8_FeedbackActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		click(more, R.id.page_more_download);
		assertEquals(Xs8_DownloadActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		click(more, R.id.page_more_search);
		// No one is logged in during this test, so the search url ends in an empty client_auth
		// parameter.
		assertEquals(AppConfig.getUrlSearch() + "?client_auth=", shadowOf(more).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void splashOnWifiFetchesThePopTilesThatMoreShows() throws Exception {
		// Before the splash has ever run, More shows no tiles.
		assertEquals(0, ((ViewGroup) more().findViewById(R.id.more_content)).getChildCount());

		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The private type name is set to WIFI as well as the type constant, so code reading
		// either one sees a Wi-Fi connection.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		network().setActiveNetworkInfo(wifi);
		// On Wi-Fi the splash fetches the pop data into the file at AppConfig.getPopFile, and a
		// non-empty file shows the fetch is done.
		Robolectric.buildActivity(Xs8_SplashActivity.class).setup();
		File pop = new File(AppConfig.getPopFile());
		waitUntil(() -> pop.length() > 0);

		Activity more = more();
		ViewGroup tiles = (ViewGroup) more.findViewById(R.id.more_content);
		// One tile group is added, holding the three items looped over below.
		assertEquals(1, tiles.getChildCount());
		assertEquals("晴川少年", ((TextView) tiles.findViewById(R.id.more_item02_txt)).getText().toString());
		assertEquals(View.VISIBLE, tiles.findViewById(R.id.more_item03).getVisibility());
		tiles.findViewById(R.id.more_item02).performClick();
		// The tile opens the shop url on the server for the book it stands for, with an empty
		// client_auth.
		assertEquals(server.url() + "shop/book/700002?client_auth=",
				shadowOf(more).getNextStartedActivity().getStringExtra("url"));
		// the test ends once the tiles' images are fetched, not under their download
		for (int tile : new int[] { R.id.more_item01, R.id.more_item02, R.id.more_item03 }) {
			// Each item carries its SystemPop as its tag, and that pop's img url is the image
			// awaited in the disk cache.
			String img = ((SystemPop) tiles.findViewById(tile).getTag()).getImg();
			waitUntil(() -> DiskCacheUtils.findInCache(img, ImageLoader.getInstance().getDiskCache()) != null);
		}
	}

	@Test
	public void updateCheckNeedsTheNetSaysLatestOrOffersTheNewVersion() throws Exception {
		Activity more = more();
		NetworkInfo online = goOffline();
		click(more, R.id.page_more_updata);
		waitForToast("请打开网络连接");

		network().setActiveNetworkInfo(online);
		click(more, R.id.page_more_updata);
		// With no newer version on the server, the check reports the app as up to date.
		waitForToast("当前已是最新版本");

		// Once the server announces version 2.0 with an apk url, the check shows a dialog instead
		// of a toast.
		server.setVersion("2.0", 0, server.url() + "xs8.apk");
		click(more, R.id.page_more_updata);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// The positive button starts an ACTION_VIEW on the apk url.
		Intent view = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.url() + "xs8.apk", view.getDataString());
	}
}
