/*
 * Lets a logged-in user order novel coins by typing an amount and choosing one of two payment
 * buttons. Both buttons go through order, which checks login and amount and then runs an
 * HttpInterfaceTask. The task's parsed reply reaches alipayListener or tenpayListener. The first
 * listener only shows the order number and amount. The second places two static callbacks on
 * Tenpay and then hands the order to the payment SDK's PayActivity. Errors from either reply are
 * written into the result text through showErr.
 */
package cn.xs8.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.comment.R;

import cn.xs8.app.content.BeanParent;
import cn.xs8.app.content.PayBean;
import cn.xs8.app.content.QQBean;
import cn.xs8.app.content.User;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.network.HttpInterfaceListener;
import cn.xs8.app.network.HttpInterfaceTask;
import cn.xs8.app.reader.comment.Agent;
import cn.xs8.app.reader.util.ActivityAnimation;
import cn.xs8.app.utils.GeneralUtil;

import com.gardatec.android.oneclickpay.open.PayActivity;
import com.gardatec.android.oneclickpay.open.Tenpay;
import com.umeng.analytics.MobclickAgent;

/**
 * 小说币充值：输入金额后向服务器下单。
 */
public class Xs8_AlipayActivity extends Xs8_BaseActivity {

	/**
	 * The amount the user types; it is sent as trimmed text, never parsed as a number here.
	 */
	private EditText money;
	private TextView result;

	@Override
	protected int getLayout() {
		return R.layout.xs8_alipay;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showTopNavBack(true);
		setNavTitle("充值");
		money = (EditText) findViewById(R.id.alipay_money);
		result = (TextView) findViewById(R.id.alipay_result);
		// Both buttons use this activity as their listener, and onClick tells them apart by view
		// id.
		findViewById(R.id.alipay_use_alipay).setOnClickListener(this);
		findViewById(R.id.alipay_use_other_pay).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.alipay_use_alipay) {
			order(HttpInterface.TASK_SYS_ALIOPAY__STRING, alipayListener);
		} else if (v.getId() == R.id.alipay_use_other_pay) {
			order(HttpInterface.TASK_GET_TENPAY_ORDER_STRING, tenpayListener);
		} else {
			// Clicks from any other view go to the base class's handler.
			super.onClick(v);
		}
	}

	/** 登录且填了金额才下单 */
	private void order(String task, HttpInterfaceListener listener) {
		// A null uid means no user is logged in, and then no request is sent.
		String uid = GeneralUtil.getUid(getApplicationContext());
		String rmb = money.getText().toString().trim();
		if (uid == null) {
			showText("请先登录");
		} else if (rmb.length() == 0) {
			showText(getString(R.string.alipay_rmb_hit));
		} else {
			// When no local user record exists, an empty username is sent rather than stopping the
			// order.
			User user = DataCenterHelper.getUserInfo(getApplicationContext(), uid);
			// The task arguments go in this order: task name, uid, username, amount, then an empty
			// string.
			new HttpInterfaceTask(this, listener).setMessage("正在下单...")
					.execute(task, uid, user == null ? "" : user.getUsername(), rmb, "");
		}
	}

	HttpInterfaceListener alipayListener = new HttpInterfaceListener() {

		@Override
		public void onResult(BeanParent b) {
			// The Alipay task's reply must be a PayBean, or this cast throws.
			PayBean bean = (PayBean) b;
			if (bean.isErr()) {
				MobclickAgent.onEvent(Xs8_AlipayActivity.this, Agent.ALIPAY_FAILD);
				showErr(bean);
			} else {
				MobclickAgent.onEvent(Xs8_AlipayActivity.this, Agent.ALIPAY_SUCESS);
				// Example: order A100 for 30 yuan shows as "订单A100：30元".
				result.setText("订单" + bean.getOrder() + "：" + bean.getManey() + "元");
			}
		}
	};

	/**
	 * 银行卡充值：订单交给支付SDK的PayActivity。支付页自己的“成功”并不经服务器确认，
	 * 所以回来后向支付服务器查询这笔订单，显示它的答复；小说币余额仍以服务器为准。
	 */
	HttpInterfaceListener tenpayListener = new HttpInterfaceListener() {

		@Override
		public void onResult(BeanParent b) {
			// The Tenpay task's reply must be a QQBean.TenPay, or this cast throws.
			final QQBean.TenPay order = (QQBean.TenPay) b;
			if (order.isErr()) {
				showErr(order);
				return;
			}
			// Both static callbacks are set before PayActivity starts, and each new order replaces
			// them for every later caller. This one ignores retcode and retmsg and only starts
			// Tenpay.query with the order's bargainor_id, user_id, timestamp and sign.
			Tenpay.payCallback = new Tenpay.PayCallback() {
				public void onPayCallback(String retcode, String retmsg) {
					Tenpay.query(getApplicationContext(), order.getBargainor_id(), order.getUser_id(),
							order.getTimestamp(), order.getSign());
				}
			};
			// The text goes through runOnUiThread, so the TextView is only changed on the UI
			// thread whichever thread the SDK calls from.
			Tenpay.callback = new Tenpay.PayCallback() {
				public void onPayCallback(String retcode, final String retmsg) {
					runOnUiThread(new Runnable() {
						public void run() {
							result.setText(retmsg);
						}
					});
				}
			};
			// The six order fields are passed as strings exactly as the server returned them.
			Intent intent = new Intent(Xs8_AlipayActivity.this, PayActivity.class);
			intent.putExtra("token_id", order.getToken_id());
			intent.putExtra("bank_type", order.getBank_type());
			intent.putExtra("bargainor_id", order.getBargainor_id());
			intent.putExtra("user_id", order.getUser_id());
			intent.putExtra("timestamp", order.getTimestamp());
			intent.putExtra("sign", order.getSign());
			startActivity(intent);
		}
	};

	/**
	 * Codes -1 and -2000 both show the timeout text; any other code shows the server's error
	 * message.
	 */
	private void showErr(BeanParent bean) {
		int errCode = bean.getErr_code();
		result.setText(errCode == -1 || errCode == -2000 ? "连接超时" : bean.getErr_msg());
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same back handling as the other screens: finish first, then the slide-in animation, and
		// the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ActivityAnimation.animation_SlideInLeft(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
