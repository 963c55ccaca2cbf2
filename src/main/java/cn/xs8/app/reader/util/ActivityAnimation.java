/*
 * Static helpers that each call overridePendingTransition on the given Activity with a fixed pair
 * of enter and exit animations, so they only take effect when called right after startActivity or
 * finish.
 */
package cn.xs8.app.reader.util;

import android.app.Activity;

import app.comment.R;

/**
 * 这是动画通用类，所有动画都调用该类来实现
 */
public class ActivityAnimation {
	
	public static void animation_Alpha(Activity activity) {
		activity.overridePendingTransition(R.anim.fade_in_fast,R.anim.fade_out_fast);
	}

	public static void animation_SlideInLeft(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);
	}
	
	public static void animation_Right_Left(Activity activity){
		activity.overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
	}

	public static void animation_SlideInRight(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}
	
	public static void animation_TransInLeft(Activity activity){
		activity.overridePendingTransition(R.anim.trans_in_ltor, R.anim.trans_out_ltor);
	}
	
	public static void animation_TransInRight(Activity activity){
		activity.overridePendingTransition(R.anim.trans_in_rtol, R.anim.trans_out_rtol);
	}
	
	/**
	 * Uses the same pair as animation_SlideInRight, but is kept separate so the reader transition
	 * can change on its own.
	 */
	public static void animation_RoReader(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	/**
	 * Same pair as animation_SlideInLeft, applied when the reader closes.
	 */
	public static void animation_ReaderFinash(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);
	}

	/**
	 * Delegates, so changing animation_SlideInRight also changes the chapter transition.
	 */
	public static void animation_ToChapter(Activity activity) {
		animation_SlideInRight(activity);
	}

	public static void animation_ChapterFinash(Activity activity) {
		animation_SlideInLeft(activity);
	}
	/**
	 * The default transition is the fast fade pair.
	 */
	public static void defaultAnimation(Activity activity){
		animation_Alpha(activity);
	}
	
}
