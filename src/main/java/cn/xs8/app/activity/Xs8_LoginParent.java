/*
 * Drives the member login screen: onCreate reads the optional "user" extra into userfor and wires
 * the clickable views, and onClick routes them to login, SMS sign-up, web sign-up or password
 * recovery. Login first validates the two trimmed fields with checkInput, then checks for a
 * network and starts an HttpInterfaceTask whose result arrives in mLoginListener. That listener
 * either reports the error by code, shaking and clearing the matching field, or hands the User to
 * login_ok_to_do, which closes the screen when the stored uid matches. Subclasses can override the
 * protected steps such as checkInput, login or login_ok_to_do.
 */
package cn.xs8.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import app.comment.R;

import cn.xs8.app.content.BeanParent;
import cn.xs8.app.content.User;
import cn.xs8.app.global.ActivityM;
import cn.xs8.app.global.AppConfig;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.network.HttpInterfaceListener;
import cn.xs8.app.network.HttpInterfaceTask;
import cn.xs8.app.network.Network;
import cn.xs8.app.reader.ui.ToastUtil;
import cn.xs8.app.reader.util.ActivityAnimation;
import cn.xs8.app.utils.GeneralUtil;

import com.umeng.analytics.MobclickAgent;

/**
 * 登录
 */
public class Xs8_LoginParent extends Xs8_BaseActivity {

    /**
     * Copy of the "user" intent extra, read in onCreate; login_ok_to_do opens the user info screen
     * before finishing only when it is non-null.
     */
    protected String userfor;

    protected EditText mUserName;

    protected EditText mPassWord;

    protected View mLogin;

    /**
     * Optional in the layout: init assigns it and sets its click listener only when the view
     * exists, so it stays null otherwise.
     */
    protected View mRegisterBySms;

    /**
     * Same optional rule as mRegisterBySms.
     */
    protected View mRegister_wangzhan;

    protected TextView mForgetpass;

    protected String sign = null;

    /** 登录监听 */
    protected HttpInterfaceListener mLoginListener = new HttpInterfaceListener() {
        @Override
        public void onResult(
                BeanParent result) {
            // The cast assumes the login task hands this listener a User; any other BeanParent
            // would throw ClassCastException.
            User user = (User) result;
            if (user.isErr()) {
                switch (user.getErr_code()) {
                    // Code -1005 is shown as an unknown user: the user name container shakes, if
                    // present, and the name field is cleared so it can be retyped.
                    case -1005 :
                        View view1 = findViewById(R.id.user_login_usernamecontent);
                        if (view1 != null) {
                            view1.startAnimation(getShake());
                        }
                        mUserName.setText("");
                        ToastUtil.showToast(Xs8_LoginParent.this,
                                "用户不存在", 1);

                        break;
                    // Code -1004 gets the same treatment on the password container and field, with
                    // a wrong-password message.
                    case -1004 :
                        View view = findViewById(R.id.user_login_passcontent);
                        if (view != null) {
                            view.startAnimation(getShake());
                        }
                        mPassWord.setText("");
                        ToastUtil.showToast(getBaseContext(),
                                "密码错误", 1);
                        break;
                    // Codes -1 and -2000 share one connection-timeout message, and no field is
                    // cleared.
                    case -1 :
                    case -2000 :
                        ToastUtil.showToast(getBaseContext(),
                                "连接超时", 1);// 网络不正常
                        break;
                    // Any other code shows the server's own err_msg through showText.
                    default :
                        showText(user.getErr_msg());
                        break;
                }
            }
            else {
                login_ok_to_do(user);
            }
        }
    };

    Animation shake;

    /**
     * A cached shake is reset so it replays from the start. While shake is null, a new shake animation
     * is loaded on every call.
     */
    private Animation getShake() {
        Animation anim = null;
        if (shake != null) {
            shake.reset();
            anim = shake;
        }
        else {
            anim = AnimationUtils.loadAnimation(this, R.anim.shake);
        }
        return anim;
    }

    /**
     * Must run after the content view is set, since it looks views up; login and forgetpass get
     * their listeners without a null check, so every layout used here needs both.
     */
    private void init() {
        mUserName = (EditText) findViewById(R.id.username);
        mPassWord = (EditText) findViewById(R.id.password);
        mLogin = findViewById(R.id.login);
        if (findViewById(R.id.register_by_sms) != null) {
            mRegisterBySms = findViewById(R.id.register_by_sms);
            mRegisterBySms.setOnClickListener(this);
        }
        if (findViewById(R.id.register_wangzhan) != null) {
            mRegister_wangzhan = findViewById(R.id.register_wangzhan);
            mRegister_wangzhan.setOnClickListener(this);
        }
        mForgetpass = (TextView) findViewById(R.id.forgetpass);
        mLogin.setOnClickListener(this);
        mForgetpass.setOnClickListener(this);
    }

    /**
     * Returns true only when both trimmed fields are non-empty. Only the first empty field is
     * reported: with both empty, just the user name shakes and is cleared. A failing check shows
     * its literal toast and then a second toast from the string resource kept in des.
     */
    protected boolean checkInput() {
        boolean isReadyOk = true;
        // -1 means no error; any other value is the string resource id chosen by the failing
        // check.
        int des = -1;
        String username = mUserName.getText().toString().trim();
        String password = mPassWord.getText().toString().trim();

        if (username == null || username.equals("")) {
            des = R.string.error_null_name;
            View view = findViewById(
                    R.id.user_login_usernamecontent);
            if (view != null) {
                view.startAnimation(getShake());
            }
            mUserName.setText("");
            ToastUtil.showToast(Xs8_LoginParent.this, "用户名不能为空",
                    1);
        }

        else if (password == null || password.equals("")) {
            des = R.string.error_null_password;
            View view = findViewById(R.id.user_login_passcontent);
            if (view != null) {
                view.startAnimation(getShake());
            }
            mPassWord.setText("");
            ToastUtil.showToast(Xs8_LoginParent.this, "密码不能为空",
                    1);
        }

        if (des != -1) {
            ToastUtil.showToast(this, getResources().getString(des),
                    1);
            isReadyOk = false;
        }
        return isReadyOk;
    }

