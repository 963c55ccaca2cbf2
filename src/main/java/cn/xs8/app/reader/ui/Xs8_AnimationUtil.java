/*
 * Static helpers that load the four slide animations from resources and swap two views with them.
 * Each swap makes the incoming view visible and the outgoing one invisible before starting both
 * animations; the incoming animation keeps its end state (fill-after on), and the outgoing one
 * does not.
 */
package cn.xs8.app.reader.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.comment.R;

public class Xs8_AnimationUtil {
	
	
	public static Animation getLRinAnimation(Context ctx){ //left to right  left in
		return AnimationUtils.loadAnimation(ctx, R.anim.slide_in_left);
	}
	
	public static Animation getLRoutAnimation(Context ctx){ //left to right  right out
		return AnimationUtils.loadAnimation(ctx, R.anim.slide_out_right);
	}
	

	public static Animation getRLinAnimation(Context ctx){ //Right to left  Right in
		return AnimationUtils.loadAnimation(ctx, R.anim.slide_in_right);
	}
	
	public static Animation getRLoutAnimation(Context ctx){ //Right to left  Left out
		return AnimationUtils.loadAnimation(ctx, R.anim.slide_out_left);
	}

	
	/**
	 * Left-to-right swap: the incoming view slides in from the left while the outgoing one slides
	 * out to the right.
	 */
	public static void startAnimationLR(Context ctx,final View  viewIn,final View viewOut){
		viewIn.setVisibility(View.VISIBLE);
		viewOut.setVisibility(View.INVISIBLE);
		Animation aIn = getLRinAnimation(ctx);
		Animation aO = getLRoutAnimation(ctx);
		aIn.setFillAfter(true);
		aO.setFillAfter(false);
		viewIn.startAnimation(aIn);
		viewOut.startAnimation(aO);
	}
	
	/**
	 * Right-to-left swap: the incoming view slides in from the right while the outgoing one slides
	 * out to the left.
	 */
	public static void startAnimationRL(Context ctx,final View viewIn,final View viewOut){
		viewIn.setVisibility(View.VISIBLE);
		viewOut.setVisibility(View.INVISIBLE);
		Animation aIn = getRLinAnimation(ctx);
		Animation aO = getRLoutAnimation(ctx);
		aIn.setFillAfter(true);
		aO.setFillAfter(false);
		viewIn.startAnimation(aIn);
		viewOut.startAnimation(aO);
	}
}
