/*
 * Hosts a web book shop in a WebView and lets page scripts drive native actions through two
 * JavaScript bridges, "book" and "user": adding to the shelf, downloading, opening the chapter
 * list, buying, reading, rewarding, commenting and logging in. onCreate builds the download
 * chooser, the spinner and a Handler on which message 0 shows the spinner and message 1 hides it.
 * It then calls init, which reads the stored login token and loads url plus that token. Reading
 * runs through a chain of HttpInterfaceTask callbacks: book info, then the chapter list if the
 * catalogue file is missing, then toReader. Bridges, dialogs and callbacks all share the bid, tids
 * and BookToReadId fields, so each bridge call replaces the book that later callbacks and buttons
 * act on.
 */
package cn.xs8.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import app.comment.R;

import cn.xs8.app.content.AddFavorite;
import cn.xs8.app.content.BeanParent;
import cn.xs8.app.content.Book;
import cn.xs8.app.content.User;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.ActivityM;
import cn.xs8.app.global.AppConfig;
import cn.xs8.app.global.CommentConfig;
import cn.xs8.app.global.GlobalValues;
import cn.xs8.app.log.Xs8_Log;
import cn.xs8.app.network.HttpDownloadM;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.network.HttpInterfaceListener;
import cn.xs8.app.network.HttpInterfaceTask;
import cn.xs8.app.network.Network;
import cn.xs8.app.reader.activity.BookReaderActivity;
import cn.xs8.app.reader.content.IntentReadbookInfo;
import cn.xs8.app.reader.ui.ToastUtil;
import cn.xs8.app.reader.util.ActivityAnimation;
import cn.xs8.app.reader.util.PathUtils;
import cn.xs8.app.utils.GeneralUtil;

import java.io.File;

public class Xs8_BookShopActivity extends Xs8_BaseActivity implements View.OnClickListener
{
	private Handler mHandler;
	/**
	 * Request codes that onActivityResult matches to resume a reward or comment flow after login.
	 */
	private final static int CODE_REWARD_TOLOGIN = -16777215;
	private final static int CODE_COMMENT_TOLOGIN = -16777214;

	/**
	 * Book id and name that are copied back into bid when a login result arrives for the reward or
	 * comment flow.
	 */
	private String mRewardBid = "";
	private String mRewardBookName = "";
	private String mCommentBid = "";
	private String mCommentBookName = "";

	/**
	 * Book id from the latest bridge call; the download buttons and every HTTP listener read this
	 * shared field rather than a per-call copy, so a newer page call replaces it.
	 */
	private String bid = "";
	private String tids = ""; // 保存在线阅读点击的章节ID

	private String url = ""; // 网页地址
	private String client_auth = ""; // 用户登录标识
	/**
	 * Book whose reading flow is already under way; read ignores repeat calls for this id until a
	 * failure callback or onRestart clears it, so a double tap does not launch the reader twice.
	 */
	private String BookToReadId = "";
	WebView wv;
	View bookShopError;
	/**
	 * Free/paid/cancel chooser shown by the page's download call; its buttons are handled in
	 * onClick.
	 */
	Dialog downLoad;
	ProgressDialog pd;
	CookieManager cookieManager;

	private Book book;

	@Override
	protected int getLayout()
	{
		return R.layout.xs8_bookshop;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Unlike onNewIntent, no client_auth suffix is added here, so init appends the token to
		// the url exactly as given.
		url = getIntent().getStringExtra("url");
		downLoad = new Dialog(this);
		downLoad.setContentView(R.layout.xs8_bookshelf_dialog_bydownload);
		downLoad.setTitle("下载？");
		downLoad.setCancelable(true);
		downLoad.setCanceledOnTouchOutside(false);
		downLoad.findViewById(R.id.mianfei).setOnClickListener(this);
		downLoad.findViewById(R.id.shoufei).setOnClickListener(this);
		downLoad.findViewById(R.id.cancel).setOnClickListener(this);
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("网页载入中，请稍候...");
		pd.setCanceledOnTouchOutside(false);

		// Spinner changes go through this Handler, created on the main thread, so WebView
		// callbacks can post to it; the isShowing checks make repeated 0 or 1 messages no-ops.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 0:
					if (!pd.isShowing())
						pd.show();
					break;
				case 1:
					if (pd.isShowing())
						pd.hide();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		// Cookies are accepted so the shop pages can keep their own session inside the WebView.
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.acceptCookie();
		init();

	}

