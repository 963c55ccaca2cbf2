/*
 * Runs a card payment flow inside one activity by showing and hiding sibling layouts: a bank list,
 * a new-card form, a bound-card confirmation, an expired-card update form, an SMS verification
 * form and a success page. onCreate inflates the layout, and initViews wires the views, reads the
 * order parameters from the launching intent and sends the first request. Click handlers build
 * JSON payloads from orderInfo, verifyInfo and the form fields, then send them through controller
 * classes, each given a callback object built with this activity. A per-user signing key, cached
 * encrypted in the app cache directory, adds a device signature to bound-card requests. Back
 * navigation walks the layouts in reverse before offering to abandon the payment.
 */
package com.gardatec.android.oneclickpay.open;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatec.android.oneclickpay.open.request.ApiRequest;
import com.gardatec.android.oneclickpay.open.request.BankQueryController;
import com.gardatec.android.oneclickpay.open.request.BargainorPayController;
import com.gardatec.android.oneclickpay.open.request.PayController;
import com.gardatec.android.oneclickpay.open.request.VerifyController;
import com.gardatec.android.oneclickpay.open.image.AesUtil;
import com.gardatec.android.oneclickpay.open.image.HashUtil;
import com.gardatec.android.oneclickpay.open.image.Logger;
import com.gardatec.android.oneclickpay.open.image.ResourceUtil;
import com.gardatec.android.oneclickpay.open.util.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the one click listener for every button and tab; onClick tells views apart by comparing
 * ids resolved by name at run time, so each branch depends on those resource names existing in the
 * layout.
 */
public class PayActivity extends Activity implements android.view.View.OnClickListener {
	protected static final String TAG = PayActivity.class.getSimpleName();
	Context					context;
	RelativeLayout			titleBarLayout;
	ImageButton				backBtn;
	LinearLayout			welcomeLayout;
	LinearLayout			bankListLayout;
	LinearLayout			fillBankInfoLayout;
	ScrollView				bindedPayLayout;
	ScrollView				cardExpireLayout;
	ScrollView				fillVerifyCodeLayout;
	ScrollView				successLayout;

	// bank list
	TextView				newCardPriceTxt;
	TextView				newCardDescTxt;
	/**
	 * Tab clicks do not swap lists themselves; they ask bankListFlowView to show page 0 (debit) or
	 * page 1 (credit).
	 */
	TabTitle				debitTab;
	TabTitle				creditTab;
	ListView				debitBankListView;
	ListView				creditBankListView;
	FlowView				bankListFlowView;

	// new bank card
	ScrollView				newCardLayout;
	TextView				newCardPriceTxt2;
	TextView				newCardDescTxt2;
	LinearLayout			priceProductLayout;
	TextView				bankInfoTxt;
	/**
	 * Length checks use getBankCardId() rather than getText(), so they count the value that custom
	 * view returns and not the raw field text.
	 */
	BankCardIdEditText		cardNumberEdt;
	BankCardValidThruEditText		cardExpireEdt;
	BankCardCvvEditText				cardCvvEdt;
	EditText				trueNameEdt;
	EditText				mobilePhoneEdt;
	EditText				peopleIdEdt;
	CheckBox				agreeProtocolCheckBox;
	Button					freepayProtocolBtn;
	Button					fillBankNextBtn;

	// binded bank card
	TextView				oldCardPriceTxt;
	TextView				oldCardDescTxt;
	TextView				oldCardInfoTxt;
	Button					confirmPayBtn;

	// bind_serial expired
	TextView				expireInfoTxt;
	BankCardValidThruEditText		updateCardExpireEdt;
	BankCardCvvEditText				updateCardCvvEdt;
	Button					expireSubmitBtn;

	// verify code
	LinearLayout			oldCardWithBankVerifyLayout;
	TextView				timerTxt;
	TextView				verifyInfoTxt;
	Button					sendAgainVerifyBtn;
	EditText				verifyCodeEdt;
	TextView				verifyCardInfoTxt;
	BankCardIdEditText				verifyCardIdEdt;
	Button					fillVerifyCodeBtn;

	// success
	TextView				successProductDesc;
	TextView				successPayDesc;
	TextView				successAmountDesc;
	Button					successReturnBtn;

	int						countdownSeconds	= 59;
	/**
	 * Set true only after the resend button has re-fired a request; every request-building click
	 * resets it to false first, so the resend handler must set it after performClick returns.
	 */
	boolean					isResend			= false;
	/**
	 * True when the intent carried a non-empty bank type; the bank list can then be skipped, the
	 * price/product block stays visible, and back from the new-card form does not return to the
	 * list.
	 */
	boolean					hasBankType			= false;
	/**
	 * Set by showExpiredCardMode; from then on back and resend go through the expiry-update
	 * screen, and the verification payload takes expiry and CVV from the update fields.
	 */
	boolean					isExpiredCard		= false;

	/**
	 * Created in initViews; nothing in this class posts to it.
	 */
	protected Handler	handler;
	View				contentView;


	/**
	 * Loaded by updateDeviceKeyCache only when the cached seed time matches the server's; a
	 * non-empty value switches bound-card requests to device_safe_type "1" with a device_sign.
	 */
	String				deviceSignKey;
	String				deviceSeedTime;

	/**
	 * Remembered when the new-card bind request is sent and reused in the verification payload;
	 * null means the field was hidden, so the key is left out.
	 */
	private String		cvv;
	private String		bankName;
	private String		validThru;

	JSONObject			extraInfo;

	ArrayList		debitBankList;
	ArrayList		creditBankList;

	/**
	 * When true, initViews prefills the new-card form with fixed sample values.
	 */
	private boolean	testMode	= false;
	/**
	 * Starts true; it picks the first request in initViews and whether the next and verify buttons
	 * move between screens locally or call the server.
	 */
	private boolean isNewCard = true;

