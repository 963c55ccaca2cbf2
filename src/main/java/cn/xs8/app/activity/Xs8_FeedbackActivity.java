/*
 * Collects suggestion text and contact details and posts them to the server. onCreate binds the
 * two fields and the commit button, onClick calls submit, and submit starts an HttpInterfaceTask
 * for TASK_USER_FEEDBACK_STRING whose result comes back to getUserFeedBackListener. On success the
 * server message is shown and the screen closes with an animation. On an error a toast is shown
 * and the user stays on the form.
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
import cn.xs8.app.content.Feedback;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.network.HttpInterfaceListener;
import cn.xs8.app.network.HttpInterfaceTask;
import cn.xs8.app.network.Network;
import cn.xs8.app.reader.ui.ToastUtil;
import cn.xs8.app.reader.util.ActivityAnimation;
import cn.xs8.app.utils.GeneralUtil;

public class Xs8_FeedbackActivity extends Xs8_BaseActivity {
	EditText mFeedBack ;
	EditText mContact ;
	private void submit() {
		String uid = GeneralUtil.getUid(this);
		String phone = mContact.getText().toString();
		String content = mFeedBack.getText().toString();
		// A user who is not logged in sends an empty string as uid; apart from that both branches
		// send the same arguments, and neither checks that content is non-empty.
		if (uid == null) {
			if(Network.IsHaveInternet(this.getApplicationContext())){
				new HttpInterfaceTask(this,
					getUserFeedBackListener,true).setMessage("正提交建议...").execute(
							HttpInterface.TASK_USER_FEEDBACK_STRING, "", content, phone);
			}else{
				showText("请联网再试！");
			}
			
		} else {
			if(Network.IsHaveInternet(this.getApplicationContext())){
				new HttpInterfaceTask(this,
						getUserFeedBackListener,true).setMessage("正提交建议...").execute(
								HttpInterface.TASK_USER_FEEDBACK_STRING, uid,
								content, phone);
			}else{
				showText("请联网再试！");
			}
			
		}
	}
	@Override
	protected int getLayout() {
		return R.layout.xs8_feedback;
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_commit) {
			submit();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content view is set; the fields below
		// are looked up only after super.onCreate returns.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mFeedBack = (EditText) findViewById(R.id.feedback_content);
		mContact = (EditText) findViewById(R.id.feedback_call_content);
		findViewById(R.id.btn_commit).setOnClickListener(this);
		super.showTopNavBack(true);
		setNavTitle("建议反馈");
	}
	
	 /**
     * 提交建议反馈结果接口
     */
       HttpInterfaceListener getUserFeedBackListener = new HttpInterfaceListener() {

            @Override
            public void onResult(BeanParent b) {
        	Feedback feedback = (Feedback) b;
        	// On success the screen closes and plays the default animation; the back key instead
        	// uses the slide-in-left animation.
        	if(!feedback.isErr()){
        	    showText(feedback.getMsg());
        	    Xs8_FeedbackActivity.this.finish();
        	    ActivityAnimation.defaultAnimation(Xs8_FeedbackActivity.this);
        	}else{
        		int errCode = feedback.getErr_code();
				// Codes -1 and -2000 give the fixed "连接超时" text; any other error code shows the
				// server's own message.
				if (errCode != -1 && errCode != -2000) {
					ToastUtil.showToast(getBaseContext(),feedback.getMsg(),Toast.LENGTH_SHORT);
				} else {
					ToastUtil.showToast(getBaseContext(),"连接超时",Toast.LENGTH_SHORT);
				}
        	}

            }
       };
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		// Back is consumed here (handled is true), so closing uses the slide-in-left animation
		// rather than the superclass handling.
		case KeyEvent.KEYCODE_BACK:
			finish();
			ActivityAnimation.animation_SlideInLeft(Xs8_FeedbackActivity.this);
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}
}