	private void init()
	{
		User user = DataCenterHelper.getUserInfo(this, GeneralUtil.getUid(this));
		// A missing user or token leaves client_auth empty, so the url is loaded unchanged.
		if (user == null || user.getClient_auth() == null)
		{
			client_auth = "";
		} else
		{
			client_auth = user.getClient_auth();
		}
		// initWeb must run first because it binds wv, which loadurl uses.
		initWeb();
		loadurl(wv, url + client_auth);
	}

	/**
	 * 初始化webview
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void initWeb()
	{
		// Each initWeb call resets the screen to a visible WebView and a hidden error panel, which
		// undoes an earlier onReceivedError.
		bookShopError = findViewById(R.id._bookshop_error);
		bookShopError.findViewById(R.id.bookshop_error_tobookshelf).setOnClickListener(this);
		wv = (WebView) findViewById(R.id.wv);
		wv.setVisibility(View.VISIBLE);
		bookShopError.setVisibility(View.GONE);
		WebSettings settings = wv.getSettings();
		settings.setSupportMultipleWindows(false);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(true);
		settings.setAllowFileAccess(true);
		wv.setWebViewClient(new WebViewClient()
		{

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
			}

			// Any load error swaps the WebView for the error panel and shows a line from
			// GlobalValues.joke when one is available; the panel stays until initWeb runs again
			// through onNewIntent.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				// 书城错误
				wv.setVisibility(View.GONE);
				bookShopError.setVisibility(View.VISIBLE);
				TextView jokeView = (TextView) findViewById(R.id.bookshop_error_joke);
				if (jokeView != null && GlobalValues.joke != null)
				{
					jokeView.setText(GlobalValues.joke.getAJoke());
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				return super.shouldOverrideUrlLoading(view, url);
			}

		});

		// Page scripts call these methods as book.xxx(...) on a WebView background thread, so work
		// that touches views or dialogs is posted with runOnUiThread.
		wv.addJavascriptInterface(new Object() {

			@JavascriptInterface
			public void addfav(int bookId)
			{
				bid = String.valueOf(bookId);
				// uid is read before posting so the Runnable gets a final copy; null means no
				// login and sends the user to the login float with the current page url.
				final String uid = GeneralUtil.getUid(Xs8_BookShopActivity.this);
				// 页面接口运行在后台线程，提示与跳转交给界面线程
				runOnUiThread(new Runnable() { public void run() {
					if (uid != null)
					{
						if (Network.IsHaveInternet(Xs8_BookShopActivity.this))
						{
							// The result goes to addUserFaviritelistener, which reads bid again,
							// so it acts on whichever book the page called last.
							new HttpInterfaceTask(Xs8_BookShopActivity.this, addUserFaviritelistener).execute(HttpInterface.TASK_USER_FAVORITE_ADD_STRING, uid, bid);
						} else
						{
							Toast.makeText(Xs8_BookShopActivity.this, "请联网后重试！", Toast.LENGTH_SHORT).show();
						}
					} else
					{
						Toast.makeText(Xs8_BookShopActivity.this, "请登录后操作", Toast.LENGTH_SHORT).show();
						ActivityM.toLoginFloat(Xs8_BookShopActivity.this, wv.getUrl());
						ActivityAnimation.defaultAnimation(Xs8_BookShopActivity.this);
					}
				}});

				Xs8_Log.log_v(this, "add fav book bid:" + bookId);
			}

			@JavascriptInterface
			public void download(int bookId)
			{
				// bid is only stored here; the chooser buttons read it later in onClick.
				bid = String.valueOf(bookId);

				runOnUiThread(new Runnable() { public void run() { downLoad.show(); } });
			}

			@JavascriptInterface
			public void mulu(int bookId)
			{
				bid = String.valueOf(bookId);
				// An unknown book gets a local row first and its info is fetched in the
				// background; the chapter screen opens at once without waiting for that result.
				book = DataCenterHelper.getBook(Xs8_BookShopActivity.this, bid);
				if (book == null)
				{
					DataCenterHelper.addBook(Xs8_BookShopActivity.this, bid);
					new HttpInterfaceTask(Xs8_BookShopActivity.this, mGetBookInfoListener).execute(HttpInterface.TASK_BOOK_INFO_STRING, bid);
				}
				ActivityM.toBookChapter(Xs8_BookShopActivity.this, bid);
				ActivityAnimation.animation_ToChapter(Xs8_BookShopActivity.this);
			}

			@JavascriptInterface
			public void pointpurchase(int bookId)
			{
				bid = Integer.toString(bookId);
				ToastUtil.showToast(getApplicationContext(), "后台下载中，请稍等片刻！", Toast.LENGTH_SHORT);
				// Unlike download, this queues the book and starts the transfer straight away,
				// with no chooser and no login check.
				DataCenterHelper.addDownLoadBook(Xs8_BookShopActivity.this, bid, 1, 1);
				HttpDownloadM.downLoadBook(bid, 15794179);

			}

			@JavascriptInterface
			public void read(int bookId, int tid)
			{
				bid = String.valueOf(bookId);
				tids = String.valueOf(tid);

				// Only a new book id starts the flow. Missing info inserts a row and fetches it
				// (mGetBookInfoReadListener continues). A missing catalogue file fetches the
				// chapter list (mGetBookLibListener continues). Otherwise the reader opens now.
				// tids is stored even when the call is ignored. Example: read(12, 34) twice with
				// no failure in between opens the reader once.
				if (BookToReadId.equals("") || !BookToReadId.equals(bid))
				{
					BookToReadId = bid;
					book = DataCenterHelper.getBook(getApplicationContext(), bid);
					if (book == null || book.getTitle() == null)
					{
						// 插入信息
						DataCenterHelper.addBook(Xs8_BookShopActivity.this, bid);
						// 后台获取信息
						new HttpInterfaceTask(Xs8_BookShopActivity.this, mGetBookInfoReadListener).execute(HttpInterface.TASK_BOOK_INFO_STRING, bid);
					} else
					{
						if (!new File(PathUtils.getBookCataloguePath(bid)).exists())
						{
							new HttpInterfaceTask(Xs8_BookShopActivity.this, mGetBookLibListener, false).execute(HttpInterface.TASK_BOOK_CHAPTER_LIST_STRING, bid);
						} else
						{
							toReader(bid);
						}
					}

				}
			}

		}, "book");

		// Second bridge, exposed to pages as user; reward and comment open their screens directly,
		// and login only shows the login float.
		wv.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void reward(int bookId, String bookName)
			{
				bid = String.valueOf(bookId);
				ActivityM.toReward(Xs8_BookShopActivity.this, bid, bookName);
				ActivityAnimation.defaultAnimation(Xs8_BookShopActivity.this);

			}

			@JavascriptInterface
			public void comment(int bookId, String bookName)
			{
				bid = String.valueOf(bookId);
				ActivityM.toComment(Xs8_BookShopActivity.this, bid, bookName);
				ActivityAnimation.defaultAnimation(Xs8_BookShopActivity.this);
			}

			@JavascriptInterface
			public void login()
			{
				runOnUiThread(new Runnable() { public void run() {
					Toast.makeText(Xs8_BookShopActivity.this, "请登录后操作", Toast.LENGTH_SHORT).show();
					ActivityM.toLoginFloat(Xs8_BookShopActivity.this, wv.getUrl());
					ActivityAnimation.defaultAnimation(Xs8_BookShopActivity.this);
				}});
			}
		}, "user");
		// Progress 100 posts message 1, which hides the spinner that loadurl showed.
		wv.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				if (newProgress == 100)
					mHandler.sendEmptyMessage(1);
				super.onProgressChanged(view, newProgress);
			}
		});

		// Returning true consumes every long press, so the WebView's own long-press handling never
		// starts.
		wv.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				return true;
			}
		});
	}

	public void loadurl(WebView view, String url)
	{
		// The spinner goes up before loading; the chrome client takes it down at progress 100.
		mHandler.sendEmptyMessage(0);// 显示进度框
		view.loadUrl(url); // 加载网页
		Xs8_Log.log_v(this, "url:" + url);
	}

	public void loadurl(String url)
	{
		loadurl(wv, url);
	}

	/**
	 * Picks the chapter to open. With no saved position (null, empty or "0"), the clicked tid is
	 * used, or Integer.MAX_VALUE when none was given, and the last-read mark resets to "0". With a
	 * saved position, a clicked tid overrides it and an empty one keeps it. Example: saved "0" and
	 * tids "34" open chapter 34.
	 */
	private void toReader(String bid)
	{
		Book savedBook = DataCenterHelper.getBook(getApplicationContext(), bid);
		if (savedBook != null)
		{
			if (savedBook.getmReadText() == null || savedBook.getmReadText().equals("") || savedBook.getmReadText().equals("0"))
			{
				if (tids == null || tids.equals(""))
					savedBook.setmReadText(String.valueOf(Integer.MAX_VALUE));
				else
					savedBook.setmReadText(tids);
				savedBook.setmLastRead("0");
			} else
			{
				if (tids == null || tids.equals(""))
				{
				} else
					savedBook.setmReadText(tids);
			}
			IntentReadbookInfo info = new IntentReadbookInfo(Integer.valueOf(savedBook.getBid()), Integer.valueOf(savedBook.getmReadText()));
			Intent intent = new Intent(getApplicationContext(), BookReaderActivity.class);
			info.writeToIntent(intent);
			startActivity(intent);
			ActivityAnimation.defaultAnimation(Xs8_BookShopActivity.this);
		} else
		{
			// Without a saved row, bid and tids are parsed directly with Integer.valueOf, so this
			// path needs a numeric tids.
			System.out.println("xs8Activity.toReader()-->bid:" + bid + ",,tids:" + tids);
			IntentReadbookInfo info = new IntentReadbookInfo(Integer.valueOf(bid), Integer.valueOf(tids));
			Intent intent = new Intent(getApplicationContext(), BookReaderActivity.class);
			info.writeToIntent(intent);
			startActivity(intent);
			ActivityAnimation.defaultAnimation(Xs8_BookShopActivity.this);
		}
		// tids is cleared after each launch so a later read or shelf action does not reuse the old
		// chapter.
		tids = "";

	}

