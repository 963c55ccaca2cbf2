/*
 * Follows a recharge from Xs8_AlipayActivity into the payment SDK's PayActivity and back again.
 * The @Before method gives each test a logged-in user and an open recharge screen, both held in
 * fields. otherPay asks for a 10 yuan order and returns the intent that starts the SDK, openPay
 * builds PayActivity from that intent and waits for its bank list, and fillCardForm fills the card
 * form and submits it. The outcome comes back to the recharge screen, where result reads it, and
 * the tests run in Robolectric's native graphics mode.
 */
package cn.xs8.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.comment.R;

import cn.xs8.app.AppTestSupport;
import cn.xs8.app.content.User;
import cn.xs8.app.network.HttpInterface;

import com.gardatec.android.oneclickpay.open.PayActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Recharge by bank card: the recharge screen's "other pay" orders from the server replacement, the
 * payment SDK's PayActivity takes the card, and the screen asks the payment stand-in, which
 * answers unpaid.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RechargeByCardTest extends AppTestSupport {

	/**
	 * Both fields are set anew before each test by logInAndOpenRecharge.
	 */
	private User user;
	private Xs8_AlipayActivity recharge;

	@Before
	public void logInAndOpenRecharge() throws Exception {
		user = logIn("payer", "pass123");
		recharge = Robolectric.buildActivity(Xs8_AlipayActivity.class).setup().get();
	}

	/** Other pay with 10 yuan; returns the intent that starts the SDK. */
	private Intent otherPay() throws InterruptedException {
		((EditText) recharge.findViewById(R.id.alipay_money)).setText("10");
		// The order is fetched from the server asynchronously, so the SDK start appears only after
		// some time.
		recharge.findViewById(R.id.alipay_use_other_pay).performClick();
		// The lambda cannot assign a local, so a one-element array carries the intent out of it.
		final Intent[] started = new Intent[1];
		// Reading the started intent uses it up, so it is kept at the moment it is first non-null.
		waitUntil(() -> (started[0] = shadowOf(recharge).getNextStartedActivity()) != null);
		return started[0];
	}

	/** The SDK's pay screen, once the stand-in's bank list shows. */
	private PayActivity openPay(Intent intent) throws InterruptedException {
		// The SDK screen is built with the recharge screen's own intent, so it gets the order
		// extras asserted in the first test.
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		waitUntil(() -> pay.findViewById(R.id.tenpay_bank_list_layout).isShown());
		return pay;
	}

	private static void fillCardForm(PayActivity pay, String cardNumber) {
		ListView debit = pay.findViewById(R.id.tenpay_select_debit_bank_list);
		// Selects the first debit bank by firing the list's item click for position 0, with no
		// view and id 0.
		debit.performItemClick(null, 0, 0);
		((EditText) pay.findViewById(R.id.tenpay_card_number_edt)).setText(cardNumber);
		((EditText) pay.findViewById(R.id.tenpay_true_name_edt)).setText("张三");
		((EditText) pay.findViewById(R.id.tenpay_mobile_phone_edt)).setText("13800000000");
		((EditText) pay.findViewById(R.id.tenpay_people_id_edt)).setText("11010519491231002X");
		((CheckBox) pay.findViewById(R.id.tenpay_agree_protocol_chxbox)).setChecked(true);
		// The next button checks the card: the tests expect a short number to be refused with a
		// toast and a full one to lead to the verify-code page.
		pay.findViewById(R.id.tenpay_fill_bank_next_btn).performClick();
	}

	private String result() {
		return ((TextView) recharge.findViewById(R.id.alipay_result)).getText().toString();
	}

	@Test
	public void otherPayStartsThePaySdkWithTheServersOrder() throws Exception {
		Intent intent = otherPay();
		assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
		// The order is tied to the logged-in user's uid.
		assertEquals(String.valueOf(user.getUid()), intent.getStringExtra("user_id"));
		// Both token_id and sign are 32 characters long, and bargainor_id only has to be present.
		assertEquals(32, intent.getStringExtra("token_id").length());
		assertEquals(32, intent.getStringExtra("sign").length());
		assertFalse(intent.getStringExtra("bargainor_id").isEmpty());
	}

	@Test
	public void cardFormRefusesAShortCardNumberThenAsksForTheVerifyCode() throws Exception {
		PayActivity pay = openPay(otherPay());
		View icon = ((ListView) pay.findViewById(R.id.tenpay_select_debit_bank_list)).getChildAt(0).findViewById(R.id.tenpay_list_icon);
		// The icon is fetched over the network, so the test waits for its background.
		waitUntil(() -> icon.getBackground() != null); // the bank's icon, fetched from the gateway
		assertNotNull(icon.getBackground());
		// The credit tab can be selected and shows its list; the test then goes back to debit
		// because fillCardForm picks from the debit list.
		pay.findViewById(R.id.tenpay_tab_credit_layout).performClick();
		assertTrue(pay.findViewById(R.id.tenpay_tab_credit_layout).isSelected());
		assertTrue(pay.findViewById(R.id.tenpay_select_credit_bank_list).isShown());
		pay.findViewById(R.id.tenpay_tab_debit_layout).performClick();

		// Eight digits are refused, and the form stays on screen.
		fillCardForm(pay, "6222 0212");
		assertEquals("请检查银行卡号是否输入正确！", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.findViewById(R.id.tenpay_new_card_layout).isShown());

		((EditText) pay.findViewById(R.id.tenpay_card_number_edt)).setText("6222 0212 3456 7890");
		pay.findViewById(R.id.tenpay_fill_bank_next_btn).performClick();
		assertTrue(pay.findViewById(R.id.tenpay_fill_verify_code_layout).isShown());
		// back from the verify page, with no order from the gate, returns to the card form
		pay.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(pay.findViewById(R.id.tenpay_new_card_layout).isShown());
	}

	@Test
	public void afterThePayPagesTheRechargeScreenShowsTheServersUnpaidAndCoinsStay() throws Exception {
		PayActivity pay = openPay(otherPay());
		fillCardForm(pay, "6222021234567890");
		((EditText) pay.findViewById(R.id.tenpay_verify_code_edt)).setText("123456");
		pay.findViewById(R.id.tenpay_fill_verify_code_btn).performClick();
		// The success page's return button closes the SDK screen.
		pay.findViewById(R.id.tenpay_success_return_btn).performClick();
		assertTrue(pay.isFinishing());

		// The recharge screen asks about the order and shows the answer, which here is unpaid.
		waitUntil(() -> result().length() > 0);
		assertEquals("未支付", result());
		// The balance is read straight from the server and must equal the one captured at login.
		User coin = (User) run(HttpInterface.TASK_USER_COIN_STRING, String.valueOf(user.getUid()));
		assertEquals(user.getCoin(), coin.getCoin());
	}

	@Test
	public void abandoningThePayScreenIsReportedOnTheRechargeScreen() throws Exception {
		PayActivity pay = openPay(otherPay());
		// Back on the bank page opens a confirm dialog, and its OK button abandons the payment and
		// closes the SDK screen.
		pay.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.com_gardatec_android_ok_btn).performClick();
		assertTrue(pay.isFinishing());
		assertEquals("已放弃本次支付", result());
	}
}
