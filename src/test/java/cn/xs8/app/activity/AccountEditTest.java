/*
 * Tests the password-change and mobile-binding screens the way a user reaches them. Each test logs
 * bob in, opens the member centre, clicks a row and follows the intent it started. It then types
 * into the fields, submits and reads the toast, and logins afterwards check what the server
 * stored.
 */
package cn.xs8.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import app.comment.R;

import cn.xs8.app.AppTestSupport;
import cn.xs8.app.network.HttpInterface;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Change password and bind mobile, opened from the member centre, against the server replacement. */
public class AccountEditTest extends AppTestSupport {

	@Before
	public void logInBob() throws Exception {
		logIn("bob", "pass123");
	}

	/** Opens the screen the member centre row starts. */
	private <T extends Activity> T openFromCentre(int row, Class<T> screen) {
		// The row click records the intent it would start instead of launching it. The test checks
		// that intent's target, then builds that screen with the same intent.
		Xs8_UserInfoActivity centre = Robolectric.buildActivity(Xs8_UserInfoActivity.class).setup().get();
		centre.findViewById(row).performClick();
		Intent intent = shadowOf(centre).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String submit(Activity screen) throws InterruptedException {
		// Clearing the last toast first makes the wait end on this click's toast, not on one left
		// from an earlier submit.
		ShadowToast.reset();
		// Both screens use the user_binder_commit id for their submit button.
		screen.findViewById(R.id.user_binder_commit).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private void passwords(Activity screen, String old, String password, String again) {
		type(screen, R.id.user_password_old, old);
		type(screen, R.id.user_password, password);
		type(screen, R.id.user_password_re, again);
	}

	@Test
	public void changedPasswordIsTheOneThatLogsIn() throws Exception {
		Xs8_UserChangePWActivity screen = openFromCentre(R.id.user_pw_change, Xs8_UserChangePWActivity.class);
		passwords(screen, "pass123", "newpass", "newpass");
		assertEquals("修改密码成功，请重新登录！", submit(screen));
		assertEquals(Xs8_LoginActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
		// The old password now fails with err_code -1004, and the new one logs in.
		assertEquals(-1004, run(HttpInterface.TASK_USER_LOGING_STRING, "bob", "pass123").getErr_code());
		assertEquals(0, run(HttpInterface.TASK_USER_LOGING_STRING, "bob", "newpass").getErr_code());
	}

	@Test
	public void passwordMistakesAreRefused() throws Exception {
		Xs8_UserChangePWActivity screen = openFromCentre(R.id.user_pw_change, Xs8_UserChangePWActivity.class);
		// Three refusals in a row on the same screen: an empty old password, new passwords that
		// differ, then a wrong old one.
		passwords(screen, "", "newpass", "newpass");
		assertEquals("原密码不能为空！", submit(screen));
		passwords(screen, "pass123", "newpass", "other");
		assertEquals("两次密码不一致，请重新输入！", submit(screen));
		passwords(screen, "wrong", "newpass", "newpass");
		assertEquals("原密码错误，请重新输入！", submit(screen));
		// None of the refused submits changed anything, so the original password still logs in.
		assertEquals(0, run(HttpInterface.TASK_USER_LOGING_STRING, "bob", "pass123").getErr_code());
	}

	@Test
	public void boundMobileIsPrefilledNextTimeAndBadNumbersRefused() throws Exception {
		Xs8_BindMobileActivity screen = openFromCentre(R.id.user_mobile, Xs8_BindMobileActivity.class);
		// Five digits are refused. The 11-digit number then binds and closes the screen.
		type(screen, R.id.user_mobile, "12345");
		assertEquals("手机号不正确，请检查重试...", submit(screen));
		type(screen, R.id.user_mobile, "13812345678");
		assertEquals("绑定成功！", submit(screen));
		assertTrue(screen.isFinishing());

		Xs8_BindMobileActivity again = openFromCentre(R.id.user_mobile, Xs8_BindMobileActivity.class);
		EditText mobile = (EditText) again.findViewById(R.id.user_mobile);
		// The number is filled in after the reopened screen's own load, so the test waits until
		// the field has text.
		waitUntil(() -> mobile.getText().length() > 0);
		assertEquals("13812345678", mobile.getText().toString());
	}
}