	/**
	 * 在线阅读获取信息
	 */
	protected HttpInterfaceListener mGetBookInfoReadListener = new HttpInterfaceListener()
	{
		@Override
		public void onResult(BeanParent bean)
		{

			Book retBook = (Book) bean;
			// On error BookToReadId is cleared so the page can retry the same book; -1 and -2000
			// show a timeout, -2 a missing SD card, and other codes stay silent.
			if (retBook.isErr())
			{
				BookToReadId = "";
				int err_code = retBook.getErr_code();
				if (err_code == -1 || err_code == -2000)
				{
					Xs8_BookShopActivity.this.showText("连接超时");
				}
				if (err_code == -2)
				{
					Xs8_BookShopActivity.this.showText("sd卡不存在");
				}
			} else
			{
				// The catalogue check uses the shared bid, not the id in the response.
				if (!new File(PathUtils.getBookCataloguePath(bid)).exists())
				{
					new HttpInterfaceTask(Xs8_BookShopActivity.this, mGetBookLibListener, false).execute(HttpInterface.TASK_BOOK_CHAPTER_LIST_STRING, bid);
				} else
					toReader(bid);
			}
		}
	};

	/**
	 * 在线阅读获取目录
	 */
	protected HttpInterfaceListener mGetBookLibListener = new HttpInterfaceListener()
	{
		@Override
		public void onResult(BeanParent bean)
		{
			Book retBook = (Book) bean;
			if (retBook.isErr())
			{
				BookToReadId = "";
				int err_code = retBook.getErr_code();
				if (err_code == -1 || err_code == -2000)
				{
					Xs8_BookShopActivity.this.showText("连接超时");
				}
				if (err_code == -2)
				{
					Xs8_BookShopActivity.this.showText("sd卡不存在");
				}
			} else
			{
				// Success opens the reader with the id from the response rather than the shared
				// bid.
				toReader(retBook.getBid());
			}
		}
	};
	protected HttpInterfaceListener mGetBookInfoListener = new HttpInterfaceListener()
	{
		@Override
		public void onResult(BeanParent result)
		{
			Book retBook = (Book) result;
			// This info fetch serves mulu and the shelf add; on success it only pre-fetches a
			// missing chapter list and never opens the reader.
			if (retBook.isErr())
			{
				int err_code = retBook.getErr_code();
				if (err_code == -1 || err_code == -2000)
				{
					Xs8_BookShopActivity.this.showText("连接超时");
				}
				if (err_code == -2)
				{
					Xs8_BookShopActivity.this.showText("sd卡不存在");
				}
			} else
			{
				if (!new File(PathUtils.getBookCataloguePath(bid)).exists())
				{ // 本地没有目录文件，获取目录
					new HttpInterfaceTask(Xs8_BookShopActivity.this, mGetBookDirectoryListener, false).execute(HttpInterface.TASK_BOOK_CHAPTER_LIST_STRING, bid);
				}
			}
		}
	};

