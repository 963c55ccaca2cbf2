/*
 * Member-centre screen: it shows the stored username, fetches the coin balance in the background
 * and fills three recent-reading slots. On creation init binds the views and builds the slots:
 * updataLastReaderInfo resets them to three built-in books, updataLastReaderFromDb overlays up to
 * three qualifying books from the database, and updataLastReadedContent renders them, swapping
 * unread slots 2 and 3 for built-in books not yet shown. Tapping a slot opens the reader for a
 * read book or the web page of a built-in one; the other buttons open payment or clear the login
 * and return to the login screen.
 */
package cn.xs8.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.comment.R;

import cn.xs8.app.content.BeanParent;
import cn.xs8.app.content.Book;
import cn.xs8.app.content.LastReaderInfo;
import cn.xs8.app.content.User;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.ActivityM;
import cn.xs8.app.global.AppConfig;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.network.HttpInterfaceListener;
import cn.xs8.app.network.HttpInterfaceTask;
import cn.xs8.app.network.Network;
import cn.xs8.app.reader.activity.BookReaderActivity;
import cn.xs8.app.reader.content.IntentReadbookInfo;
import cn.xs8.app.reader.ui.ToastUtil;
import cn.xs8.app.reader.util.ActivityAnimation;
import cn.xs8.app.utils.GeneralUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class HX_UserInfoActivity extends Xs8_BaseActivity implements View.OnClickListener {
	private String uid;
	private User userInfo;
	
	private TextView userName;
	private TextView userCoin;
	private String coin = "";
	
	
	ArrayList<Book> books;
	LastReaderInfo mLastReaderInfo01;
	LastReaderInfo mLastReaderInfo02;
	LastReaderInfo mLastReaderInfo03;
	/**
	 * At field initialisation the three fields are still null, so this array holds nulls until
	 * updataLastReaderInfo stores fresh objects into it; later reassignments of the fields do not
	 * change the array.
	 */
	LastReaderInfo mLastReaderInfos[] = {mLastReaderInfo01,mLastReaderInfo02,mLastReaderInfo03};
	
	HttpInterfaceListener getUserCoinlistener = new HttpInterfaceListener() {
		
		// Error codes -1 and -2000 get a timeout toast; any error clears the balance, and success
		// shows the coin count after two spaces.
		@Override
		public void onResult(BeanParent result) {
			User user = (User) result;
			if(user.isErr()) {
				int code = user.getErr_code();
				if(code == -1 || code == -2000) {
					ToastUtil.showToast(getBaseContext(), "连接超时", Toast.LENGTH_SHORT);
				}
				userCoin.setText("");
			}else {
				userCoin.setText("  " + user.getCoin());
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// init runs before the uid check so userName and userCoin are bound before either branch
		// or the balance listener writes to them.
		init();
		uid = GeneralUtil.getUid(HX_UserInfoActivity.this);
		// An empty uid skips the rest, leaving the name and balance as the layout sets them.
		if(!uid.equals("")){
			userInfo = DataCenterHelper.getUserInfo(HX_UserInfoActivity.this, uid);
			if(userInfo !=null&& !userInfo.equals("")){
				// Without a network no request is made; the balance is cleared but the username is
				// still shown.
				if(Network.IsHaveInternet(HX_UserInfoActivity.this)) {
					new HttpInterfaceTask(HX_UserInfoActivity.this, getUserCoinlistener).setMessage("查询余额中...").execute(HttpInterface.TASK_USER_COIN_STRING,uid);
				}else {
					Toast.makeText(HX_UserInfoActivity.this, "余额未获取到，" + this.getString(R.string.toast_please_opennet), Toast.LENGTH_SHORT).show();
					userCoin.setText("");
				}
				userName.setText(userInfo.getUsername());
			}else{
				// Missing stored user data sends the user to login and closes this screen.
				Toast.makeText(HX_UserInfoActivity.this, "账户信息未获取到，请重新登录", Toast.LENGTH_SHORT).show();
				ActivityM.toLoginActivity(HX_UserInfoActivity.this,null);
                finish();
                ActivityAnimation.defaultAnimation(HX_UserInfoActivity.this);
			}
		}
	}
	
	@Override
	protected void onResume() {
		
		// The nav title is set before the base onResume runs.
		setNavTitle("会员中心");
		super.onResume();
	}
	
	
	/**
	 * 初始化视图
	 */
	private void init() {
		userName = (TextView) findViewById(R.id.use_name);
		userCoin = (TextView) findViewById(R.id.use_coin);
		findViewById(R.id.recharge).setOnClickListener(this);
		findViewById(R.id.change_user).setOnClickListener(this);
		updataLastReaderInfo();
		findViewById(R.id.main_lastreader_item01_content).setOnClickListener(this);
		findViewById(R.id.main_lastreader_item02_content).setOnClickListener(this);
		findViewById(R.id.main_lastreader_item03_content).setOnClickListener(this);
	}

	@Override
	protected int getLayout() {
		return R.layout.hx_user_userinfo;
	}
	
	/**
	 * Returns a fresh built-in book whose bid is not yet in mLastReadMap, trying 01, then 02, else
	 * 03. Because the map is filled slot by slot during rendering, a fallback slot avoids
	 * repeating a built-in book already shown above it: if slot 1 shows a read book X, the map is
	 * {X} and slot 2 gets book 01.
	 */
	private LastReaderInfo getDefaultRead(){
		LastReaderInfo info=null;
		if(!mLastReadMap.containsKey(AppConfig.INNER_BOOK_01_BID)){
			info=getLastReaderInfo01();
		}else if(!mLastReadMap.containsKey(AppConfig.INNER_BOOK_02_BID)){
			info=getLastReaderInfo02();
		}else{
			info=getLastReaderInfo03();
		}
		return info;
	}

	/**
	 * 更新最近阅读列表信息
	 */
	private void updataLastReaderInfo() {
		// Each refresh starts from new default objects so nothing from an earlier render survives
		// before the database overlay.
		mLastReaderInfo01 = getLastReaderInfo01();
		mLastReaderInfo02 = getLastReaderInfo02();
		mLastReaderInfo03 = getLastReaderInfo03();
		mLastReaderInfos[0] = mLastReaderInfo01;
		mLastReaderInfos[1] = mLastReaderInfo02; 
		mLastReaderInfos[2] = mLastReaderInfo03;
		updataLastReaderFromDb();
	}

	/**
	 * 从数据集中更新最近阅读列表信息
	 */
	private void updataLastReaderFromDb() {
		ArrayList<Book> mBookArrayList = DataCenterHelper
				.getAllBookByLastRead(this);
		// Index of the next slot to fill; it advances only when a book qualifies.
		int indexLastReader=0;
		// With no books the defaults are rendered unchanged.
		if(mBookArrayList == null || mBookArrayList.size() == 0) {
			updataLastReadedContent();
			return;
		}
		for (int i=0; i<mBookArrayList.size(); i++) {
			LastReaderInfo mLastReaderInfo=mLastReaderInfos[indexLastReader];
			Book book=mBookArrayList.get(i);
			// Only books with a non-empty read position and a last-read time other than "0" take a
			// slot, in list order: for [A with time "0", B, C, D] the slots get B, C and D. The
			// time string goes through Long.parseLong, so a non-numeric value throws.
			if (book.getmReadText() != null && !book.getmReadText().equals("")&&!book.getmLastReadTime().equals("0")) {
				mLastReaderInfo.setReader(true);
				mLastReaderInfo.setTitle(book.getTitle());
				mLastReaderInfo.setBid(book.getBid());
				mLastReaderInfo.setTid(book.getmReadText());
				mLastReaderInfo.setLastReadTime(Long.parseLong(book.getmLastReadTime()));
				
				// The cover flags record whether the local cover file exists; rendering loads the
				// cover from the same path either way.
				File mCover = new File(AppConfig.getCoverUrl(book.getBid()));
				if(mCover.exists()) {
					mLastReaderInfo.setCoverPath(AppConfig.getCoverUrl(book.getBid()));
					mLastReaderInfo.setCoverExist(true);
				}else {
					mLastReaderInfo.setCoverExist(false);
				}
				indexLastReader++;
				if(indexLastReader==3){
					break;
				}
			}
		}
		updataLastReadedContent();
	}

	/**
	 * 放最近阅读列表视图上
	 */
	
	HashMap<String, LastReaderInfo> mLastReadMap = new HashMap<String, LastReaderInfo>();
	/**
	 * mLastReadMap collects the bids placed so far in this render so getDefaultRead can skip them;
	 * it is cleared at the end so the next render starts empty.
	 */
	private void updataLastReadedContent() {
		ImageView main_lastreader_item01_pic = (ImageView) findViewById(R.id.main_lastreader_item01_pic);
		TextView main_lastreader_item01_title_text = (TextView) findViewById(R.id.main_lastreader_item01_title);
		TextView main_lastreader_item01_lastreadertime = (TextView) findViewById(R.id.main_lastreader_item01_lastreadertime);
		if (mLastReaderInfo01.isReader()) {
			// SimpleDateFormat.format treats the long as epoch milliseconds and shows only the
			// day.
			String time = new SimpleDateFormat("yyyy-MM-dd").format(mLastReaderInfo01.getLastReadTime());
						
			//设置图片
			imageLoader.displayImage(AppConfig.getCoverUrl(mLastReaderInfo01.getBid()), main_lastreader_item01_pic, options);
			//设置书名
			main_lastreader_item01_title_text.setText(mLastReaderInfo01.getTitle());
			//设置最后阅读时间
			main_lastreader_item01_lastreadertime.setText(time);
			
			mLastReadMap.put(mLastReaderInfo01.getBid(), mLastReaderInfo01);
		} else {//未阅读
			//设置图片
			main_lastreader_item01_pic.setImageResource(mLastReaderInfo01.getImgId());
			
			//设置书名
			main_lastreader_item01_title_text.setText(mLastReaderInfo01.getTitle());
			//设置最后阅读时间
			main_lastreader_item01_lastreadertime.setText("尚未阅读");
			mLastReadMap.put(mLastReaderInfo01.getBid(), mLastReaderInfo01);
		}
		
		ImageView main_lastreader_item02_pic = (ImageView) findViewById(R.id.main_lastreader_item02_pic);
		TextView main_lastreader_item02_title_text = (TextView) findViewById(R.id.main_lastreader_item02_title);
		TextView main_lastreader_item02_lastreadertime = (TextView) findViewById(R.id.main_lastreader_item02_lastreadertime);
		if (mLastReaderInfo02.isReader()) {
			String time = new SimpleDateFormat("yyyy-MM-dd").format(mLastReaderInfo02.getLastReadTime());
						
			//设置图片
			imageLoader.displayImage(AppConfig.getCoverUrl(mLastReaderInfo02.getBid()),
					main_lastreader_item02_pic, options);
			
			//设置书名
			main_lastreader_item02_title_text.setText(mLastReaderInfo02.getTitle());
			//设置最后阅读时间
			main_lastreader_item02_lastreadertime.setText(time);
			mLastReadMap.put(mLastReaderInfo02.getBid(), mLastReaderInfo02);
		} else {//未阅读
			//设置图片
			mLastReaderInfo02=getDefaultRead();
			main_lastreader_item02_pic.setImageResource(mLastReaderInfo02.getImgId());
			
			//设置书名
			main_lastreader_item02_title_text.setText(mLastReaderInfo02.getTitle());
			//设置最后阅读时间
			main_lastreader_item02_lastreadertime.setText("尚未阅读");
			mLastReadMap.put(mLastReaderInfo02.getBid(), mLastReaderInfo02);
		}
		
		ImageView main_lastreader_item03_pic = (ImageView) findViewById(R.id.main_lastreader_item03_pic);
		TextView main_lastreader_item03_title_text = (TextView) findViewById(R.id.main_lastreader_item03_title);
		TextView main_lastreader_item03_lastreadertime = (TextView) findViewById(R.id.main_lastreader_item03_lastreadertime);
		if (mLastReaderInfo03.isReader()) {
			String time = new SimpleDateFormat("yyyy-MM-dd").format(mLastReaderInfo03.getLastReadTime());
						
			//设置图片
			imageLoader.displayImage(AppConfig.getCoverUrl(mLastReaderInfo03.getBid()),
					main_lastreader_item03_pic, options);
			
			//设置书名
			main_lastreader_item03_title_text.setText(mLastReaderInfo03.getTitle());
			//设置最后阅读时间
			main_lastreader_item03_lastreadertime.setText(time);
			mLastReadMap.put(mLastReaderInfo03.getBid(), mLastReaderInfo03);
		} else {//未阅读
			//设置图片
			mLastReaderInfo03=getDefaultRead();
			main_lastreader_item03_pic.setImageResource(mLastReaderInfo03.getImgId());
			
			//设置书名
			main_lastreader_item03_title_text.setText(mLastReaderInfo03.getTitle());
			//设置最后阅读时间
			main_lastreader_item03_lastreadertime.setText("尚未阅读");
			mLastReadMap.put(mLastReaderInfo03.getBid(), mLastReaderInfo03);
		}
		mLastReadMap.clear();
	}

	/**
	 * 更新第一本书籍的信息
	 * 
	 * @return 书籍信息
	 */
	public LastReaderInfo getLastReaderInfo01() {
		// Each call builds a new unread entry from the AppConfig constants for built-in book 01,
		// so slots never share an instance.
		LastReaderInfo info = new LastReaderInfo();
		info.setReader(false);
		info.setBid(AppConfig.INNER_BOOK_01_BID);
		info.setTitle(AppConfig.INNER_BOOK_01_NAME);
		info.setUrl(AppConfig.INNER_BOOK_01_URL);
		info.setImgId(AppConfig.INNER_BOOK_01_COVER);
		return info;
	}
	
	/**
	 * 更新第二本书籍的信息
	 * 
	 * @return 书籍信息
	 */
	public LastReaderInfo getLastReaderInfo02() {
		// Same as getLastReaderInfo01, for built-in book 02.
		LastReaderInfo info = new LastReaderInfo();
		info.setReader(false);
		info.setBid(AppConfig.INNER_BOOK_02_BID);
		info.setTitle(AppConfig.INNER_BOOK_02_NAME);
		info.setUrl(AppConfig.INNER_BOOK_02_URL);
		info.setImgId(AppConfig.INNER_BOOK_02_COVER);
		return info;
	}
	
	public LastReaderInfo getLastReaderInfo03() {
		// Same as getLastReaderInfo01, for built-in book 03.
		LastReaderInfo info = new LastReaderInfo();
		info.setReader(false);
		info.setBid(AppConfig.INNER_BOOK_03_BID);
		info.setTitle(AppConfig.INNER_BOOK_03_NAME);
		info.setUrl(AppConfig.INNER_BOOK_03_URL);
		info.setImgId(AppConfig.INNER_BOOK_03_COVER);
		return info;
	}
	
	@Override
	public void intentToReader(String bid,String tid) {
		// A null or empty chapter id becomes Integer.MAX_VALUE before parsing; otherwise bid and
		// tid must be decimal integers or Integer.valueOf throws.
		if (tid==null||tid.equals("")) {
			tid=String.valueOf(Integer.MAX_VALUE);
		}
		IntentReadbookInfo readbookInfo=new IntentReadbookInfo(Integer.valueOf(bid),Integer.valueOf(tid) );
		Intent intent = new Intent(getApplicationContext(),BookReaderActivity.class);
        readbookInfo.writeToIntent(intent);
        startActivity(intent);
        ActivityAnimation.animation_RoReader(this);
	}
	
	@Override
	public void onClick(View v) {
		// The base handler runs first for every click.
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.recharge) {
			to_pay();
		} else if (id == R.id.change_user) {
			AlertDialog.Builder dg = new AlertDialog.Builder(this);
			dg.setTitle("切换用户");
			dg.setMessage("是否要切换用户?");
			dg.setPositiveButton("是", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming clears the saved uid and every WebView cookie, then opens login
					// tagged "userInfo" and closes this screen; the negative button only dismisses
					// the dialog.
					GeneralUtil.saveUid(HX_UserInfoActivity.this, null);
					CookieSyncManager.createInstance(HX_UserInfoActivity.this.getApplicationContext());
			        CookieManager.getInstance().removeAllCookie();
					ActivityM.toLoginActivity(HX_UserInfoActivity.this, "userInfo");
                    finish();
                    ActivityAnimation.defaultAnimation(HX_UserInfoActivity.this);
				}
			});
			dg.setNegativeButton("否", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dg.show();
		} else if (id == R.id.main_lastreader_item01_content) {
			// A slot with a read book reopens it at the stored chapter; an unread built-in slot
			// opens its web URL.
			if (mLastReaderInfo01.isReader()) {
				intentToReader(mLastReaderInfo01.getBid(), mLastReaderInfo01.getTid());
			} else {
				intentToWeb(mLastReaderInfo01.getUrl());
			}
		} else if (id == R.id.main_lastreader_item02_content) {
			if (mLastReaderInfo02.isReader()) {
				intentToReader(mLastReaderInfo02.getBid(), mLastReaderInfo02.getTid());
			} else {
				intentToWeb(mLastReaderInfo02.getUrl());
			}
		} else if (id == R.id.main_lastreader_item03_content) {
			if (mLastReaderInfo03.isReader()) {
				intentToReader(mLastReaderInfo03.getBid(), mLastReaderInfo03.getTid());
			} else {
				intentToWeb(mLastReaderInfo03.getUrl());
			}
		}
	}

	

	 protected void to_pay() {
		 // Recharge always goes through the site payment page.
		 pay_by_site();
	 }
	 protected void pay_by_site() {
	        Intent intent=new Intent(this, Xs8_BookShopActivity.class);
	        // The shop activity receives the payment page address under the "url" extra.
	        intent.putExtra("url",AppConfig.getUrlPay());
	        startActivity(intent);
	        ActivityAnimation.defaultAnimation(this);
	 }
	 
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so closing uses ActivityAnimation.defaultAnimation; other keys go
		// to the base handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ActivityAnimation.defaultAnimation(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
