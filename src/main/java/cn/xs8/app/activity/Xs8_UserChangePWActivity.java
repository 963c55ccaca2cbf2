/*
 * Runs the change-password screen. init binds the three fields and pre-fills the old password when
 * one is stored for the user. Tapping commit runs checkInput, which fills the three password
 * fields, and only then sends uid, old and new passwords through HttpInterfaceTask.
 * getUserChangePasslistener handles the reply. On success it removes the stored password and sends
 * the user to log in again.
 */
package cn.xs8.app.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import app.comment.R;

import cn.xs8.app.content.BeanParent;
import cn.xs8.app.content.User;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.ActivityM;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.network.HttpInterfaceListener;
import cn.xs8.app.network.HttpInterfaceTask;
import cn.xs8.app.reader.ui.ToastUtil;
import cn.xs8.app.reader.util.ActivityAnimation;
import cn.xs8.app.utils.GeneralUtil;

public class Xs8_UserChangePWActivity extends Xs8_BaseActivity implements OnClickListener {
	private User userInfo;
	private String uid;
	Animation shake;
	private String passWord_old;
	private String passWord_new;
	private String passWord_agin;
	private EditText oldpw, newpw, newpw_agin;
	/**
	 * Error code -1 or -2000 shows a timeout toast, and -1004 says the old password is wrong.
	 * Other codes show nothing, but every error clears the old-password field.
	 */
	HttpInterfaceListener getUserChangePasslistener = new HttpInterfaceListener() {

		@Override
		public void onResult(BeanParent result) {
			if (result.isErr()) {
				switch (result.getErr_code()) {
				case -1:
				case -2000:
					ToastUtil.showToast(Xs8_UserChangePWActivity.this.getBaseContext(), "连接超时", Toast.LENGTH_SHORT);
					break;
				case -1004:
					ToastUtil.showToast(Xs8_UserChangePWActivity.this.getBaseContext(), "原密码错误，请重新输入！", Toast.LENGTH_SHORT);
					break;
				}
				oldpw.setText("");
			} else {
				ToastUtil.showToast(Xs8_UserChangePWActivity.this.getBaseContext(), "修改密码成功，请重新登录！", Toast.LENGTH_SHORT);
				// The user record is read again here, and the locally saved raw password is
				// deleted only if one exists.
				userInfo = DataCenterHelper.getUserInfo(Xs8_UserChangePWActivity.this, uid);
				if (userInfo.getRaw_pass() != null) {
					DataCenterHelper.delPassWord(Xs8_UserChangePWActivity.this, uid);
				}
				ActivityM.toLoginActivity(Xs8_UserChangePWActivity.this, null);
				ActivityAnimation.defaultAnimation(Xs8_UserChangePWActivity.this);
				Xs8_UserChangePWActivity.this.finish();
			}
		}
	};

	/**
	 * Checks the fields in order: old, new, then repeat. The first failure shakes that field's
	 * container, shows a toast, moves focus and returns false. Values are trimmed, so "  " counts
	 * as empty. For example, old "a", new "b" and repeat "c" clears both new fields and focuses
	 * the first. The trimmed values stay in the fields onClick sends.
	 */
	private boolean checkInput() {
		passWord_old = oldpw.getText().toString().trim();
		passWord_new = newpw.getText().toString().trim();
		passWord_agin = newpw_agin.getText().toString().trim();
		if (!passWord_old.equals("") && passWord_old != "") {
			if (!passWord_new.equals("") && passWord_new != "") {
				if (!passWord_agin.equals("") && passWord_agin != "") {
					if (passWord_new.equals(passWord_agin) || passWord_new == passWord_agin) {
						return true;
					} else {
						ToastUtil.showToast(Xs8_UserChangePWActivity.this.getBaseContext(), "两次密码不一致，请重新输入！", Toast.LENGTH_SHORT);
						newpw.setText("");
						newpw_agin.setText("");
						newpw.requestFocus();
					}
				} else {
					View mainView = findViewById(R.id.user_change_passcontent_agin);
					if (mainView != null) {
						mainView.startAnimation(getShake());
					}
					ToastUtil.showToast(Xs8_UserChangePWActivity.this.getBaseContext(), "请再输入一次密码！", Toast.LENGTH_SHORT);
					newpw_agin.requestFocus();
				}
			} else {
				View mainView = findViewById(R.id.user_change_passcontent_new);
				if (mainView != null) {
					mainView.startAnimation(getShake());
				}
				ToastUtil.showToast(Xs8_UserChangePWActivity.this.getBaseContext(), "新密码不能为空！", Toast.LENGTH_SHORT);
				newpw.requestFocus();
			}
		} else {
			View mainView = findViewById(R.id.user_change_passcontent_old);
			if (mainView != null) {
				mainView.startAnimation(getShake());
			}
			ToastUtil.showToast(Xs8_UserChangePWActivity.this.getBaseContext(), "原密码不能为空！", Toast.LENGTH_SHORT);
			oldpw.requestFocus();
		}
		return false;

	}

	@Override
    protected int getLayout() {
	    return R.layout.xs8_user_changpassword;
    }

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.user_binder_commit) {
			if (checkInput()) {
				// Without a uid the change is not sent, and no message is shown.
				if (uid != null) {

					new HttpInterfaceTask(this, getUserChangePasslistener).setMessage("数据上传中...").execute(HttpInterface.TASK_USER_CHANGE_PASS, uid, passWord_old,
							passWord_new);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		uid = GeneralUtil.getUid(this);
		init();
		showTopNavBack(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with a slide-in-left animation and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ActivityAnimation.animation_SlideInLeft(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reuses shake after a reset when it is set. Otherwise it loads R.anim.shake each call without
	 * storing it.
	 */
	private Animation getShake() {
		if (shake != null) {
			shake.reset();
			return shake;
		}
		return AnimationUtils.loadAnimation(getBaseContext(), R.anim.shake);
	}

	private void init() {
		oldpw = (EditText) findViewById(R.id.user_password_old);
		newpw = (EditText) findViewById(R.id.user_password);
		newpw_agin = (EditText) findViewById(R.id.user_password_re);
		findViewById(R.id.user_binder_commit).setOnClickListener(this);
		if (uid != null) {
			userInfo = DataCenterHelper.getUserInfo(this, uid);
			if (userInfo != null && userInfo.getRaw_pass() != null) {
				// The field is switched to password input before the stored raw password is filled
				// in, so the pre-filled text is masked.
				oldpw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				oldpw.setText(userInfo.getRaw_pass());
			}
		}
	}

	@Override
	protected void onResume() {
		// The title is set before super.onResume runs.
		setNavTitle("修改密码");
		super.onResume();
	}
}