	/**
	 * 获取目录监听
	 */
	protected HttpInterfaceListener mGetBookDirectoryListener = new HttpInterfaceListener()
	{

		@Override
		public void onResult(BeanParent result)
		{
			Book retBook = (Book) result;
			// Last step of the background pre-fetch; only errors are reported and success needs no
			// action.
			if (retBook.isErr())
			{
				int err_code = retBook.getErr_code();
				if (err_code == -1 || err_code == -2000)
				{
					Xs8_BookShopActivity.this.showText("连接超时");
				}
				if (err_code == -2)
				{
					Xs8_BookShopActivity.this.showText("sd卡不存在");
				}
			}
		}
	};

	/**
	 * 加入书架监听
	 */
	protected HttpInterfaceListener addUserFaviritelistener = new HttpInterfaceListener()
	{
		@Override
		public void onResult(BeanParent bean)
		{
			AddFavorite addResult = (AddFavorite) bean;
			if (addResult.isErr())
			{
				int err_code = addResult.getErr_code();
				// Timeouts get a fixed text; any other error shows the server's message.
				if (err_code == -1 || err_code == -2000)
				{
					Xs8_BookShopActivity.this.showText("连接超时");
				} else
				{
					Xs8_BookShopActivity.this.showText(addResult.getErr_msg());
				}
			} else
			{// 加入成功
				Xs8_BookShopActivity.this.showText("加入书架成功！");

				// On success the book is stored locally and linked to the current user's shelf,
				// then its info fetch chains on to the catalogue pre-fetch.
				String uid = GeneralUtil.getUid(Xs8_BookShopActivity.this.getApplicationContext());
				DataCenterHelper.addBook(Xs8_BookShopActivity.this, bid); // 加入数据库
				DataCenterHelper.addBookShelf(Xs8_BookShopActivity.this, bid, uid);
				// 获取书籍信息
				new HttpInterfaceTask(Xs8_BookShopActivity.this, mGetBookInfoListener).execute(HttpInterface.TASK_BOOK_INFO_STRING, bid);
			}
		}

	};

