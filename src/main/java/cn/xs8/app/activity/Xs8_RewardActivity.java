/*
 * Runs the screen for tipping a book with coins. onCreate reads the book id and name from the
 * launching intent, then init binds the views and buttonClick fills them. buttonClick also starts
 * an HttpInterfaceTask that asks for the user's coin balance, and getUserCoinlistener receives
 * that answer. The spinner listener keeps the chosen amount in cost. The reward button sends uid,
 * bid and cost, and userRewardlistener handles the reply. On success it shows the new balance and
 * closes the screen.
 */
package cn.xs8.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.comment.R;

import cn.xs8.app.content.BeanParent;
import cn.xs8.app.content.Reward;
import cn.xs8.app.content.User;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.ActivityM;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.network.HttpInterfaceListener;
import cn.xs8.app.network.HttpInterfaceTask;
import cn.xs8.app.network.Network;
import cn.xs8.app.reader.ui.ToastUtil;
import cn.xs8.app.reader.util.ActivityAnimation;
import cn.xs8.app.utils.GeneralUtil;

import com.umeng.analytics.MobclickAgent;

public class Xs8_RewardActivity extends Activity {
	private String cost;
	private String uid;
	private String bid = "";
	private String bookName = "";
	private View reward, recharge;
	private Spinner spinner;
	private Context ctx = this;
	private ArrayAdapter adapter;
	private TextView book_Name, userName, userCoin;

	/**
	 * Receives the reward reply. Codes -1 and -2000 show a connection-timeout toast, -1021 says
	 * there are not enough coins, and -1022 says the coin deduction failed. Any other code shows
	 * the server's own err_msg. On success the new balance is written to userCoin, but finish()
	 * follows at once, so the main feedback is the toast.
	 */
	HttpInterfaceListener userRewardlistener = new HttpInterfaceListener() {

		@Override
		public void onResult(BeanParent result) {
			Reward rd = (Reward) result;
			if (rd.isErr()) {
				switch (rd.getErr_code()) {
				case -1:
				case -2000:
					ToastUtil.showToast(Xs8_RewardActivity.this.getBaseContext(), "连接超时", Toast.LENGTH_SHORT);
					break;

				case -1021:
					ToastUtil.showToast(Xs8_RewardActivity.this.getBaseContext(), "小说币不足", Toast.LENGTH_SHORT);
					break;
				case -1022:
					ToastUtil.showToast(Xs8_RewardActivity.this.getBaseContext(), "扣除小说币失败", Toast.LENGTH_SHORT);
					break;
				default:
					ToastUtil.showToast(Xs8_RewardActivity.this.getBaseContext(), rd.getErr_msg(), Toast.LENGTH_SHORT);
					break;
				}
			} else {
				String coins = rd.getCoin();
				userCoin.setText(coins);
				Toast.makeText(ctx, "打赏成功！", Toast.LENGTH_SHORT).show();
				finish();
				ActivityAnimation.defaultAnimation(Xs8_RewardActivity.this);
				// Logs a "reward_sucess" analytics event, only after a successful reply.
				MobclickAgent.onEvent(Xs8_RewardActivity.this.getBaseContext(), "reward_sucess");
			}

		}
	};
	/**
	 * Receives the balance reply. On error only the timeout codes -1 and -2000 raise a toast;
	 * every error, including silent ones, empties the balance label.
	 */
	HttpInterfaceListener getUserCoinlistener = new HttpInterfaceListener() {

		@Override
		public void onResult(BeanParent result) {
			User rd = (User) result;
			if (rd.isErr()) {
				switch (rd.getErr_code()) {
				case -1:
				case -2000:
					ToastUtil.showToast(Xs8_RewardActivity.this.getBaseContext(), "连接超时", Toast.LENGTH_SHORT);
					break;
				default:
					break;
				}
				userCoin.setText("");
			} else {
				// The success path puts two spaces in front of the coin count. The reward path
				// writes the raw value with no spaces.
				String coins = "  " + rd.getCoin();
				userCoin.setText(coins);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xs8_user_reward);
		// The caller must put "bid" and "bookName" in the intent extras; both are copied into
		// fields used later by the reward request and the title label.
		Bundle bn = getIntent().getExtras();
		bid = bn.getString("bid");
		bookName = bn.getString("bookName");
		init();
	}

	private void init() {
		spinner = (Spinner) findViewById(R.id.spinner);
		book_Name = (TextView) findViewById(R.id.reward_book_name);
		userName = (TextView) findViewById(R.id.reward_user_name);
		userCoin = (TextView) findViewById(R.id.reward_use_coin);
		reward = findViewById(R.id.reward);
		recharge = findViewById(R.id.recharge);
		buttonClick();
	}

	@SuppressWarnings("unchecked")
	private void buttonClick() {
		book_Name.setText(bookName);
		uid = GeneralUtil.getUid(ctx);
		// The user name and balance are only filled when a uid exists. The spinner and both
		// buttons are wired either way.
		if (uid != null) {
			User userInfo = DataCenterHelper.getUserInfo(ctx, uid);
			userName.setText(userInfo.getUsername());
			if (Network.IsHaveInternet(Xs8_RewardActivity.this)) {
				new HttpInterfaceTask(Xs8_RewardActivity.this, getUserCoinlistener).setMessage("获取小说币中...").execute(
						HttpInterface.TASK_USER_COIN_STRING, uid);
			} else {
				Toast.makeText(ctx, getString(R.string.toast_please_opennet), Toast.LENGTH_SHORT).show();
			}
		}
		// The tip amounts come from the R.array.plantes string array. The selected item string is
		// passed to the server unchanged as cost.
		adapter = ArrayAdapter.createFromResource(ctx, R.array.plantes, R.layout.xs8_user_reward_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Android calls onItemSelected for the initial selection once the spinner is laid out, so
		// cost normally holds the first array entry before any tap.
		spinner.setOnItemSelectedListener(new SpinnerXMLSelectedListener());
		spinner.setVisibility(View.VISIBLE);
		reward.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Network.IsHaveInternet(Xs8_RewardActivity.this.ctx)) {
					// The request arguments are the task name, then uid, bid and cost, in that
					// order.
					new HttpInterfaceTask(Xs8_RewardActivity.this, userRewardlistener).setMessage("正在提交，请稍后").execute(HttpInterface.TASK_USER_REWARD_STRING, uid, bid,
							cost);
				} else {
					Toast.makeText(Xs8_RewardActivity.this.ctx, Xs8_RewardActivity.this.getString(R.string.toast_please_opennet), Toast.LENGTH_SHORT).show();
				}
			}
		});
		recharge.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityM.toPayActivity(Xs8_RewardActivity.this);
				ActivityAnimation.animation_SlideInRight(Xs8_RewardActivity.this);
			}
		});
	}

	/**
	 * Updates cost on every selection. onNothingSelected leaves the last value in place.
	 */
	class SpinnerXMLSelectedListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			cost = (String) adapter.getItem(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// MobclickAgent.onPause and onResume are called in pairs so the analytics library can
		// track sessions for this screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