	/**
	 * Created on first use and then reused, so at most one progress dialog exists per activity.
	 */
	ProgressDialog	progressDialog;

	/**
	 * Shows a non-cancelable dialog; if it is already showing, the message is left unchanged, and
	 * only dismissProgress can hide it.
	 */
	private void showProgress(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.setMessage(msg);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Must run after setContentView, since every findViewById below depends on the inflated
	 * layout; view ids are resolved by name through ResourceUtil, not through generated constants.
	 */
	private void initViews() {
		Logger.log(TAG, "initUI()");

		backBtn = (ImageButton) this.findViewById(ResourceUtil.getId(context, "tenpay_back_btn"));
		backBtn.setOnClickListener(this);
		titleBarLayout = (RelativeLayout) this.findViewById(ResourceUtil.getId(context, "tenpay_title_bar_layout"));

		welcomeLayout = (LinearLayout) this.findViewById(ResourceUtil.getId(context, "tenpay_welcome_layout"));
		fillBankInfoLayout = (LinearLayout) this.findViewById(ResourceUtil.getId(context,
				"tenpay_fill_bank_info_layout"));
		bindedPayLayout = (ScrollView) this.findViewById(ResourceUtil
				.getId(context, "tenpay_binded_pay_layout"));
		cardExpireLayout = (ScrollView) this.findViewById(ResourceUtil.getId(context, "tenpay_card_expire_layout"));
		fillVerifyCodeLayout = (ScrollView) this.findViewById(ResourceUtil.getId(context,
				"tenpay_fill_verify_code_layout"));
		successLayout = (ScrollView) this.findViewById(ResourceUtil.getId(context, "tenpay_success_layout"));
		bankListLayout = (LinearLayout) findViewById(ResourceUtil.getId(context, "tenpay_bank_list_layout"));

		newCardPriceTxt = (TextView) findViewById(ResourceUtil.getId(context, "tenpay_new_card_price_txt"));
		newCardDescTxt = (TextView) findViewById(ResourceUtil.getId(context, "tenpay_new_card_desc_txt"));
		debitTab = (TabTitle) findViewById(ResourceUtil.getId(context, "tenpay_tab_debit_layout"));
		debitTab.setText("储蓄卡");
		// The debit tab starts selected, matching the flow view's first page.
		debitTab.setSelected(true);
		debitTab.setOnClickListener(this);
		creditTab = (TabTitle) findViewById(ResourceUtil.getId(context, "tenpay_tab_credit_layout"));
		creditTab.setText("信用卡");
		creditTab.setOnClickListener(this);
		debitBankListView = (ListView) findViewById(ResourceUtil.getId(context, "tenpay_select_debit_bank_list"));
		creditBankListView = (ListView) findViewById(ResourceUtil.getId(context, "tenpay_select_credit_bank_list"));
		bankListFlowView = (FlowView) findViewById(ResourceUtil.getId(context, "tenpay_bank_list_flowview"));

		newCardLayout = (ScrollView) this.findViewById(ResourceUtil.getId(context, "tenpay_new_card_layout"));
		newCardPriceTxt2 = (TextView) findViewById(ResourceUtil.getId(context, "tenpay_new_card_price_txt2"));
		newCardDescTxt2 = (TextView) findViewById(ResourceUtil.getId(context, "tenpay_new_card_desc_txt2"));
		priceProductLayout = (LinearLayout) findViewById(ResourceUtil.getId(context,
				"tenpay_price_product_layout"));

		bankInfoTxt = (TextView) findViewById(ResourceUtil.getId(context,
				"tenpay_bank_info_txt"));
		cardNumberEdt = (BankCardIdEditText) findViewById(ResourceUtil.getId(context,
				"tenpay_card_number_edt"));
		cardExpireEdt = (BankCardValidThruEditText) findViewById(ResourceUtil.getId(context,
				"tenpay_card_expire_edt"));
		cardCvvEdt = (BankCardCvvEditText) findViewById(ResourceUtil.getId(context,
				"tenpay_card_cvv_edt"));
		trueNameEdt = (EditText) findViewById(ResourceUtil.getId(context,
				"tenpay_true_name_edt"));
		mobilePhoneEdt = (EditText) findViewById(ResourceUtil.getId(context,
				"tenpay_mobile_phone_edt"));
		peopleIdEdt = (EditText) findViewById(ResourceUtil.getId(context,
				"tenpay_people_id_edt"));
		agreeProtocolCheckBox = (CheckBox) findViewById(ResourceUtil.getId(context,
				"tenpay_agree_protocol_chxbox"));
		freepayProtocolBtn = (Button) findViewById(ResourceUtil.getId(context,
				"tenpay_freepay_protocol_btn"));
		freepayProtocolBtn.setOnClickListener(this);
		fillBankNextBtn = (Button) findViewById(ResourceUtil.getId(context,
				"tenpay_fill_bank_next_btn"));
		fillBankNextBtn.setOnClickListener(this);

		oldCardPriceTxt = (TextView) findViewById(ResourceUtil.getId(context, "tenpay_old_card_price_txt"));
		oldCardDescTxt = (TextView) findViewById(ResourceUtil.getId(context, "tenpay_old_card_desc_txt"));
		oldCardInfoTxt = (TextView) this.findViewById(ResourceUtil.getId(context, "tenpay_old_card_info_txt"));
		confirmPayBtn = (Button) this.findViewById(ResourceUtil.getId(context, "tenpay_confirm_pay_btn"));
		confirmPayBtn.setOnClickListener(this);

		expireInfoTxt = (TextView) this.findViewById(ResourceUtil.getId(context, "tenpay_expire_info_txt"));
		updateCardExpireEdt = (BankCardValidThruEditText) findViewById(ResourceUtil.getId(context,
				"tenpay_update_card_expire_edt"));
		updateCardCvvEdt = (BankCardCvvEditText) findViewById(ResourceUtil.getId(context,
				"tenpay_update_card_cvv_edt"));
		expireSubmitBtn = (Button) this.findViewById(ResourceUtil.getId(context, "tenpay_expire_submit_btn"));
		expireSubmitBtn.setOnClickListener(this);


		oldCardWithBankVerifyLayout = (LinearLayout) findViewById(ResourceUtil.getId(context,
				"tenpay_old_card_with_bank_verify_layout"));
		timerTxt = (TextView) findViewById(ResourceUtil.getId(context, "tenpay_timer_txt"));
		verifyInfoTxt = (TextView) findViewById(ResourceUtil.getId(context, "tenpay_verify_info_txt"));
		sendAgainVerifyBtn = (Button) findViewById(ResourceUtil.getId(context,
				"tenpay_send_again_verify_btn"));
		sendAgainVerifyBtn.setOnClickListener(this);
		verifyCardInfoTxt = (TextView) this.findViewById(ResourceUtil.getId(context, "tenpay_verify_card_info_txt"));
		verifyCodeEdt = (EditText) findViewById(ResourceUtil.getId(context, "tenpay_verify_code_edt"));
		verifyCardIdEdt = (BankCardIdEditText) findViewById(ResourceUtil.getId(context,
				"tenpay_verify_card_id_edt"));
		fillVerifyCodeBtn = (Button) this.findViewById(ResourceUtil
				.getId(context, "tenpay_fill_verify_code_btn"));
		fillVerifyCodeBtn.setOnClickListener(this);

		successReturnBtn = (Button) this.findViewById(ResourceUtil
				.getId(context, "tenpay_success_return_btn"));
		successProductDesc = (TextView) this.findViewById(ResourceUtil.getId(context, "tenpay_success_product_desc"));
		successPayDesc = (TextView) this.findViewById(ResourceUtil.getId(context, "tenpay_success_pay_desc"));
		successAmountDesc = (TextView) this.findViewById(ResourceUtil.getId(context,
				"tenpay_success_amount_desc"));
		successReturnBtn.setOnClickListener(this);

		// Called before the watchers are attached so the next button starts in the right state for
		// the empty form.
		updateBindButton();


		// One watcher per screen; each listens to all the fields that screen's button depends on
		// and refreshes that button's state.
		cardInfoWatcher = new CardInfoWatcher(this);
		updateCardWatcher = new UpdateCardWatcher(this);
		verifyCodeWatcher = new VerifyCodeWatcher(this);
		cardNumberEdt.addTextChangedListener(cardInfoWatcher);
		cardExpireEdt.addTextChangedListener(cardInfoWatcher);
		cardCvvEdt.addTextChangedListener(cardInfoWatcher);
		trueNameEdt.addTextChangedListener(cardInfoWatcher);
		mobilePhoneEdt.addTextChangedListener(cardInfoWatcher);
		peopleIdEdt.addTextChangedListener(cardInfoWatcher);
		updateCardExpireEdt.addTextChangedListener(updateCardWatcher);
		updateCardCvvEdt.addTextChangedListener(updateCardWatcher);
		verifyCodeEdt.addTextChangedListener(verifyCodeWatcher);
		verifyCardIdEdt.addTextChangedListener(verifyCodeWatcher);


		// Page changes in the flow view are reported back through this listener, which is how
		// swiping keeps in step with the tab titles.
		bankListFlowView.setFlowViewIndicator(new PaymentTypeListener(this));
		handler = new Handler();

		cardNumberEdt.setOnTouchListener(new ScrollTouchListener(this));
		peopleIdEdt.setOnFocusChangeListener(new FocusScrollListener(this));

		// Any missing extra leaves the field null; JSONObject.put with a null value removes the
		// key, so missing values are simply absent from the request.
		Intent intent = this.getIntent();
		if (intent != null) {
			tokenId = intent.getStringExtra("token_id");
			bankType = intent.getStringExtra("bank_type");
			bargainorId = intent.getStringExtra("bargainor_id");
			userId = intent.getStringExtra("user_id");
			timestamp = intent.getStringExtra("timestamp");
			sign = intent.getStringExtra("sign");
		}

		// Full parameter set for the bind-info request; it is used only when isNewCard is false.
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("token_id", tokenId);
			// An empty bank type counts as missing: the user must pick a bank from the list first,
			// so the price/product block is hidden.
			if (bankType == null || bankType.length() == 0) {
				hasBankType = false;
				priceProductLayout.setVisibility(View.GONE);
			} else {
				hasBankType = true;
				jsonData.put("bank_type", bankType);
			}
			jsonData.put("bargainor_id", bargainorId);
			jsonData.put("user_id", userId);
			jsonData.put("timestamp", timestamp);
			jsonData.put("sign", sign);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		if (isNewCard) {
			JSONObject payParams = new JSONObject();
			try {
				payParams.put("token_id", tokenId);
				// The pay-info request carries only token_id; its result arrives through
				// BankListCallback.
				requestPayInfo(0, payParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			requestBindInfo(0, jsonData);
		}

		if (testMode) { // for debug
			cardNumberEdt.setText("1234567890123456");
			cardExpireEdt.setText("0613");
			cardCvvEdt.setText("485");
			trueNameEdt.setText("张三");
			mobilePhoneEdt.setText("13800000000");
			peopleIdEdt.setText("110101199001011234");
		}
	}

	/**
	 * Safe to call when no dialog was ever created or it is already hidden.
	 */
	final void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 判断卡信息输入是否合法
	 */
	private boolean validateInput() {
		// Checks fields in a fixed order and keeps only the first failure, but the agreement
		// checkbox is tested last and overrides any earlier message, so one toast shows one
		// reason.
		String errorMsg = "";
		boolean isValid = true;
		// Example: a 12-digit card id fails here; 13 or more passes, and later substring calls
		// rely on that minimum.
		if (cardNumberEdt.getBankCardId().length() < 13) {
			errorMsg = "请检查银行卡号是否输入正确！";
			isValid = false;
		} else if (cardExpireEdt.isShown() && cardExpireEdt.getText().toString().trim().length() < 4) {
			errorMsg = "请检查有效期是否输入正确！";
			isValid = false;
		} else if (cardCvvEdt.isShown() && cardCvvEdt.getText().toString().trim().length() < 3) {
			errorMsg = "请检查CVV是否输入正确！";
			isValid = false;
		} else if (trueNameEdt.getText().toString().trim().length() < 2) {
			errorMsg = "请检查真实姓名是否输入正确！";
			isValid = false;
		} else if (mobilePhoneEdt.getText().toString().trim().length() < 11) {
			errorMsg = "请检查手机号是否输入正确！";
			isValid = false;
		} else {
			// The message is set before the check but shown only if Utils.isValidIdCard returns
			// false.
			String peopleId = peopleIdEdt.getText().toString().trim();
			errorMsg = "请检查身份证号是否输入正确！";
			isValid = Utils.isValidIdCard(peopleId);
		}
		if (!agreeProtocolCheckBox.isChecked()) {
			errorMsg = "请勾选同意银行卡快付协议！";
			isValid = false;
		}
		if (!isValid) {
			Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
		}
		return isValid;
	}

	/**
	 * Builds the request sign in two stages: first a device signature hashed twice with MD5, then
	 * an MD5 over the sign_seq list, its field values and that signature. Missing orderInfo keys
	 * add empty strings through optString.
	 */
	private String buildDeviceSign() {
		String uin = orderInfo.optString("uin");
		String udid = orderInfo.optString("udid");
		String time_stamp = orderInfo.optString("timestamp");
		String model = android.os.Build.MODEL;
		Logger.log(TAG, "MODEL=", android.os.Build.MODEL);
		// device_sign 生成
		String _device_sign = new StringBuilder(uin).append(udid).append(model).append(time_stamp).toString();
		Logger.log(TAG, "uin+udid+model+time_stamp = ", _device_sign);
		_device_sign = HashUtil.md5(_device_sign);
		Logger.log(TAG, "md5(uin+udid+model+time_stamp) = ", _device_sign);
		_device_sign = new StringBuilder(_device_sign).append(time_stamp).append(deviceSignKey).toString();
		_device_sign = HashUtil.md5(_device_sign);

		// sign 生成
		String sign_seq = orderInfo.optString("sign_seq");
		// sign_seq is a '|'-separated list of field names giving the order of values. Example:
		// "bargainor_id|channel_id|amount" splits into 3 names and appends bargainorId, then
		// "102", then orderInfo's amount.
		String[] sign_seqs = sign_seq.split("\\|");
		int sign_seq_len = sign_seqs.length;
		Logger.log(TAG, "sign_seq 的签名字段个数 = ", sign_seq_len);
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < sign_seq_len; i++) {
			if ("bargainor_id".equals(sign_seqs[i])) {
				builder.append(bargainorId);
			} else if ("channel_id".equals(sign_seqs[i])) {
				// channel_id is always the literal "102" here, never taken from orderInfo.
				builder.append("102");
			} else if ("bank_type".equals(sign_seqs[i])) {
				builder.append(bankType);
			} else {
				builder.append(orderInfo.optString(sign_seqs[i]));
			}
		}
		String sign_seq_values = builder.toString();
		Logger.log(TAG, "sign_seq字段的值 = ", sign_seq_values);
		// The final input is the raw sign_seq string itself, then the joined values, then the
		// device signature from the first stage.
		String _sign = new StringBuilder(sign_seq).append(sign_seq_values).append(_device_sign).toString();
		_sign = HashUtil.md5(_sign);
		Logger.log(TAG, "md5（sign_seq + sign_seq字段的值+sign_key）= ", _sign);

		return _sign;
	}

	/**
	 * Enables the next button only when every visible field is non-empty; length rules are checked
	 * later by validateInput. It uses setClickable and a background color rather than setEnabled,
	 * so the first color marks ready and the second not ready.
	 */
	void updateBindButton() {
		boolean enable = true;
		if (cardNumberEdt.getText().toString().trim().length() == 0) {
			enable = false;
		} else if (cardExpireEdt.isShown() && cardExpireEdt.getText().toString().trim().length() == 0) {
			enable = false;
		} else if (cardCvvEdt.isShown() && cardCvvEdt.getText().toString().trim().length() == 0) {
			enable = false;
		} else if (trueNameEdt.getText().toString().trim().length() == 0) {
			enable = false;
		} else if (mobilePhoneEdt.getText().toString().trim().length() == 0) {
			enable = false;
		} else if (peopleIdEdt.getText().toString().trim().length() == 0) {
			enable = false;
		}

		if (enable) {
			fillBankNextBtn.setClickable(true);
			fillBankNextBtn.setBackgroundColor(0xffef7c2f);
		}
		else {
			fillBankNextBtn.setClickable(false);
			fillBankNextBtn.setBackgroundColor(0xffc4cacb);
		}
	}

	/**
	 * Unlike the bind and verify requests, this shows no progress dialog.
	 */
	void requestPayInfo(int requestId, JSONObject params) {
		ApiRequest payController = new BankQueryController();
		BankListCallback callback = new BankListCallback(this);
		payController.setCallback(callback);
		payController.request(this, requestId, params);
	}

	/**
	 * Keeps a per-user cache file, named by the MD5 of uin, holding AES-encrypted, hex-encoded
	 * JSON with the seed time under timestamp1 and the sign key under timestamp2. safeType "0"
	 * clears it; "1" to "3" either store a new key or load the cached one; any other value changes
	 * nothing.
	 */
	void updateDeviceKeyCache(String uin, String safeType, String sec_key, String seed_time, String signKey) {
		Logger.log(TAG, "uin = ", uin, " , safe_type = ", safeType, " , seed_time = ",
				seed_time);
		// A null or empty uin or safeType returns before the cache is touched, leaving
		// deviceSignKey as it was.
		if (uin == null || safeType == null) {
			Logger.log(TAG, "updateDeviceKeyCache, 入参有null值，返回！");
			return;
		}
		if (uin.length() == 0 || safeType.length() == 0) {
			Logger.log(TAG, "updateDeviceKeyCache, 入参有空串，返回！");
			return;
		}
		JSONObject jsonObj = null;

		String dir = getCacheDir().getAbsolutePath() + "/";
		String name = HashUtil.md5(uin);
		String cache = Utils.readCache(dir, name);
		Logger.log(TAG, "read cache = ", cache);
		// Without a sec_key the cache cannot be decrypted, so an existing file is treated as
		// empty.
		if (cache != null && cache.length() != 0) {
			if (sec_key != null && sec_key.length() > 0) {
				try {
					byte[] data = Utils.fromHex(cache);
					byte[] key = Utils.fromHex(sec_key);
					byte[] cache_data = AesUtil.decrypt(data, key);
					cache = new String(cache_data);
					if (cache != null) {
						jsonObj = new JSONObject(cache);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any decode or decrypt failure also falls back to an empty object, so a
					// corrupt cache acts like no cache.
					jsonObj = new JSONObject();
				}
			} else {
				jsonObj = new JSONObject();
			}
		} else {
			jsonObj = new JSONObject();
		}
		// Clears both in-memory values and removes the file, so later requests send
		// device_safe_type "0".
		if ("0".equals(safeType)) {
			deviceSignKey = null;
			deviceSeedTime = null;
			Utils.deleteCache(dir + name);
		} else if ("1".equals(safeType) || "2".equals(safeType) || "3".equals(safeType)) {
			// A new signKey is only written to disk, encrypted with sec_key; deviceSignKey and
			// deviceSeedTime in memory keep whatever values they had.
			if (signKey != null && signKey.length() != 0) {
				if (sec_key != null && sec_key.length() > 0) {
					try {
						byte[] key = Utils.fromHex(sec_key);
						jsonObj.put("timestamp1", seed_time);
						jsonObj.put("timestamp2", signKey);
						String cache_src = jsonObj.toString();
						byte[] cache_data = AesUtil.encrypt(cache_src.getBytes(), key);
						String encrpted_cache = Utils.toHex(cache_data);
						Logger.log(TAG, "encrypted cache_src = ", encrpted_cache);
						Utils.writeCache(dir, name, encrpted_cache);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// With no new key, the cached one is used only if its stored seed time equals the
				// server's seed_time; a mismatch deletes the file.
				deviceSeedTime = jsonObj.optString("timestamp1");
				if (seed_time != null && seed_time.equals(deviceSeedTime)) {
					deviceSignKey = jsonObj.optString("timestamp2");
				} else {
					deviceSignKey = null;
					Utils.deleteCache(dir + name);
				}
			}
		}
	}

	private TextWatcher	cardInfoWatcher;
	private TextWatcher	updateCardWatcher;
	private TextWatcher	verifyCodeWatcher;

	/**
	 * Starts as an empty object so optString calls made before server data arrives return ""
	 * instead of throwing.
	 */
	JSONObject			orderInfo = new JSONObject();
	JSONObject			verifyInfo;
	String				tokenId;
	String				bankType;
	String				bargainorId;
	String				userId;
	String				timestamp;
	String				sign;

	/**
	 * Switches from the bank list to the new-card form for the chosen bank. Card fields are
	 * cleared only when the bank code differs from the current bankType, so picking the same bank
	 * again keeps what was typed.
	 */
	void showBankCardInfo(JSONObject bankInfo) {
		if (bankInfo == null) {
			return;
		}
		String bankCode = bankInfo.optString("code");
		if (!bankCode.equals(bankType)) {
			cardNumberEdt.setText("");
			cardCvvEdt.setText("");
			cardExpireEdt.setText("");
		}
		bankType = bankCode;
		bankListLayout.setVisibility(View.GONE);
		newCardLayout.setVisibility(View.VISIBLE);
		bankName = bankInfo.optString("name");
		bankInfoTxt.setText(bankName + "卡信息");
		// These visibilities drive the isShown checks in validateInput, updateBindButton and the
		// bind payload, so hiding a field also drops it from validation and from the request.
		if ("1".equals(bankInfo.optString("needcvv"))) {
			cardCvvEdt.setVisibility(View.VISIBLE);
		} else {
			cardCvvEdt.setVisibility(View.GONE);
		}
		if ("1".equals(bankInfo.optString("needthru"))) {
			cardExpireEdt.setVisibility(View.VISIBLE);
		} else {
			cardExpireEdt.setVisibility(View.GONE);
		}
	}

	void updateVerifyButton() {
		boolean enable = true;
		if (verifyCodeEdt.getText().toString().trim().length() == 0) {
			enable = false;
		} else if (!isNewCard) {
			String cardVerify = verifyInfo.optString("card_verify");
			if ("1".equals(cardVerify) && verifyCardIdEdt.getText().toString().trim().length() == 0) {
				enable = false;
			}
		}

		if (enable) {
			fillVerifyCodeBtn.setClickable(true);
			fillVerifyCodeBtn.setBackgroundColor(0xffef7c2f);
		}
		else {
			fillVerifyCodeBtn.setClickable(false);
			fillVerifyCodeBtn.setBackgroundColor(0xffc4cacb);
		}
	}

	/**
	 * Its result arrives through BindCallback; it shows no progress dialog.
	 */
	void requestBindInfo(int requestId, JSONObject params) {
		BargainorPayController payController = new BargainorPayController();
		BindCallback callback = new BindCallback(this);
		payController.setCallback(callback);
		payController.request(this, requestId, params);
	}

	/**
	 * CVV is required only when orderInfo's needcvv is "1", the same flag showExpiredCardMode uses
	 * to show the CVV field.
	 */
	void updateExpireButton() {
		boolean enable = true;
		if (updateCardExpireEdt.getText().toString().trim().length() == 0) {
			enable = false;
		} else if ("1".equals(orderInfo.optString("needcvv"))
				&& updateCardCvvEdt.getText().toString().trim().length() == 0) {
			enable = false;
		}

		if (enable) {
			expireSubmitBtn.setClickable(true);
			expireSubmitBtn.setBackgroundColor(0xffef7c2f);
		} else {
			expireSubmitBtn.setClickable(false);
			expireSubmitBtn.setBackgroundColor(0xffc4cacb);
		}
	}

	/**
	 * Sends the request before showing the dialog; BindCardCallback receives the result.
	 */
	void requestBindCard(int requestId, JSONObject params) {
		PayController payController = new PayController();
		BindCardCallback callback = new BindCardCallback(this);
		payController.setCallback(callback);
		payController.request(this, requestId, params);
		showProgress("正在读取信息，请稍候...");
	}

	/**
	 * Only the OK callback abandons the payment; cancel closes the dialog and leaves the screen as
	 * it was.
	 */
	public void showCancelDialog() {
		ConfirmDialog cancelDialog = new ConfirmDialog(this,
				ResourceUtil.getStyle(context, "com_gardatec_android_dialog"));
		cancelDialog.setTitle("提示");
		cancelDialog.setMessage("确定放弃本次支付？");
		cancelDialog.setOkCallback(new AbandonPayCallback(this));
		cancelDialog.setCancelCallback(new EmptyCancelCallback(this));
		cancelDialog.show();
	}

	/**
	 * Sends the verification code; PayResultCallback receives the outcome.
	 */
	void requestConfirmPay(int requestId, JSONObject params) {
		VerifyController payController = new VerifyController();
		PayResultCallback callback = new PayResultCallback(this);
		payController.setCallback(callback);
		payController.request(this, requestId, params);
		showProgress("正在读取信息，请稍候...");
	}

	/**
	 * Checks screens from last to first, since more than one layout may report isShown. Success
	 * finishes; verification returns to whichever screen started it; expiry update returns to the
	 * bound card; the new-card form returns to the bank list only when no bank type was given;
	 * anything else asks to abandon the payment.
	 */
	void handleBack() {
		if (successLayout.isShown()) {
			this.finish();
			// Reports code "0" with "success" after finishing, the same as the success return
			// button.
			Tenpay.payCallback.onPayCallback("0", "success");
		}
		else if (fillVerifyCodeLayout.isShown()) {
			fillVerifyCodeLayout.setVisibility(View.GONE);
			if (isExpiredCard) {
				cardExpireLayout.setVisibility(View.VISIBLE);
			} else {
				String freepay_status = orderInfo.optString("freepay_status");
				String bind_serial = orderInfo.optString("bind_serial");
				// A bound card is assumed when freepay_status is "1" and bind_serial is non-empty;
				// the same test picks which button the resend handler clicks.
				if ("1".equals(freepay_status) && bind_serial.length() != 0) {
					bindedPayLayout.setVisibility(View.VISIBLE);
				}
				else {
					fillBankInfoLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		else if (cardExpireLayout.isShown()) {
			cardExpireLayout.setVisibility(View.GONE);
			bindedPayLayout.setVisibility(View.VISIBLE);
		} else if ((fillBankInfoLayout.isShown()) && newCardLayout.isShown()
				&& !hasBankType) {
			// Reached only when the user picked the bank from the list, so going back offers the
			// list again.
			bankListLayout.setVisibility(View.VISIBLE);
			newCardLayout.setVisibility(View.GONE);
		} else {
			showCancelDialog();
		}
	}

	/**
	 * Hides both the new-card and bound-card screens and asks for a new expiry, plus CVV when
	 * needcvv is "1"; the message combines bank name and card tail from orderInfo.
	 */
	void showExpiredCardMode() {
		isExpiredCard = true;
		cardExpireLayout.setVisibility(View.VISIBLE);
		fillBankInfoLayout.setVisibility(View.GONE);
		bindedPayLayout.setVisibility(View.GONE);

		if ("1".equals(orderInfo.optString("needcvv"))) {
			updateCardCvvEdt.setVisibility(View.VISIBLE);
		} else {
			updateCardCvvEdt.setVisibility(View.GONE);
		}
		SpannableStringBuilder spannables = new SpannableStringBuilder();
		spannables.append("您的");
		spannables.append(orderInfo.optString("bank_name"));
		spannables.append("***");
		spannables.append(orderInfo.optString("card_tail"));
		spannables.append("有效期已过，如果新卡已生效，请更新卡信息后再使用");
		expireInfoTxt.setText(spannables);
	}

	@Override
	public void onClick(View v) {
		// Each branch compares against an id looked up by name on every click; branches are
		// exclusive, and unknown ids do nothing.
		if (v.getId() == ResourceUtil.getId(context, "tenpay_back_btn")) {
			handleBack();
		} else if (v.getId() == ResourceUtil.getId(context, "tenpay_fill_bank_next_btn")) {
			if (!validateInput()) {
				return;
			}
			if (isNewCard) {
				SpannableStringBuilder spannables = new SpannableStringBuilder();
				String notice = "已向您的银行预留手机";
				spannables.append(notice);
				// The colored span starts right after the fixed prefix and covers exactly the
				// masked number.
				int startPos = notice.length();
				String mobile = mobilePhoneEdt.getText().toString();
				int len = mobile.length();
				// Keeps the first 3 and last 2 characters. Example: "13800000000" (11 chars)
				// becomes "138" + "******" + "00"; validateInput's minimum of 11 keeps both
				// substrings in range.
				mobile = mobile.substring(0, 3) + "******" + mobile.substring(len - 2, len);
				spannables.append(mobile);
				spannables.append("发送验证码，回复后开通银行卡快付并支付当前商品。");
				spannables.setSpan(new ForegroundColorSpan(0xffee5400), startPos, startPos + mobile.length(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				verifyInfoTxt.setText(spannables);

				fillVerifyCodeLayout.setVisibility(View.VISIBLE);
				fillBankInfoLayout.setVisibility(View.GONE);
				bindedPayLayout.setVisibility(View.GONE);
				cardExpireLayout.setVisibility(View.GONE);
				verifyCodeEdt.setText("");
				verifyCodeEdt.requestFocus();
			} else {
				// Bound or unbound card path: sends the typed card details to bind the card before
				// the verification step.
				isResend = false;
				JSONObject jsonData = new JSONObject();
				try {
					jsonData.put("trans_seq", orderInfo.opt("trans_seq"));
					jsonData.put("skey", orderInfo.optString("skey"));
					jsonData.put("token_id", tokenId);
					jsonData.put("bank_type", bankType);
					jsonData.put("bank_card_id", cardNumberEdt.getBankCardId());
					jsonData.put("true_name", trueNameEdt.getText().toString().trim());
					jsonData.put("identify_card", peopleIdEdt.getText().toString().trim());

					// Fields are sent only when visible, and cvv and validThru record that choice
					// for the later verification payload.
					if (cardExpireEdt.isShown()) {
						validThru = cardExpireEdt.getText().toString().trim();
						jsonData.put("valid_thru", validThru);
					}
					else {
						validThru = null;
					}

					if (cardCvvEdt.isShown()) {
						cvv = cardCvvEdt.getText().toString().trim();
						jsonData.put("cvv2", cvv);
					}
					else {
						cvv = null;
					}

					jsonData.put("mobile", mobilePhoneEdt.getText().toString().trim());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The last 4 digits are safe to take because validateInput required at least 13;
				// the success page text is prepared now, before the request returns.
				String cardId = cardNumberEdt.getBankCardId();
				int end = cardId.length();
				String tail = cardId.substring(end - 4, end);
				String payType = new StringBuilder("支付方式： ").append(bankName).append(" (")
						.append(tail).append(")").toString();
				successPayDesc.setText(payType);

				requestBindCard(0, jsonData);
			}
		} else if (v.getId() == ResourceUtil.getId(context, "tenpay_confirm_pay_btn")) {
			// Pays with the already-bound card through bind_serial instead of card details, and
			// passes requestId 1 where the new-card bind passes 0.
			isResend = false;
			JSONObject jsonData = new JSONObject();
			try {
				jsonData.put("trans_seq", orderInfo.opt("trans_seq"));
				jsonData.put("skey", orderInfo.optString("skey"));
				jsonData.put("token_id", tokenId);
				jsonData.put("bank_type", bankType);
				jsonData.put("bind_serial", orderInfo.opt("bind_serial"));

				// The device signature is added only with a non-empty cached key; otherwise
				// device_safe_type "0" tells the server no signature is present.
				if (deviceSignKey != null && deviceSignKey.length() > 0) {
					jsonData.put("device_sign", buildDeviceSign());
					jsonData.put("timestamp", orderInfo.opt("timestamp"));
					jsonData.put("device_seed_time", deviceSeedTime);

					jsonData.put("device_safe_type", "1");
				} else {
					jsonData.put("device_safe_type", "0");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String bankName = orderInfo.optString("bank_name");
			String tail = orderInfo.optString("card_tail");
			String payType = new StringBuilder("支付方式： ").append(bankName).append(" (")
					.append(tail).append(")").toString();
			successPayDesc.setText(payType);

			requestBindCard(1, jsonData);
		} else if (v.getId() == ResourceUtil.getId(context, "tenpay_expire_submit_btn")) {
			isResend = false;
			JSONObject jsonData = new JSONObject();
			try {
				jsonData.put("trans_seq", orderInfo.opt("trans_seq"));
				jsonData.put("skey", orderInfo.optString("skey"));
				jsonData.put("token_id", tokenId);
				jsonData.put("bank_type", bankType);
				jsonData.put("bind_serial", orderInfo.opt("bind_serial"));

				if (deviceSignKey != null && deviceSignKey.length() > 0) {
					jsonData.put("device_sign", buildDeviceSign());
					jsonData.put("timestamp", orderInfo.opt("timestamp"));
					jsonData.put("device_seed_time", deviceSeedTime);

					jsonData.put("device_safe_type", "1");
				} else {
					jsonData.put("device_safe_type", "0");
				}

				// Same as confirm pay, plus reset_flag "1" and the new expiry (and CVV when
				// needcvv is "1") from the update form.
				jsonData.put("reset_flag", "1");
				jsonData.put("valid_thru", updateCardExpireEdt.getText().toString().trim());
				if ("1".equals(orderInfo.optString("needcvv"))) {
					jsonData.put("cvv2", updateCardCvvEdt.getText().toString().trim());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestBindCard(1, jsonData);
		} else if (v.getId() == ResourceUtil.getId(context, "tenpay_fill_verify_code_btn")) {
			// With a new card, no request is sent: the keyboard is hidden and the success page is
			// shown with the title bar removed.
			if (isNewCard) {
				InputMethodManager manager = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
				manager.hideSoftInputFromWindow(verifyCodeEdt.getWindowToken(), 0);

				fillVerifyCodeLayout.setVisibility(View.GONE);
				titleBarLayout.setVisibility(View.GONE);
				successLayout.setVisibility(View.VISIBLE);
			} else {
				String cardVerify = verifyInfo.optString("card_verify");
				// When the server asks for card verification, the card id must be at least 15
				// characters before anything is sent.
				if ("1".equals(cardVerify) && verifyCardIdEdt.getBankCardId().length() < 15) {
					String errorMsg = "请检查银行卡号是否输入正确！";
					Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
					return;
				}
	
				JSONObject jsonData = new JSONObject();
				try {
					jsonData.put("trans_seq", orderInfo.opt("trans_seq"));
					jsonData.put("skey", orderInfo.optString("skey"));
					jsonData.put("business_type", verifyInfo.optString("business_type"));
					jsonData.put("card_info_token", verifyInfo.optString("card_info_token"));
	
					// Card details from the form are added only when is_cftreguser is not "1".
					String isCftregUser = orderInfo.optString("is_cftreguser");
					if (!"1".equals(isCftregUser)) {
						jsonData.put("bank_card_id", cardNumberEdt.getBankCardId());
						jsonData.put("true_name", trueNameEdt.getText().toString().trim());
						jsonData.put("identify_card", peopleIdEdt.getText().toString().trim());
						if (validThru != null) {
							jsonData.put("valid_thru", validThru);
						}
						if (cvv != null) {
							jsonData.put("cvv2", cvv);
						}
					}
	
					// Later puts replace earlier ones: the verify-screen card number replaces the
					// form's, and the update-form expiry and CVV replace the remembered ones for
					// expired cards.
					if ("1".equals(cardVerify)) {
						jsonData.put("bank_card_id", verifyCardIdEdt.getBankCardId());
					}
	
					if (isExpiredCard) {
						jsonData.put("valid_thru", updateCardExpireEdt.getText().toString().trim());
						if ("1".equals(orderInfo.optString("needcvv"))) {
							jsonData.put("cvv2", updateCardCvvEdt.getText().toString().trim());
						}
					}
					jsonData.put("token_id", tokenId);
					jsonData.put("bank_type", bankType);
					jsonData.put("token", verifyInfo.optString("token"));
					jsonData.put("verify_code", verifyCodeEdt.getText().toString().trim());
					jsonData.put("transaction_id", verifyInfo.optString("transaction_id"));
					jsonData.put("mobile", verifyInfo.optString("mobile"));
					jsonData.put("auth_params", verifyInfo.optString("auth_params"));
					jsonData.put("exten_params", verifyInfo.optString("exten_params"));
					jsonData.put("auth_res_text", verifyInfo.optString("auth_res_text"));
	
					// Checks only for null here, while the bind requests also require a non-empty
					// key.
					if (deviceSignKey != null) {
						jsonData.put("device_safe_type", "1");
						jsonData.put("device_seed_time", deviceSeedTime);
					} else {
						jsonData.put("device_safe_type", "0");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				requestConfirmPay(0, jsonData);
			}
		} else if (v.getId() == ResourceUtil.getId(context, "tenpay_send_again_verify_btn")) {
			// Resending repeats the request that led here by clicking its button, expiry update
			// first, then bound card, then new card; those handlers reset isResend, so it is set
			// true only afterwards.
			if (isExpiredCard) {
				expireSubmitBtn.performClick();
			} else {
				String freepay_status = orderInfo.optString("freepay_status");
				String bind_serial = orderInfo.optString("bind_serial");
				if ("1".equals(freepay_status) && bind_serial.length() != 0) {
					confirmPayBtn.performClick();
				} else {
					fillBankNextBtn.performClick();
				}
			}
			isResend = true;
			sendAgainVerifyBtn.setClickable(false);
			sendAgainVerifyBtn.setTextColor(0xffa0a0a0);
		} else if (v.getId() == ResourceUtil
				.getId(context, "tenpay_success_return_btn")) {
			this.finish();
			Tenpay.payCallback.onPayCallback("0", "success");
		} else if (v.getId() == ResourceUtil
				.getId(context, "tenpay_freepay_protocol_btn")) {
			// Opens the agreement text in a separate activity; this screen stays on the back
			// stack.
			Intent intent = new Intent();
			intent.setClass(context, ProtocolActivity.class);
			startActivity(intent);
		} else if (v.getId() == ResourceUtil
				.getId(context, "tenpay_tab_debit_layout")) {
			// Tabs only change the flow view's page; tab selection is updated through the listener
			// set in initViews.
			bankListFlowView.showPage(0);
		} else if (v.getId() == ResourceUtil
				.getId(context, "tenpay_tab_credit_layout")) {
			bankListFlowView.showPage(1);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.log(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * requestWindowFeature must come before setContentView, and context must be set before any
	 * ResourceUtil lookup, including the layout lookup just below.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.log(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;

		setContentView(ResourceUtil.getLayout(context, "com_gardatec_android_oneclickpay_open_pay"));
		// Kept as the root content view for use outside this method; nothing here reads it.
		contentView = findViewById(android.R.id.content);
		initViews();
	}


	/**
	 * Returns true without adding items, so no options menu entries appear.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Takes over the back key so it walks the layouts through handleBack rather than closing the
	 * activity; other keys keep the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			result = true;
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