    /**
     * Offers two recovery routes in a dialog: the positive button opens the SMS composer with a
     * prefilled body, the negative one opens a recovery web page through ACTION_VIEW.
     */
    protected void forgetPass() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                this);
        builder.setTitle(getString(R.string.text_tips));
        builder.setMessage(getString(R.string.login_forgetpass_msg));
        builder.setPositiveButton("发送短信",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("smsto:12114");
                        // ACTION_SENDTO with an smsto: URI opens a message composer rather than
                        // sending; the user still has to send the text.
                        Intent mIntent = new Intent(Intent.ACTION_SENDTO, uri);
                        mIntent.putExtra("sms_body",
                                getString(R.string.login_frogerpass_sms));
                        startActivity(mIntent);
                    }
                });
        builder.setNegativeButton("网站找回",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse("http://reg.bookapp.example/member/getpass");
                        intent.setData(content_url);
                        startActivity(intent);

                    }
                });
        builder.show();

    }

    @Override
    protected int getLayout() {
        return R.layout.xs8_user_login;
    }

    /**
     * Validation runs before the network check, so an empty field is reported even when offline.
     * The values are trimmed again here, so the request gets exactly what checkInput tested.
     */
    protected void login() {

        if (checkInput()) {

            // 检测手机是否提供网络
            if (Network.IsHaveInternet(getApplicationContext())) {

                // Runs in the background with a progress message; the outcome is delivered to
                // mLoginListener.
                new HttpInterfaceTask(this, mLoginListener).setMessage("登录中...")
                        .execute(HttpInterface.TASK_USER_LOGING_STRING,
                                mUserName.getText().toString().trim(),
                                mPassWord.getText().toString().trim());
            }
            else {
                ToastUtil.showToast(getBaseContext(),
                        getString(R.string.toast_please_opennet),
                        1);
            }
        }
    }

    /**
     * Greets the user, then compares the uid stored by GeneralUtil with the uid from the server,
     * e.g. uid 42 as the string "42". Only on a match does the screen close: directly when userfor
     * is null, otherwise after opening the user info screen. When the stored uid is null or
     * differs, the screen stays open. The analytics event is logged either way.
     */
    protected void login_ok_to_do(User user) {
        ToastUtil.showToast(Xs8_LoginParent.this,
                "您好," + user.getUsername(), 1);
        String old_uid = GeneralUtil.getUid(Xs8_LoginParent.this);

        String new_uid = String.valueOf(user.getUid());

        if (old_uid != null && new_uid.equals(old_uid)) {
            if (userfor == null) {
                finish();
            }
            else {
                ActivityM.toUserInfoActivity(Xs8_LoginParent.this);
                finish();// 跳转到User
            }
        }
        MobclickAgent.onEvent(getBaseContext(), "login_ok");

    }

    /**
     * super.onClick runs first so the base class sees every click; the ids below then choose the
     * action.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.login) {
            login();
        }
        else if (id == R.id.register_by_sms) {
            reg();
        }
        else if (id == R.id.register_wangzhan) {
            reg_nomal();
        }
        else if (id == R.id.forgetpass) {
            forgetPass();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before init, so userfor is set before any click can reach login_ok_to_do.
        userfor = getIntent().getStringExtra("user");
        init();

        this.setNavTitle("会员登录");
    }

    /**
     * SMS sign-up needs a phone radio and a SIM: PHONE_TYPE_NONE or SIM_STATE_ABSENT gets a short
     * toast and no dialog. Otherwise a confirm dialog opens the SMS composer with the body from
     * AppConfig.getStringReg().
     */
    protected void reg() {
        final TelephonyManager tm = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        int phoneType = tm.getPhoneType();
        if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
            ToastUtil.showToast(Xs8_LoginParent.this, "您所用的设备不能短信注册！",
                    0);
        }
        else {
            int simState = tm.getSimState();
            if (simState == TelephonyManager.SIM_STATE_ABSENT) {
                ToastUtil.showToast(Xs8_LoginParent.this, "请插入SIM卡",
                        0);
            }
            else {

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                        this);
                builder.setTitle(getString(R.string.text_tips));
                builder.setMessage("确认注册？");
                builder.setPositiveButton(getString(R.string.register),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Uri uri = Uri.parse("smsto:12114");
                                Intent mIntent = new Intent(
                                        Intent.ACTION_SENDTO, uri);
                                mIntent.putExtra("sms_body",
                                        AppConfig.getStringReg());
                                startActivity(mIntent);
                                ActivityAnimation.defaultAnimation(Xs8_LoginParent.this);
                            }
                        });
                // The cancel listener does nothing; the dialog button dismisses the dialog by
                // itself.
                builder.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                builder.show();

            }
        }

    }

    /**
     * Opens the separate register screen through ActivityM and applies the default transition.
     */
    protected void reg_nomal() {
        ActivityM.toRegister(this);
        ActivityAnimation.defaultAnimation(this);
    }
}
