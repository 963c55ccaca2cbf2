/*
 * Runs the splash screen and first-run setup. onCreate sets Constant.password from the first 8
 * characters of the device id, or a fallback constant. It also initialises ImageLoader and fires a
 * book-update check, plus a popup request when on Wi-Fi. onResume starts StartMain once on a
 * background thread. StartMain loads a joke and, on first run, registers three built-in books and
 * copies their assets. It then sleeps and sends message 1 to handler. The handler opens the main
 * screen and sets CommentConfig.init, which later launches check to skip the splash.
 */
package cn.xs8.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;

import app.comment.R;

import cn.xs8.app.Xs8_Application;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.ActivityM;
import cn.xs8.app.global.AppConfig;
import cn.xs8.app.global.CommentConfig;
import cn.xs8.app.global.GlobalValues;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.network.HttpInterfaceTask;
import cn.xs8.app.network.Network;
import cn.xs8.app.reader.comment.Constant;
import cn.xs8.app.reader.setting.GlobeSet;
import cn.xs8.app.reader.util.ActivityAnimation;
import cn.xs8.app.reader.util.PathUtils;
import cn.xs8.app.reader.util.ReadAJoke;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Xs8_SplashActivity extends Xs8_BaseActivity {
	private boolean isStarting = false;
	/**
	 * The handler is built while the activity is constructed on the UI thread, so handleMessage
	 * runs there. This lets the background StartMain reach the UI safely, through
	 * sendEmptyMessage(1) only.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				ActivityM.toMain(Xs8_SplashActivity.this);
				Xs8_SplashActivity.this.finish();
				ActivityAnimation.defaultAnimation(Xs8_SplashActivity.this);
				// Once CommentConfig.init is true, later splash instances skip both the delayed
				// start in onResume and, if a joke is loaded, the splash itself.
				CommentConfig.init = true;
			}
		}
	};

	/**
	 * Makes sure the download directory exists, then sends all stored book ids in one update-check
	 * request. The task has no listener, so nothing here waits for or reads the result.
	 */
	private void checkBookUpdates() {
		String root = PathUtils.getDownloadPath();
		File downFile = new File(root);
		if (!downFile.exists()) {
			downFile.mkdir();
		}
		if (Network.IsHaveInternet(getApplicationContext())) {
			String bookIds = DataCenterHelper.getAllBookId(getApplicationContext());
			new HttpInterfaceTask(getApplicationContext()).execute(HttpInterface.TASK_BOOK_CHECKUPDATE_STRING, bookIds);
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.xs8_splash;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this and the password
		// setup run ahead of super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		// A device id longer than 8 characters gives a key of its first 8 characters' bytes; for
		// example, 15 characters yields bytes of characters 0 to 7. A null id, or one of 8
		// characters or fewer, uses CommentConfig.XSPDPDPDP instead.
		if (imei != null && imei.length() > 8) {
			Constant.password = imei.substring(0, 8).getBytes();
		} else {
			Constant.password = CommentConfig.XSPDPDPDP;
		}
		super.onCreate(savedInstanceState);
		// 初始化图片加载工具
		ImageLoader.getInstance().init(Xs8_Application.getImageDownloadConfig());
		// A return to the splash goes straight to the main screen only after both the handler and
		// StartMain have run. Execution continues after finish(), so the update check below still
		// fires.
		if (CommentConfig.init && GlobalValues.joke != null) {
			ActivityM.toMain(this);
			finish();
			ActivityAnimation.defaultAnimation(this);
		}
		checkBookUpdates();
		// The system popup request is sent only when a network is available and it is Wi-Fi.
		if(Network.IsHaveInternet(getBaseContext()) && Network.isWifi(getBaseContext())) {
			new HttpInterfaceTask(getApplicationContext()).execute(HttpInterface.TASK_SYS_POP_STRING);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// init，暂停后再回来不再另起一次
		if (!CommentConfig.init && !isStarting) {
			isStarting = true;
			new Thread(new StartMain()).start();
		}
	}

	private class StartMain implements Runnable {
		public void run() {
			try {
				GlobalValues.joke = ReadAJoke.getInstance(Xs8_SplashActivity.this);
				// 判断是否为第一次进入该app
				if (GlobeSet.getInstance(Xs8_SplashActivity.this.getApplicationContext()).isAppInit()) {
					
					DataCenterHelper.addBookInner(Xs8_SplashActivity.this.getBaseContext(), AppConfig.INNER_BOOK_01_BID, AppConfig.INNER_BOOK_01_NAME, AppConfig.INNER_BOOK_01_AUTHOR);
					DataCenterHelper.addBookInner(Xs8_SplashActivity.this.getBaseContext(), AppConfig.INNER_BOOK_02_BID, AppConfig.INNER_BOOK_02_NAME, AppConfig.INNER_BOOK_02_AUTHOR);
					DataCenterHelper.addBookInner(Xs8_SplashActivity.this.getBaseContext(), AppConfig.INNER_BOOK_03_BID, AppConfig.INNER_BOOK_03_NAME, AppConfig.INNER_BOOK_03_AUTHOR);
					
				}

				// The wait is 1000 ms normally and 3000 ms on first run. The sleep does not wait
				// for the copy thread, so the main screen may open before copying finishes.
				int delay = 1000;
		              if(GlobeSet.getInstance(Xs8_SplashActivity.this.getApplicationContext()).isAppInit()){
		            	  
		            	  delay = 3000;
		            	  
		            	  new Thread(new Runnable() {
								
								@Override
								public void run() {
									File root = new File(PathUtils.getDownloadPath());
									if (!root.exists()) {
										root.mkdir();
									}
									copyAssets("inner_book/" + AppConfig.INNER_BOOK_01_BID, PathUtils.getChapterPath(AppConfig.INNER_BOOK_01_BID));
									System.gc();
									copyAssets("inner_book/" + AppConfig.INNER_BOOK_02_BID, PathUtils.getChapterPath(AppConfig.INNER_BOOK_02_BID));
									System.gc();
									copyAssets("inner_book/" + AppConfig.INNER_BOOK_03_BID, PathUtils.getChapterPath(AppConfig.INNER_BOOK_03_BID));
									GlobeSet.getInstance(Xs8_SplashActivity.this.getApplicationContext()).setAppInit(false);
								}
							}).start();
		              }

				Thread.sleep(delay);
				// 发送成功的信息
				handler.sendEmptyMessage(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	    /**
	     * Writes bytes to fileUrl, replacing any existing file, after making sure the parent
	     * folder path exists.
	     */
	    private void inner_write(String path , String fileUrl ,byte[] bytes) throws IOException {
	    	File cacheFile = new File(PathUtils.getDownloadPath() );
			if (!cacheFile.exists()) {
				cacheFile.createNewFile();
			}
			
			File bookFile = new File(path);
			if(!bookFile.exists()) {
				bookFile.mkdir();
			}
			
			File description = new File(fileUrl);
			if (description.exists()) {
				description.delete();
			}
			if (!description.exists()) {
				description.createNewFile();
			}
			
			FileOutputStream fos = new FileOutputStream(description);
			fos.write(bytes);
			fos.flush();
			if(fos!=null) {
				fos.close();
			}
		}

		/**
		 * Copies an asset folder tree to toPath, which must end with a separator because names are
		 * appended directly. Entries without a dot count as folders and are copied recursively.
		 * For example, entry "ch" under "inner_book/X" goes to toPath + "ch/". Existing files are
		 * overwritten. If the asset listing fails the method returns quietly, and a failure on one
		 * file is printed while the loop moves on.
		 */
		private void copyAssets(String path, String toPath) {
			String[] assets = null;
			try {
				assets = getResources().getAssets().list(path);
			} catch (IOException e1) {
				return;
			}
			File mWorkingPath = new File(toPath);
			if (!mWorkingPath.exists()) {
				if (!mWorkingPath.mkdirs()) {
					Log.e("--CopyAssets--", "cannot create directory.");
				}
			}
			for (int i = 0; i < assets.length; ++i) {
				try {

					String fileName = assets[i];
					if (!fileName.contains(".")) {
						// An empty path means the asset root, where child names are used without a
						// "/" prefix.
						if (0 == path.length()) {
							copyAssets(fileName, toPath + fileName + "/");
						} else {
							copyAssets(path + "/" + fileName,
									toPath + fileName + "/");
						}
						continue;
					}
					File outFile = new File(mWorkingPath, fileName);
					if (outFile.exists())
						outFile.delete();
					InputStream in = null;
					if (0 != path.length())
						in = getAssets().open(path + "/" + fileName);
					else
						in = getAssets().open(fileName);
					OutputStream out = new FileOutputStream(outFile);
					// Transfer bytes from in to out
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					in.close();
					out.close();
				} catch (FileNotFoundException fe) {
					fe.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
