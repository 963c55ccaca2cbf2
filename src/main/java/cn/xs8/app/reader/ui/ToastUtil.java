package cn.xs8.app.reader.ui;

import android.content.Context;

import cn.xs8.app.Xs8_Application;

public class ToastUtil {


	/**
	 * @param msg 显示的消息
	 * @param duration 未使用
	 */
	public static void showToast(Context context,String msg, int duration) {
		// context and duration are ignored; the application object shows the message.
		Xs8_Application.showText(msg);
	}
}