	@Override
	protected void onNewIntent(Intent intent)
	{
		// A null url falls back to the shop index. Otherwise a client_auth key is appended, joined
		// with & or ? depending on whether a query exists, so init can add the token. Example: a
		// url ending "?p=2" becomes "?p=2&client_auth=".
		url = intent.getStringExtra("url");

		if (url == null)
		{
			url = AppConfig.getBookShopIndex();
		} else
		{
			if (!url.endsWith("?client_auth=") && !url.endsWith("&client_auth="))
			{
				url += url.contains("?") ? "&client_auth=" : "?client_auth=";
			}
		}
		// init redoes the WebView setup and reloads, which also hides an error panel left from an
		// earlier failure.
		init();
		super.onNewIntent(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back walks the page history first and closes the activity only when no history is left,
		// the same as the top back button in onClick.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack())
		{
			wv.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			ActivityAnimation.defaultAnimation(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id != R.id.nav_top_back) // 顶部返回先走网页历史，由下面处理
			super.onClick(v);
		if (id == R.id.nav_top_back)
		{
			if (wv.canGoBack())
			{
				wv.goBack();
			} else
			{
				this.finish();
				ActivityAnimation.defaultAnimation(this);
			}
		} else if (id == R.id.mianfei)
		{
			// Free download needs no login: both flags are 0 and the mode is ONLY_FREE.
			ToastUtil.showToast(getApplicationContext(), "后台下载中，请稍等片刻！", Toast.LENGTH_SHORT);
			DataCenterHelper.addDownLoadBook(this, bid, 0, 0);
			HttpDownloadM.downLoadBook(bid, HttpDownloadM.Config.ONLY_FREE);
			downLoad.dismiss();
		} else if (id == R.id.shoufei)
		{
			// A paid download needs login. The confirm button queues and starts it, and the
			// negative button does nothing. The chooser is dismissed in both branches.
			String uid = GeneralUtil.getUid(this);
			if (uid != null)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("下载提示：");
				builder.setMessage(CommentConfig.MSG_DOWNLOAD_VIP);
				builder.setPositiveButton(CommentConfig.MSG_DOWNLOAD_TITLE, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						DataCenterHelper.addDownLoadBook(Xs8_BookShopActivity.this, bid, 1, 0);
						HttpDownloadM.downLoadBook(bid, 15794178);
					}
				});
				builder.setNegativeButton("否", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				builder.show();
			} else
			{
				Toast.makeText(this, "请登录后操作", Toast.LENGTH_SHORT).show();
				ActivityM.toLoginFloat(this, wv.getUrl());
				ActivityAnimation.defaultAnimation(this);
			}
			downLoad.dismiss();
		} else if (id == R.id.cancel)
		{
			downLoad.dismiss();
		} else if (id == R.id.bookshop_error_tobookshelf)
		{
			// The error panel's button goes to the shelf with the last bid and tids.
			toBookShelf(bid, tids);
		}
	}

	@Override
	protected void onRestart()
	{
		// Coming back to this screen forgets the last book read, so the page can open it again.
		BookToReadId = "";
		super.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Both cases resume whatever the resultCode, reopening the reward or comment screen with
		// the stored book.
		switch (requestCode)
		{
		case CODE_REWARD_TOLOGIN:
			bid = mRewardBid;
			ActivityM.toReward(this, bid, mRewardBookName);
			ActivityAnimation.defaultAnimation(this);
			break;
		case CODE_COMMENT_TOLOGIN:
			bid = mCommentBid;
			ActivityM.toComment(this, bid, mCommentBookName);
			ActivityAnimation.defaultAnimation(this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy()
	{
		pd.dismiss(); // 载入完成时只是隐藏，窗口仍在，销毁时关掉
		super.onDestroy();
	}

}
