/*
 * Process-wide holder: on startup it stores the application context, creates the toast handler on
 * the main thread, initialises the shared image loader with a cached configuration and makes sure
 * the download directory exists. The static helpers read that stored context, so they work only
 * after onCreate has run. showText wraps text in a ToastData message and posts it to the handler,
 * which shows it through one reused Toast. The network checks query the active connection on every
 * call, and onLowMemory sends the heap size as an analytics event.
 */
package cn.xs8.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import cn.xs8.app.global.AppConfig;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ExtendedImageDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public final class Xs8_Application extends Application{
	
	private static Toast mToast;
	
	private static TelephonyManager mTelephonyManager; 
	
	private static ConnectivityManager mConnectivityManager;
	
	ImageLoader imageLoader;
	
	AppConfig appConfig = new AppConfig();
	
	private static Context mContext;
	
	private static MyHandler toastHandler;

	static ImageLoaderConfiguration config = null;
	
	/***
	 * 
	 * @return 经UniversalImageLoader的配置参数
	 */
	public static ImageLoaderConfiguration getImageDownloadConfig() {
		// The first call must come after onCreate, since the builder and the extended downloader
		// both take mContext; the built object is then cached in config and returned on every
		// later call.
		if(config == null){
			config = new ImageLoaderConfiguration.Builder(mContext)
			.threadPriority(2)//线程优先级
			.memoryCacheSize(2 * 1024 * 1024)//内存缓存大小,2M
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.imageDownloader(new ExtendedImageDownloader(getGlobeContext()))
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.memoryCache(new WeakMemoryCache())
			.build();
		}
		return config; 
	}


	public static String getPhoneDeviceId(){ 
		mTelephonyManager = getTelephonyManager();
		return mTelephonyManager.getDeviceId();
	} 
	
	public static Context getGlobeContext() {
		return mContext;
	}
	
	public static TelephonyManager getTelephonyManager(){
		// The service is looked up once and cached for later calls.
		if(mTelephonyManager == null) {
			mTelephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return mTelephonyManager;
	}
	
	/**
	 * True only when an active network exists and reports connected; an exception during the
	 * lookup yields false.
	 */
	public static boolean isHaveInternet() {
		if(mConnectivityManager != null) {
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			return  mNetworkInfo != null && mNetworkInfo.isConnected();
		}else {
			try {
				NetworkInfo mNetworkInfo = ((ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				if(mNetworkInfo == null || !mNetworkInfo.isConnected()) {
					return false;
				}else {
					return true;
				}
			}catch (Exception e) {
				return false;
			}
		}
	}
	
	/**
	 * Compares the active network's type name with the exact string "WIFI"; no network, a null
	 * name or an exception yields false.
	 */
	public static boolean isWifi() {
		if(mConnectivityManager != null) {
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			return  mNetworkInfo != null && mNetworkInfo.getTypeName() != null &&  mNetworkInfo.getTypeName().equals("WIFI");
		}else {
			try {
				NetworkInfo mNetworkInfo = ((ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				if(mNetworkInfo == null || mNetworkInfo.getTypeName() == null || !mNetworkInfo.getTypeName().equals("WIFI")) {
					return false;
				}else {
					return true;
				}
			}catch (Exception e) {
				return false;
			}
		}
	}
	
	/**
	 * show toast for you
	 * @param text
	 */
	public static void showText(String text){
		// Sending through toastHandler runs the toast on the thread that created the handler in
		// onCreate, so callers may be on any thread.
		Message msg = Message.obtain();
		msg.what = TOAST_SHOW;
		msg.obj = new ToastData(text);
		toastHandler.sendMessage(msg);
	}
	
	private static void showToast(String text){
		// Reusing one Toast replaces its text, so rapid messages update the visible toast instead
		// of queuing several.
		if(null == mToast){
			mToast = Toast.makeText(getGlobeContext(), text, Toast.LENGTH_SHORT);
		}else{
			mToast.setText(text);
		}
		mToast.show();
	}
	
	@Override
	public void onCreate() {
		// mContext and toastHandler must be set before the loader config is built below, because
		// that config reads mContext.
		mContext = this;
		toastHandler = new MyHandler();
		super.onCreate();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(getImageDownloadConfig()); 
		File downFile=new File(AppConfig.getDownloadAt());
		if (!downFile.exists()) {
			// mkdir creates only the last path segment, so the parent directory must already
			// exist.
			downFile.mkdir();
		}
	}
	
	@Override
	public void onLowMemory() {
		System.gc();
		// The long division happens before conversion to float, so the value is whole megabytes:
		// 50,331,648 bytes gives 48.0.
		float memsize=Runtime.getRuntime().totalMemory()/(1024*1024);
		MobclickAgent.onEvent(getBaseContext(), "low_memey",String.valueOf(memsize));
		super.onLowMemory();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	static class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TOAST_SHOW :
				// Other message codes and payloads are ignored.
				if(msg.obj != null && msg.obj instanceof ToastData) {
					ToastData data = (ToastData)msg.obj;
					showToast(data.toast);
				}
				break;
			default:
				break;
			}
		}
	}
	
	private static final int TOAST_SHOW = 		0xf0f00001;
	
	static class ToastData {
		String toast = "";
		ToastData(String toast) {
			this.toast = toast;
		}
	}
}
