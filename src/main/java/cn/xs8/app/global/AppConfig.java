/*
 * Holds the app's constants and builds its web addresses and file paths. Every address is the
 * server base plus a fixed path, and file paths chain on one another. Changing getServer or
 * getDownloadAt therefore moves everything built on it. Shop page addresses end with an empty
 * client_auth parameter.
 */
package cn.xs8.app.global;

import android.os.Environment;

import com.ixlavio.app.single.R;

/**
 * 应用配置。所有网址都取自一个设置：系统属性 xs8.server，默认指向本机的接口服务。
 */
public class AppConfig {

	/** 版本标识：登录密码以MD5发送，VIP章节用 book.chapter.get_vip，收藏删除用 batch_del */
	public static final int TAG = 16711682;

	public static final String APP_NAME = "小说阅读";
	public static final String COBIN_NAME = "小说币";

	/**
	 * Action strings for the download service and its progress broadcast; the sender and the
	 * receiver must use the same text.
	 */
	public static final String SERVICE_ACTION_ID = "cn.xs8.app.action.DOWNLOAD_SERVICE";
	public static final String BROADCAST_ACTION_ID = "cn.xs8.app.action.DOWNLOAD_PROGRESS";

	public static final String INNER_BOOK_01_BID = "643818";
	public static final String INNER_BOOK_01_NAME = "山居笔记";
	public static final String INNER_BOOK_01_AUTHOR = "林间";
	/**
	 * The three book URLs are built once, when the class loads. A later change to xs8.server
	 * therefore affects the getters but not these constants.
	 */
	public static final String INNER_BOOK_01_URL = getServer() + "shop/book/643818";
	public static final int INNER_BOOK_01_COVER = R.drawable.inner_643818;

	public static final String INNER_BOOK_02_BID = "648431";
	public static final String INNER_BOOK_02_NAME = "星河信使";
	public static final String INNER_BOOK_02_AUTHOR = "木舟";
	public static final String INNER_BOOK_02_URL = getServer() + "shop/book/648431";
	public static final int INNER_BOOK_02_COVER = R.drawable.inner_648431;

	public static final String INNER_BOOK_03_BID = "675511";
	public static final String INNER_BOOK_03_NAME = "竹林茶话";
	public static final String INNER_BOOK_03_AUTHOR = "青禾";
	public static final String INNER_BOOK_03_URL = getServer() + "shop/book/675511";
	public static final int INNER_BOOK_03_COVER = R.drawable.inner_675511;

	/** 服务器地址，以“/”结尾 */
	public static String getServer() {
		return System.getProperty("xs8.server", "http://127.0.0.1:8080/");
	}

	public static String getServiceUrl() {
		// Callers append the method name directly after "method=".
		return getServer() + "api?method=";
	}

	public static String getClientKey() {
		return "xs8-local-client-key";
	}

	public static String getDbAuthority() {
		return "cn.xs8.app.provider";
	}

	public static String getDownloadAt() {
		// Root of all downloads: the external storage directory plus "xs8/", always ending in "/".
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/xs8/";
	}

	public static String getCatalogueName() {
		return "catalogue.json";
	}

	public static String getPopDir() {
		return getDownloadAt() + "pop/";
	}

	public static String getPopFile() {
		// With external storage at "/sdcard", this gives "/sdcard/xs8/pop/pop.json".
		return getPopDir() + "pop.json";
	}

	public static float getSysVersion() {
		return 1.0f;
	}

	public static String getBookShelfNetworkIndex() {
		return "7";
	}

	public static String getCoverUrl(String bid) {
		return getServer() + "cover/" + bid + ".png";
	}

	public static String getUserAvatar(String uid) {
		return getServer() + "avatar/" + uid + ".png";
	}

	public static String getBookShopIndex() {
		// ActivityM.toBookShop sees this "?client_auth=" suffix and does not add it again.
		return getServer() + "shop/index?client_auth=";
	}

	public static String getBookCoverPage(String bid) {
		return getServer() + "shop/book/" + bid + "?client_auth=";
	}

	public static String getBookCommentPage(String bid) {
		return getServer() + "shop/comment/" + bid + "?client_auth=";
	}

	public static String getUrlPay() {
		return getServer() + "shop/pay?client_auth=";
	}

	public static String getUserConsumption() {
		return getServer() + "shop/consumption?client_auth=";
	}

	public static String getUserRecharge() {
		return getServer() + "shop/recharge?client_auth=";
	}

	public static String getUrlSearch() {
		// The search and punch pages carry no client_auth parameter.
		return getServer() + "shop/search";
	}

	public static String getUrlPunch() {
		return getServer() + "shop/punch";
	}

	/** 短信注册的指令 */
	public static String getStringReg() {
		return "ZC";
	}

	/** 短信找回密码的指令 */
	public static String getStringFindPassword() {
		return "ZHMM";
	}
}
