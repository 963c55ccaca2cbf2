/*
 * Drives the register activity and checks each attempt by its toast and by a direct login request
 * sent through run. register resets the toast record before clicking, so its wait ends only on
 * this attempt's own answer.
 */
package cn.xs8.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import app.comment.R;

import cn.xs8.app.AppTestSupport;
import cn.xs8.app.network.HttpInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The register screen against the server replacement. */
public class RegisterTest extends AppTestSupport {

	private void register(Xs8_RegisterAtivity screen, String name, String password, String again)
			throws InterruptedException {
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.username)).setText(name);
		((EditText) screen.findViewById(R.id.password)).setText(password);
		((EditText) screen.findViewById(R.id.password_agin)).setText(again);
		screen.findViewById(R.id.register).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void registeredNameLogsInAfterwards() throws Exception {
		Xs8_RegisterAtivity screen = Robolectric.buildActivity(Xs8_RegisterAtivity.class).setup().get();
		register(screen, "carol", "pass123", "pass123");
		assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		// An err_code of 0 means the server accepted the new credentials.
		assertEquals(0, run(HttpInterface.TASK_USER_LOGING_STRING, "carol", "pass123").getErr_code());
	}

	@Test
	public void mismatchedOrTakenNamesAreRefused() throws Exception {
		Xs8_RegisterAtivity screen = Robolectric.buildActivity(Xs8_RegisterAtivity.class).setup().get();
		register(screen, "carol", "pass123", "pass124");
		assertEquals("两次密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		// A mismatch empties only the confirmation field.
		assertEquals("", ((EditText) screen.findViewById(R.id.password_agin)).getText().toString());
		// The refused attempt created no account, so logging in returns -1005.
		assertEquals(-1005, run(HttpInterface.TASK_USER_LOGING_STRING, "carol", "pass123").getErr_code());

		// This name is created through run first, so the screen meets a name that is already
		// taken.
		run(HttpInterface.TASK_USER_SIGNUP_STRING, "dave", "pass123");
		register(screen, "dave", "pass123", "pass123");
		assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
	}
}
