/*
 * Shows a web page whose address comes from the "url" intent extra with the user's client_auth
 * appended. A Handler drives a spinner dialog: message 0 shows it before each load and message 1
 * hides it when WebChromeClient reports 100 percent. A load error swaps the WebView for an error
 * view with a joke. The refresh button reruns init, which rebuilds the dialog, handler and
 * settings and reloads the page.
 */
package cn.xs8.app.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.comment.R;

import cn.xs8.app.content.User;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.GlobalValues;
import cn.xs8.app.log.Xs8_Log;
import cn.xs8.app.reader.util.ActivityAnimation;
import cn.xs8.app.utils.GeneralUtil;

public class Xs8_WebViewActivity extends Xs8_BaseActivity {
	WebView wv;
	View webViewError;
	private String url = "";
	/**
	 * Appended to url as it is; empty when there is no stored user or token.
	 */
	private String client_auth = "";
	private Handler mHandler;
	ProgressDialog pd;

	@Override
	protected int getLayout() {
		return R.layout.xs8_othewebview;
	}

	private void init() {
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("网页载入中，请稍候...");
		pd.setCanceledOnTouchOutside(false);
		// Messages come from loadurl and WebView callbacks; 0 shows the spinner, 1 hides it, and
		// other codes are ignored.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (!pd.isShowing()) {
						pd.show();
					}
					break;
				case 1:
					if (pd.isShowing()) {
						pd.hide();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
		showTopNavBack(true);
		showTopNavRef(true);
		// client_auth is read fresh on each init, so a refresh picks up a changed login. For
		// example, a url ending in "auth=" with token "abc" loads one ending in "auth=abc".
		User user = DataCenterHelper.getUserInfo(this,
				GeneralUtil.getUid(this));
		if (user != null && user.getClient_auth() != null) {
			this.client_auth = user.getClient_auth();
		} else {
			this.client_auth = "";
		}
		initWeb();
		loadurl(wv, url + client_auth);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initWeb() {
		// Each init resets to the page view, undoing an earlier error swap.
		webViewError = findViewById(R.id._webview_error);
		webViewError.setVisibility(View.GONE);
		wv = (WebView) findViewById(R.id.wv);
		wv.setVisibility(View.VISIBLE);
		WebSettings settings = wv.getSettings();
		settings.setSupportMultipleWindows(false);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(true);
		settings.setAllowFileAccess(true);
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Hides the page and shows the error view; the joke text is set only if the layout
				// has that view and GlobalValues.joke exists.
				wv.setVisibility(View.GONE);
				webViewError.setVisibility(View.VISIBLE);
				showTopNavBack(true);
				showTopNavRef(true);
				TextView errorJoke = (TextView) findViewById(R.id.bookshop_error_joke);
				if (errorJoke != null) {
					if (GlobalValues.joke != null) {
						errorJoke.setText(GlobalValues.joke.getAJoke());
					}
				}

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					mHandler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				setNavTitle(title);
				super.onReceivedTitle(view, title);
			}

		});
		wv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes every long press, so the WebView shows no default
				// selection or context menu.
				return true;
			}
		});
	}

	public void loadurl(WebView view, String url) {
		// The spinner is requested before loading starts so that it covers the whole load.
		mHandler.sendEmptyMessage(0);
		view.loadUrl(url);
		Xs8_Log.log_v(this, "url:" + url);

	}

	public void loadurl(String url) {
		loadurl(wv, url);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.refresh) {
			// Refresh rebuilds the state through init and reloads url with the current
			// client_auth.
			init();
		}
		super.onClick(v);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// url must be read before init, which loads it.
		url = getIntent().getStringExtra("url");
		init();
	}

	@Override
	protected void onDestroy() {
		pd.dismiss(); // 载入完成时只是隐藏，窗口仍在，销毁时关掉
		super.onDestroy();
	}

	/**
	 * Back closes the page with a slide-in-left animation and consumes the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ActivityAnimation.animation_SlideInLeft(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
