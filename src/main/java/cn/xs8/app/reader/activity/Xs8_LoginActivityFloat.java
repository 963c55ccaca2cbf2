/*
 * Floating login screen. After a successful login it returns RESULT_OK with the Intent that
 * started it, then either opens the book shop at the "url" extra or just closes. onCreate reads
 * that extra and the reading info from the Intent. The normal and quick login callbacks share the
 * same url check.
 */
package cn.xs8.app.reader.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import app.comment.R;

import cn.xs8.app.activity.Xs8_LoginActivity;
import cn.xs8.app.content.User;
import cn.xs8.app.global.ActivityM;
import cn.xs8.app.reader.comment.Agent;
import cn.xs8.app.reader.content.IntentReadbookInfo;
import cn.xs8.app.reader.ui.ToastUtil;

import com.umeng.analytics.MobclickAgent;

public class Xs8_LoginActivityFloat extends Xs8_LoginActivity {

	IntentReadbookInfo mIntentReadbookInfo;
	/**
	 * Replaced in onCreate; it becomes null when the Intent has no "url" extra, and the checks
	 * treat that like empty.
	 */
	private String url = "";
	@Override
	protected int getLayout() {
		return R.layout.xs8_user_login_float;
	}

	@Override
	protected void login_ok_to_do(User user) {
		ToastUtil.showToast(getBaseContext(), "您好，"+user.getUsername(), Toast.LENGTH_LONG);
		// The reader waits for RESULT_OK; the "tid" it asked with goes back so that chapter loads.
		setResult(RESULT_OK, getIntent());
		// Only a non-empty url opens the book shop first; the activity finishes either way.
		if(url!=null&&url!=""&&!url.equals("")){
			ActivityM.toBookShop(Xs8_LoginActivityFloat.this,url);
			finish();
		}else{

			finish();
		}
		MobclickAgent.onEvent(getBaseContext(), Agent.LOGIN_OK);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		System.out.println("LoginActivity.onCreate()");
		if(this.getIntent()!=null){
			mIntentReadbookInfo = IntentReadbookInfo.getInfo(this.getIntent());
			url = this.getIntent().getStringExtra("url");

		}

    }

	/**
	 * If the server sent a generated raw password, a dialog that back can't dismiss shows it, and
	 * navigation waits for its button. Otherwise a greeting is shown and navigation happens at
	 * once.
	 */
	protected void quick_login_ok_to_do(User user) {

		MobclickAgent.onEvent(getBaseContext(), Agent.LOGIN_OK);
		if(user.getRaw_pass()!=null){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您好!"+user.getUsername()+"\n请牢记您的密码，您的密码为:"+user.getRaw_pass()+"\n您可以在其他设备上使用您的用户名和密码登录")
			       .setCancelable(false)
			       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
							if(url!=null&&url!=""&&!url.equals("")){
								ActivityM.toBookShop(Xs8_LoginActivityFloat.this,url);
								finish();
							}else{

								finish();
							}
			           }
			       });
			     
			builder.setTitle("温馨提示");
			AlertDialog alert = builder.create();
			alert.show();
		}else{
			this.showText("您好!"+user.getUsername()+"，欢迎回来");
			if(url!=null&&url!=""&&!url.equals("")){
				ActivityM.toBookShop(Xs8_LoginActivityFloat.this,url);
				finish();
			}else{

				finish();
			}
			MobclickAgent.onEvent(getBaseContext(), Agent.LOGIN_OK);
		}
	}
	
	


}
