/*
 * Builds and starts every screen change from one place, each method taking the current activity as
 * both context and starter. Most screens open as new instances through start. The main screen and
 * the book shop go through reuse, so an existing instance is raised and gets the new intent.
 * Methods ending in ForResult or Result use startActivityForResult, so the answer returns to the
 * caller's onActivityResult with the given request code. Extras are plain strings, except the
 * reading position, which IntentReadbookInfo writes itself.
 */
package cn.xs8.app.global;

import android.app.Activity;
import android.content.Intent;

import cn.xs8.app.activity.Single_MainActivity;
import cn.xs8.app.activity.Xs8_AboutActivity;
import cn.xs8.app.activity.Xs8_AlipayActivity;
import cn.xs8.app.activity.Xs8_BindMobileActivity;
import cn.xs8.app.activity.Xs8_BookChapterActivity;
import cn.xs8.app.activity.Xs8_BookShelfActivity;
import cn.xs8.app.activity.Xs8_BookShopActivity;
import cn.xs8.app.activity.Xs8_CommentActivity;
import cn.xs8.app.activity.Xs8_DownloadActivity;
import cn.xs8.app.activity.Xs8_FeedbackActivity;
import cn.xs8.app.activity.Xs8_LoginActivity;
import cn.xs8.app.activity.Xs8_MoreActivity;
import cn.xs8.app.activity.Xs8_RegisterAtivity;
import cn.xs8.app.activity.Xs8_RewardActivity;
import cn.xs8.app.activity.Xs8_UserChangePWActivity;
import cn.xs8.app.activity.Xs8_UserInfoActivity;
import cn.xs8.app.activity.Xs8_WebViewActivity;
import cn.xs8.app.activity.xs8_HelpActivity;
import cn.xs8.app.content.Book;
import cn.xs8.app.reader.activity.Xs8_LoginActivityFloat;
import cn.xs8.app.reader.content.IntentReadbookInfo;

/**
 * 界面跳转。转场动画由调用者负责。
 */
public class ActivityM {

	/**
	 * A bare intent with no extras or flags, so each call opens a new instance on top of the
	 * caller.
	 */
	private static void start(Activity activity, Class<?> target) {
		activity.startActivity(new Intent(activity, target));
	}

	/** 已打开的界面回到前台，由 onNewIntent 接收 */
	private static Intent reuse(Activity activity, Class<?> target) {
		Intent i = new Intent(activity, target);
		// CLEAR_TOP finishes every activity above an existing instance of target, and SINGLE_TOP
		// keeps that instance instead of recreating it. When no instance exists, a new one starts
		// as usual.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return i;
	}

	public static void toMain(Activity activity) {
		activity.startActivity(reuse(activity, Single_MainActivity.class));
	}

	public static void toBookShelf(Activity activity) {
		start(activity, Xs8_BookShelfActivity.class);
	}

	public static void toMore(Activity activity) {
		start(activity, Xs8_MoreActivity.class);
	}

	public static void toUserInfoActivity(Activity activity) {
		start(activity, Xs8_UserInfoActivity.class);
	}

	/**
	 * The userfor value travels under the extra key "user".
	 */
	public static void toLoginActivity(Activity activity, String userfor) {
		Intent i = new Intent(activity, Xs8_LoginActivity.class);
		i.putExtra("user", userfor);
		activity.startActivity(i);
	}

	public static void toRegister(Activity activity) {
		start(activity, Xs8_RegisterAtivity.class);
	}

	public static void toBookShop(Activity activity, String url) {
		// Makes client_auth the url's last, empty parameter, added only once. Example:
		// ".../shop/x" becomes ".../shop/x?client_auth=", and ".../x?a=1" becomes
		// ".../x?a=1&client_auth=". A url already ending in either form is left alone, and a null
		// url is passed on as null.
		if (url != null && !url.endsWith("?client_auth=") && !url.endsWith("&client_auth=")) {
			url += url.contains("?") ? "&client_auth=" : "?client_auth=";
		}
		Intent i = reuse(activity, Xs8_BookShopActivity.class);
		i.putExtra("url", url);
		activity.startActivity(i);
	}

	public static void toOtherWebView(Activity activity, String url) {
		// Other web pages open as a new instance with the url unchanged and no client_auth added.
		Intent i = new Intent(activity, Xs8_WebViewActivity.class);
		i.putExtra("url", url);
		activity.startActivity(i);
	}

	public static void toBookChapter(Activity activity, String bid) {
		Intent i = new Intent(activity, Xs8_BookChapterActivity.class);
		// bid must be a decimal integer string, or parseInt throws NumberFormatException before
		// anything starts. The chapter position is set to IntentReadbookInfo.INT_FAILD.
		new IntentReadbookInfo(Integer.parseInt(bid), IntentReadbookInfo.INT_FAILD).writeToIntent(i);
		activity.startActivity(i);
	}

	/**
	 * info is written into the intent as given, and the result comes back to the caller under
	 * requestCode.
	 */
	public static void toBookChapterForResult(Activity activity, IntentReadbookInfo info, int requestCode, Book book) {
		Intent i = new Intent(activity, Xs8_BookChapterActivity.class);
		info.writeToIntent(i);
		activity.startActivityForResult(i, requestCode);
	}

	public static void toComment(Activity activity, String bid, String bookName) {
		activity.startActivity(bookIntent(activity, Xs8_CommentActivity.class, bid, bookName));
	}

	public static void toReward(Activity activity, String bid, String bookName) {
		activity.startActivity(bookIntent(activity, Xs8_RewardActivity.class, bid, bookName));
	}

	/**
	 * Shared by the comment and reward screens: both receive bid and bookName as string extras.
	 */
	private static Intent bookIntent(Activity activity, Class<?> target, String bid, String bookName) {
		Intent i = new Intent(activity, target);
		i.putExtra("bid", bid);
		i.putExtra("bookName", bookName);
		return i;
	}

	public static void toLoginFloat(Activity activity, String url) {
		Intent i = new Intent(activity, Xs8_LoginActivityFloat.class);
		i.putExtra("url", url);
		activity.startActivity(i);
	}

	/**
	 * The reading position is written only when both bid and tid are given, and both must then
	 * parse as integers. With either one null, the login page opens with no position.
	 */
	public static void toLoginFloatResult(Activity activity, int requestCode, String bid, String tid) {
		Intent i = new Intent(activity, Xs8_LoginActivityFloat.class);
		if (bid != null && tid != null) {
			new IntentReadbookInfo(Integer.parseInt(bid), Integer.parseInt(tid)).writeToIntent(i);
		}
		activity.startActivityForResult(i, requestCode);
	}

	public static void toDownLoad(Activity activity) {
		start(activity, Xs8_DownloadActivity.class);
	}

	public static void toHelp(Activity activity) {
		start(activity, xs8_HelpActivity.class);
	}

	public static void toAbout(Activity activity) {
		start(activity, Xs8_AboutActivity.class);
	}

	public static void toFeedback(Activity activity) {
		start(activity, Xs8_FeedbackActivity.class);
	}

	public static void toBindMobile(Activity activity) {
		start(activity, Xs8_BindMobileActivity.class);
	}

	public static void toChangePassWord(Activity activity) {
		start(activity, Xs8_UserChangePWActivity.class);
	}

	/**
	 * The pay screen opens as a plain new instance on top of the caller.
	 */
	public static void toPayActivity(Activity activity) {
		start(activity, Xs8_AlipayActivity.class);
	}
}
