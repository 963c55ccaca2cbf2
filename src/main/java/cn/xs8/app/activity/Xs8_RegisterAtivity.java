/*
 * Runs the member sign-up screen: onCreate sets up the views, then register attaches the click
 * handler to the register button. A click validates the three trimmed fields with checkInput and,
 * if they pass, sends the user name and password through an HttpInterfaceTask.
 * userRegisterListener reports a failure by code or, on success, asks the user to log in and
 * closes the screen.
 */
package cn.xs8.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import app.comment.R;

import cn.xs8.app.content.BeanParent;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.network.HttpInterfaceListener;
import cn.xs8.app.network.HttpInterfaceTask;
import cn.xs8.app.reader.ui.ToastUtil;

import com.umeng.analytics.MobclickAgent;

/**
 * 注册
 */
public class Xs8_RegisterAtivity extends Xs8_BaseActivity {

    private EditText userName;
    private EditText passWord;
    private EditText passWordAgin;
    private Button reg;

    protected HttpInterfaceListener userRegisterListener = new HttpInterfaceListener() {

        @Override
        public void onResult(BeanParent result) {
            // Codes -1 and -2000 give a connection-timeout toast, code 0 is passed over with no
            // message, and any other code shows the server's err_msg.
            if (result.isErr()) {
                switch (result.getErr_code()) {
                    case -1 :
                    case -2000 : {
                        ToastUtil.showToast(getBaseContext(), "连接超时",
                                1);// 网络不正常
                        break;
                    }
                    case 0 :
                        break;
                    default : {
                        ToastUtil.showToast(getBaseContext(),
                                result.getErr_msg(), 1);
                    }
                        break;
                }

            }
            else {
                ToastUtil.showToast(getBaseContext(), "注册成功，请登录",
                        1);
                // finish does not end this method, so the analytics event is still sent; it uses
                // the same event name as a successful login.
                finish();
                MobclickAgent.onEvent(getBaseContext(), "login_ok");
            }
        }
    };

    Animation shake;

    /**
     * Same reuse rule as at login: a cached shake is reset, otherwise a new shake animation is
     * loaded each time.
     */
    private Animation getShake() {
        Animation anim = null;
        if (shake != null) {
            shake.reset();
            anim = shake;
        }
        else {
            anim = AnimationUtils.loadAnimation(getBaseContext(),
                    R.anim.shake);
        }
        return anim;
    }

    /**
     * Must run before register, which sets a listener on reg.
     */
    private void init() {
        userName = (EditText) findViewById(R.id.username);
        passWord = (EditText) findViewById(R.id.password);
        passWordAgin = (EditText) findViewById(R.id.password_agin);
        reg = (Button) findViewById(R.id.register);
        showTopNavBack(true);
    }

    /**
     * Sends the same trimmed values that checkInput validated, as the login does.
     */
    private void register() {
        reg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Xs8_RegisterAtivity.this.checkInput()) {
                    new HttpInterfaceTask(
                            Xs8_RegisterAtivity.this, userRegisterListener)
                            .setMessage("注册中，请稍后...")
                            .execute(
                                    HttpInterface.TASK_USER_SIGNUP_STRING,
                                    Xs8_RegisterAtivity.this.userName.getText()
                                            .toString().trim(),
                                    Xs8_RegisterAtivity.this.passWord.getText()
                                            .toString().trim());
                }
            }
        });
    }

    /**
     * Checks in order: user name, password, repeated password, then that both passwords match.
     * Only the first failure is reported, with a shake where the container exists and focus on the
     * field. Example: "abc" and "abd" clear both password fields, focus the first and return
     * false; equal values keep true.
     */
    protected boolean checkInput() {
        boolean isReadyOk = true;
        String username = userName.getText().toString().trim();
        String password = passWord.getText().toString().trim();
        String passwordagin = passWordAgin.getText().toString().trim();

        if (username.equals("") || username == "") {
            View view = findViewById(R.id.user_register_usernamecontent);
            if (view != null) {
                view.startAnimation(getShake());
            }
            userName.requestFocus();
            ToastUtil.showToast(getBaseContext(), "用户名不能为空",
                    1);
            isReadyOk = false;
        }
        else if (password == "" || password.equals("")) {
            View view = findViewById(R.id.user_register_passcontent);
            if (view != null) {
                view.startAnimation(getShake());
            }
            passWord.requestFocus();
            ToastUtil.showToast(getBaseContext(), "密码不能为空",
                    1);
            isReadyOk = false;
        }
        else if (passwordagin == "" || passwordagin.equals("")) {
            View view = findViewById(R.id.user_register_passcontent_agin);
            if (view != null) {
                view.startAnimation(getShake());
            }
            passWordAgin.requestFocus();
            ToastUtil.showToast(getBaseContext(), "密码不能为空",
                    1);
            isReadyOk = false;
        }
        else if (password == passwordagin || password.equals(passwordagin)) {

        }
        else {
            passWord.setText("");
            passWordAgin.setText("");
            passWord.requestFocus();
            ToastUtil.showToast(getBaseContext(), "两次密码不一致，请重新输入",
                    1);
            isReadyOk = false;
        }
        return isReadyOk;
    }

    @Override
    protected int getLayout() {
        return R.layout.xs8_user_register;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        this.setNavTitle("会员注册");
        // Called after init, so reg has already been found.
        register();
    }

}
