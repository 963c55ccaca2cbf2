/*
 * Shows the about page under a title bar with a back button and closes with a slide-in animation.
 * It does this both for the back key and for everything the base class handles.
 */
package cn.xs8.app.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import app.comment.R;

import cn.xs8.app.reader.util.ActivityAnimation;

public class Xs8_AboutActivity extends Xs8_BaseActivity {

	@Override
	protected int getLayout() {
		return R.layout.xs8_about;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showTopNavBack(true);
		setNavTitle(getString(R.string.title_about));
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true, so the base class never handles it as well.
		// Every other key goes on to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ActivityAnimation.animation_SlideInLeft(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
