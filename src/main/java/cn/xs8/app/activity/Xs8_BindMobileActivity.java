/*
 * Screen that binds a mobile number to the logged-in account. onCreate reads the uid, asks the
 * server for the current number, and getUserMobileListener fills the input with it. The commit
 * button validates the typed number in checkMobile, which also caches it in strMobile, then sends
 * uid and number to the bind task; a successful bind closes the screen.
 */
package cn.xs8.app.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import app.comment.R;

import cn.xs8.app.content.BeanParent;
import cn.xs8.app.content.UserMobile;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.network.HttpInterfaceListener;
import cn.xs8.app.network.HttpInterfaceTask;
import cn.xs8.app.reader.ui.ToastUtil;
import cn.xs8.app.reader.util.ActivityAnimation;
import cn.xs8.app.utils.GeneralUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Xs8_BindMobileActivity extends Xs8_BaseActivity implements View.OnClickListener {

	/*** 手机号 */
	private EditText mobile;

	/*** 用户ID */
	private String uid, strMobile;

	HttpInterfaceListener getUserMobileListener = new HttpInterfaceListener() {

		@Override
		public void onResult(BeanParent content) {

			// The cast assumes the get-mobile task delivers a UserMobile; errors other than -1 and
			// -2000 leave the input as it is.
			UserMobile userMobile = (UserMobile) content;
			if (userMobile.isErr()) {
				int errCode = userMobile.getErr_code();

				if (errCode == -1 || errCode == -2000)// 无网络连接或者连接超时
				{
					ToastUtil.showToast(getBaseContext(), "连接超时", Toast.LENGTH_SHORT);
				}

			} else {
				// The server value replaces anything the user typed before the response arrived.
				mobile.setText(userMobile.getMobile());
			}
		}
	};

	HttpInterfaceListener getUserBindMobileListener = new HttpInterfaceListener() {

		@Override
		public void onResult(BeanParent content) {

			if (content.isErr()) {
				int errCode = content.getErr_code();

				if (errCode == -1 || errCode == -2000)// 无网络连接或者连接超时
				{
					ToastUtil.showToast(getBaseContext(), "连接超时", Toast.LENGTH_SHORT);
				}

			} else {
				ToastUtil.showToast(getBaseContext(), "绑定成功！", Toast.LENGTH_SHORT);
				finish();
			}
		}
	};

	private boolean checkMobile() {
		boolean ismobile = false;

		// The trimmed text is cached because onClick sends strMobile, not the raw input.
		strMobile = mobile.getText().toString().trim();

		// Without a uid no format check runs and false is returned.
		if (uid == null) {
			ToastUtil.showToast(getBaseContext(), "uid为空，请登录重试...", Toast.LENGTH_SHORT);
		} else {
			// Eleven digits: a 1, then 3, 4, 5 or 8, then nine more; "15000000000" passes, while
			// "12000000000" and the ten-digit "1500000000" fail.
			Pattern p = Pattern.compile("^1[3458][0-9]{9}$");
			Matcher m = p.matcher(strMobile);
			if (m.matches()) {
				ismobile = m.matches();
			} else {
				ToastUtil.showToast(getBaseContext(), "手机号不正确，请检查重试...",
						0);
			}
		}
		return ismobile;
	}

	private void init() {
		mobile = (EditText) findViewById(R.id.user_mobile);
		findViewById(R.id.user_binder_commit).setOnClickListener(this);

	}

	@Override
	protected int getLayout() {
		return R.layout.xs8_user_bindmoble;
	}

	@Override
	public void onClick(View v) {
		// The base handler deals with the shared navigation ids first; the commit id matches none
		// of its branches.
		super.onClick(v);
		if (v.getId() == R.id.user_binder_commit) {

			if (checkMobile() == true) {
				HttpInterfaceTask task = new HttpInterfaceTask(this, getUserBindMobileListener);
				task.setMessage("数据上传中...");
				task.execute(new String[] { HttpInterface.TASK_USER_BIND_MOBILE, uid, strMobile });
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// 显示用户信息
		uid = GeneralUtil.getUid(this);
		init();
		HttpInterfaceTask task = new HttpInterfaceTask(this, getUserMobileListener);
		// The fetch starts after init, so mobile is already set when the listener writes to it.
		task.execute(new String[] { HttpInterface.TASK_USER_GET_MOBILE, uid });

		showTopNavBack(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean actionResult = true;
		// Back always closes this screen with a slide-in-left transition, replacing the base
		// class's handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
			ActivityAnimation.animation_SlideInLeft(this);
		} else {
			actionResult = super.onKeyDown(keyCode, event);
		}
		return actionResult;
	}

	@Override
	protected void onResume() {
		// 设置标题
		setNavTitle("绑定手机");
		super.onResume();
	}

}
