/*
 * Tests the member centre, Xs8_UserInfoActivity, after the @Before method logs in a real account.
 * open builds a fresh screen and waits until either the balance text is filled or a toast appears,
 * the two ways its load can end. The tests change server state through server and reload it with
 * the screen's refresh button. Dialogs are answered through tap, and the avatar flow through
 * pickAndCrop, which feeds back the gallery and crop results with receiveResult.
 */
package cn.xs8.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import app.comment.R;

import cn.xs8.app.AppTestSupport;
import cn.xs8.app.content.User;
import cn.xs8.app.global.AppConfig;
import cn.xs8.app.utils.GeneralUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The member centre after a real login: balance and VIP badge, avatar, web pages, log out. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoTest extends AppTestSupport {

	/**
	 * Holds the account from the login, whose uid and client_auth the tests use.
	 */
	private User user;

	@Before
	public void logInBob() throws Exception {
		user = logIn("bob", "pass123");
	}

	private Xs8_UserInfoActivity open() throws InterruptedException {
		// The reset makes the toast half of the wait below depend on this screen alone.
		ShadowToast.reset();
		Xs8_UserInfoActivity centre = Robolectric.buildActivity(Xs8_UserInfoActivity.class).setup().get();
		waitUntil(() -> !text(centre, R.id.user_coin).isEmpty() || ShadowToast.getTextOfLatestToast() != null);
		return centre;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * The connection returned by goOffline is dropped, so tests in this class never restore the
	 * network after calling this.
	 */
	private void offline() {
		goOffline();
	}

	@Test
	public void balanceAndBadgeComeFromTheServerAndRefresh() throws Exception {
		Xs8_UserInfoActivity centre = open();
		assertEquals("bob", text(centre, R.id.user_username));
		// A new account shows a balance of "  0" and the ordinary member badge.
		assertEquals("  0", text(centre, R.id.user_coin));
		assertEquals("普通会员", text(centre, R.id.use_vip));
		View window = centre.getWindow().getDecorView();
		// Draws the whole window into a bitmap the size of its decor view and writes it as a PNG
		// under target; nothing is asserted on the image.
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/member_centre.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		server.giveCoins(user.getUid(), 300);
		// With 300 coins and VIP level 2 on the server, the refresh shows "  300" and the senior
		// VIP badge.
		server.setVip(user.getUid(), 2);
		centre.findViewById(R.id.refresh).performClick();
		waitUntil(() -> text(centre, R.id.user_coin).equals("  300"));
		assertEquals("高级VIP", text(centre, R.id.use_vip));
	}

	@Test
	public void missingUserRowOrNetworkIsTold() throws Exception {
		offline();
		Xs8_UserInfoActivity centre = open();
		assertEquals("余额未获取到，请打开网络连接", ShadowToast.getTextOfLatestToast());
		// Without the network, the balance stays empty and the badge keeps its default.
		assertEquals("", text(centre, R.id.user_coin));
		assertEquals("普通会员", text(centre, R.id.use_vip));

		// A uid with no user row sends the screen back to the login screen, which it starts before
		// finishing itself.
		GeneralUtil.saveUid(app, "42");
		centre = open();
		assertEquals("账户信息未获取到，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(Xs8_LoginActivity.class.getName(),
				shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		assertTrue(centre.isFinishing());
	}

	@Test
	public void croppedPictureIsUploadedAsTheAvatar() throws Exception {
		Xs8_UserInfoActivity centre = open();
		Bitmap picture = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		// pickAndCrop returns on the first toast, so the success toast is awaited by its text.
		pickAndCrop(centre, picture);
		waitUntil(() -> "头像更新成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("头像更新成功！", ShadowToast.getTextOfLatestToast());
		assertNotNull(GeneralUtil.getTime(app));
		// The server now serves the uploaded image at the user's avatar url, and its first two
		// bytes are checked.
		try (InputStream in = new URL(AppConfig.getUserAvatar(String.valueOf(user.getUid()))).openStream()) {
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}

		offline();
		// Offline, the same flow ends in the failed-upload toast.
		pickAndCrop(centre, picture);
		assertEquals("上传头像失败，请联网重试！", ShadowToast.getTextOfLatestToast());
	}

	/** Avatar, "选择本地图片", the gallery's answer, then the crop's answer. */
	private void pickAndCrop(Xs8_UserInfoActivity centre, Bitmap picture) throws InterruptedException {
		ShadowToast.reset();
		centre.findViewById(R.id.user_avatar).performClick();
		// Item 0 of the avatar dialog is the local-picture choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = shadowOf(centre).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(centre).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(centre).getNextStartedActivityForResult().intent;
		// The crop is asked for an 80 px output, the same size as the bitmap returned next.
		assertEquals(80, crop.getIntExtra("outputX", 0));
		// The crop's answer carries the bitmap in the "data" extra.
		shadowOf(centre).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void rechargeAndHistoriesOpenTheirPages() throws Exception {
		Xs8_UserInfoActivity centre = open();
		centre.findViewById(R.id.recharge).performClick();
		Intent pay = shadowOf(centre).getNextStartedActivity();
		assertEquals(Xs8_BookShopActivity.class.getName(), pay.getComponent().getClassName());
		// Recharge opens the pay url inside the shop screen.
		assertEquals(AppConfig.getUrlPay(), pay.getStringExtra("url"));
		centre.findViewById(R.id.user_xiaofei).performClick();
		assertEquals(AppConfig.getUserConsumption(), shadowOf(centre).getNextStartedActivity().getStringExtra("url"));
		centre.findViewById(R.id.user_recharge).performClick();
		Intent recharges = shadowOf(centre).getNextStartedActivity();
		assertEquals(Xs8_WebViewActivity.class.getName(), recharges.getComponent().getClassName());
		assertEquals(AppConfig.getUserRecharge(), recharges.getStringExtra("url"));
	}

	@Test
	public void logOutClearsUidAndCookiesUnlessDeclined() throws Exception {
		Xs8_UserInfoActivity centre = open();
		// A cookie is set so that the log out can be seen clearing it.
		CookieManager.getInstance().setCookie(AppConfig.getServer(), "client_auth=" + user.getClient_auth());
		centre.findViewById(R.id.change_user).performClick();
		// Declining the dialog keeps the uid.
		tap(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(String.valueOf(user.getUid()), GeneralUtil.getUid(app));

		centre.findViewById(R.id.change_user).performClick();
		tap(DialogInterface.BUTTON_POSITIVE);
		assertNull(GeneralUtil.getUid(app));
		// Confirming removes both the uid and the server's cookies.
		assertNull(CookieManager.getInstance().getCookie(AppConfig.getServer()));
		Intent login = shadowOf(centre).getNextStartedActivity();
		assertEquals(Xs8_LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen is opened with "user" set to "userInfo".
		assertEquals("userInfo", login.getStringExtra("user"));
		assertTrue(centre.isFinishing());
	}

	private static void tap(int button) throws InterruptedException {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		waitUntil(() -> true);
	}
}
