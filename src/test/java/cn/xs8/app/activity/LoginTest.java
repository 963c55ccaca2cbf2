/*
 * Drives the two login activities through Robolectric and checks what each one leaves behind: the
 * toast text, the stored uid, the local user row and the activity started next. Before every test
 * one account is signed up on the server, so its password logs in and every other name or password
 * fails. logInOn is shared by the three login tests and waits for any toast, which is why it
 * resets the toast record first. The SMS test confirms its dialogs through tapPositive and takes
 * the SIM away through the shadowed TelephonyManager.
 */
package cn.xs8.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import app.comment.R;

import cn.xs8.app.AppTestSupport;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.AppConfig;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.reader.activity.Xs8_LoginActivityFloat;
import cn.xs8.app.utils.GeneralUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The login screens (over Xs8_LoginParent) against the server replacement, and SMS sign-up. */
public class LoginTest extends AppTestSupport {

	@Before
	public void signUp() throws Exception {
		// The sign-up goes straight through run, so the account exists on the server while the app
		// still holds no uid; the last check in loginMistakesShowTheirMessage relies on that.
		run(HttpInterface.TASK_USER_SIGNUP_STRING, "bob", "pass123");
	}

	/** Types name and password, taps login and waits for the toast it ends with. */
	static void logInOn(Xs8_LoginParent screen, String name, String password) throws InterruptedException {
		// Without this reset, a toast left by an earlier call would end the wait below before this
		// click had been answered.
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.username)).setText(name);
		((EditText) screen.findViewById(R.id.password)).setText(password);
		screen.findViewById(R.id.login).performClick();
		// The login is answered asynchronously, and every path the tests take, success or error,
		// ends in a toast, so a toast marks the end of the attempt.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void loginFromTheTabKeepsTheUserAndOpensTheMemberCentre() throws Exception {
		// The "user" extra set to "bottom" marks a start from the tab, and with it the test
		// expects the member centre to open after the login.
		Intent intent = new Intent(app, Xs8_LoginActivity.class).putExtra("user", "bottom");
		Xs8_LoginActivity login = Robolectric.buildActivity(Xs8_LoginActivity.class, intent).setup().get();
		logInOn(login, "bob", "pass123");
		// This toast has an ASCII comma, while the float screen's success toast asserted later has
		// a full-width one.
		assertEquals("您好,bob", ShadowToast.getTextOfLatestToast());
		// The uid that the login saved is the key used to read the local user row.
		String uid = GeneralUtil.getUid(app);
		assertEquals("bob", DataCenterHelper.getUserInfo(app, uid).getUsername());
		assertEquals(Xs8_UserInfoActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginMistakesShowTheirMessage() throws Exception {
		Xs8_LoginActivity login = Robolectric.buildActivity(Xs8_LoginActivity.class).setup().get();
		// A name of a single space is refused as empty, so the name check ignores surrounding
		// blanks.
		logInOn(login, " ", "pass123");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		logInOn(login, "bob", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// An unknown name also empties the username field, and a wrong password below empties only
		// the password field.
		logInOn(login, "nobody", "pass123");
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) login.findViewById(R.id.username)).getText().toString());
		logInOn(login, "bob", "wrong");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
		// None of the four failed attempts stored a uid.
		assertEquals(null, GeneralUtil.getUid(app));
	}

	@Test
	public void floatLoginGoesBackToTheShopPage() throws Exception {
		// The shop url for a fixed book id is passed in, and after the login the float screen must
		// hand this url on unchanged.
		String url = AppConfig.getBookCoverPage("643818");
		Intent intent = new Intent(app, Xs8_LoginActivityFloat.class).putExtra("url", url);
		Xs8_LoginActivityFloat login = Robolectric.buildActivity(Xs8_LoginActivityFloat.class, intent).setup().get();
		// A failed attempt first shows that the screen stays open and still keeps the url for the
		// later success.
		logInOn(login, "bob", "wrong");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		logInOn(login, "bob", "pass123");
		assertEquals("您好，bob", ShadowToast.getTextOfLatestToast());
		Intent shop = shadowOf(login).getNextStartedActivity();
		assertEquals(Xs8_BookShopActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(url, shop.getStringExtra("url"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void smsSignUpAndForgottenPasswordOpenTheComposer() throws Exception {
		Xs8_LoginActivity login = Robolectric.buildActivity(Xs8_LoginActivity.class).setup().get();
		// The button opens a confirm dialog, and only its positive button starts the SMS composer.
		login.findViewById(R.id.register_by_sms).performClick();
		tapPositive();
		Intent sms = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The composer is addressed through an smsto: URI, and its body text comes from AppConfig.
		assertEquals("smsto:12114", sms.getDataString());
		assertEquals(AppConfig.getStringReg(), sms.getStringExtra("sms_body"));

		// The forgotten-password button goes through the same kind of dialog, and only the SMS
		// body it sends is checked.
		login.findViewById(R.id.forgetpass).performClick();
		tapPositive();
		assertEquals(AppConfig.getStringFindPassword(), shadowOf(login).getNextStartedActivity().getStringExtra("sms_body"));

		// With the SIM reported absent, the same button ends in a toast asking for a SIM card
		// instead of starting the composer.
		shadowOf((TelephonyManager) login.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		login.findViewById(R.id.register_by_sms).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("请插入SIM卡", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The latest dialog must be an AlertDialog that has a positive button, otherwise the cast or
	 * the click fails.
	 */
	static void tapPositive() throws InterruptedException {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
	}
}
