/*
 * Lets a logged-in user post a comment on one book. onCreate reads the book id and name from the
 * launching intent's extras, init binds the views, and goComment wires the confirm button. A click
 * checks login, connectivity and non-empty text before handing uid, bid and the text to an
 * HttpInterfaceTask. The task's result arrives in userCommentlistener, which either toasts the
 * server message and closes the screen or shows an error toast.
 */
package cn.xs8.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.comment.R;

import cn.xs8.app.content.BeanParent;
import cn.xs8.app.content.Comment;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.network.HttpInterfaceListener;
import cn.xs8.app.network.HttpInterfaceTask;
import cn.xs8.app.network.Network;
import cn.xs8.app.reader.ui.ToastUtil;
import cn.xs8.app.utils.GeneralUtil;

import com.umeng.analytics.MobclickAgent;

public class Xs8_CommentActivity extends Activity {

	private String uid;
	private String commentText;

	private TextView book_name;
	private EditText comment;
	private View ok;
	private String bid = "";
	private String bookName = "";

	/**
	 * Sets the title from bookName and attaches the click handler; it must run after init has
	 * looked up the views, or book_name and ok are still null.
	 */
	private void goComment() {
		book_name.setText(bookName);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// uid and the text are read at click time rather than at setup, so a login done
				// after the screen opened is picked up on the next click.
				uid = GeneralUtil.getUid(Xs8_CommentActivity.this);
				commentText = comment.getText().toString();
				if (uid == null) {
					Toast.makeText(Xs8_CommentActivity.this,
								"请先登录，再发表评论！",Toast.LENGTH_SHORT).show();
				} else if (Network.IsHaveInternet(Xs8_CommentActivity.this)) {
					// Only an exactly empty string is rejected; text made only of spaces is still
					// sent.
					if(!commentText.equals("")){
						new HttpInterfaceTask(Xs8_CommentActivity.this,
								userCommentlistener)
								.setMessage("上传评论中...")
								.execute(HttpInterface.TASK_USER_COMMENT_STRING, uid, bid, commentText);
					}else{
						Toast.makeText(Xs8_CommentActivity.this,
								"请写评论，再发表！",
								Toast.LENGTH_SHORT).show();
					}
					
				} else {
					Toast.makeText(Xs8_CommentActivity.this,
							getString(R.string.toast_please_opennet),
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xs8_user_comment);
		
		Bundle bundle = getIntent().getExtras();
		// Both extras are expected from the caller; bid is later sent to the server as it stands.
		bid = bundle.getString("bid");
		bookName = bundle.getString("bookName");
		init();

	}
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void init() {
		book_name = (TextView) findViewById(R.id.comment_book_name);
		comment = (EditText) findViewById(R.id.comment);
		ok = findViewById(R.id.commen_ok);
		goComment();
	}

	HttpInterfaceListener userCommentlistener = new HttpInterfaceListener() {

		@Override
		public void onResult(BeanParent b) {
			// The cast relies on the task for TASK_USER_COMMENT_STRING delivering a Comment.
			Comment commentResult = (Comment) b;
			if (!commentResult.isErr()) {

				Toast.makeText(getApplicationContext()
						, commentResult.getMsg(), Toast.LENGTH_SHORT)
						.show();
				finish();
			} else {
				int errCode = commentResult.getErr_code();
				// Error codes -1 and -2000 both get the fixed "连接超时" text instead of the server
				// message; any other error code shows the server's own message.
				if (errCode != -1 && errCode != -2000) {
					ToastUtil.showToast(getBaseContext(),commentResult.getMsg(),Toast.LENGTH_SHORT);
				} else {
					ToastUtil.showToast(getBaseContext(),"连接超时",Toast.LENGTH_SHORT);
				}
			}
		}
	};
}
