/*
 * Stores app-wide flags in the "globe_set" preference store: first-use flags, the last check-in
 * time with its points, and the first-launch time. getInstance creates one shared instance lazily,
 * and every read and write goes through the static PreferenceUtil helpers with the static context.
 * canPunch and punch work as a pair: punch stores the current time, and canPunch compares that
 * time's calendar day with today.
 */
package cn.xs8.app.reader.setting;

import android.content.Context;

import cn.xs8.app.reader.util.PreferenceUtil;

import java.util.Date;

public class GlobeSet extends PreferenceUtil{

	private static final String GOLBE_APP_INIT="app_init";//第一次使用的标志
	private static final String KEY_ISFIRST_USE_MAIN = "is_first_use_main";//第一次进入主书架标志key
	private static final String KEY_ISFAST_USE_BOOKSHLF="is_fast_use_bookself";//是否使用快速书架
	private static final String KEY_PUNCH_POINT="punch_point";//签到积分
	private static final String KEY_LAST_PUNCH_TIME="last_punch_time";//上一次打卡时间
	private static final String KEY_FIRSTINTIME="first_in_time";
	private static final String GOLBE_SET_PRE = "globe_set";
	private static GlobeSet setting = null;
	/**
	 * Shared by every caller and replaced on each getInstance call, even when the instance already
	 * exists, so later reads and writes use the context passed last.
	 */
	private static Context context = null;
	private GlobeSet(){
		init();
	}
	public static GlobeSet getInstance(Context cont){
		GlobeSet.context = cont;
		if(setting==null){
			setting = new GlobeSet();
		}
		return setting;
	}
	
	private void init(){
	
	}
	
	public boolean canPunch(){
		boolean result = true;
		// An empty value means no check-in has been recorded, so the result stays true.
		String time = readStringValuse(context,GOLBE_SET_PRE,KEY_LAST_PUNCH_TIME,"");
		if(!time.equals("")){
		try{
		long times = Long.parseLong(time);
		Date date = new Date(times);
		Date todayDate = new Date(System.currentTimeMillis());
		// The comparison is by local calendar day, not by 24 hours elapsed: a check-in at 23:50
		// yesterday allows another at 00:10 today.
		if(date.getYear()==todayDate.getYear()
				&&date.getMonth()==todayDate.getMonth()
				&&date.getDate()==todayDate.getDate()){
			result = false;
		}else{
			result = true;
		}
		}catch(NumberFormatException e){
			result = true;
		}
		}
		
		
		return result;
	}
	
	public int getPunchCount(){
		// Returns 0 until punch(int) has run. That method overwrites the value rather than adding
		// to it.
		return readIntValuse(context,GOLBE_SET_PRE,KEY_PUNCH_POINT,0);
	}
	
	/**
	 * 应用初始化标志，未设置时为 true
	 * @return
	 */
	public boolean isAppInit(){
		return readBooleanValuse(context, GOLBE_SET_PRE, GOLBE_APP_INIT, true);
	}
	
	/**
	 * true 为第一次进入,若 false 则不为第一次
	 * @return
	 */
	public boolean isBookshelfFirstUse(){
		return readBooleanValuse(context,GOLBE_SET_PRE,KEY_ISFAST_USE_BOOKSHLF,true);
	}
	
	public boolean isMainFirstUse(){
			return readBooleanValuse(context,GOLBE_SET_PRE,KEY_ISFIRST_USE_MAIN,true);
	}
	
	
	
	/**
	 * 首次进入时记录时间，之后判断距首次进入是否已超过三天
	 */
	public boolean isThreeDay(){
		String time = readStringValuse(context,GOLBE_SET_PRE,KEY_FIRSTINTIME,"");
		boolean result = false;
		// The first call only records the current time and returns false.
		if(time.equals("")){
			witerStringValuse(context,GOLBE_SET_PRE,KEY_FIRSTINTIME,Long.toString(System.currentTimeMillis()));
		}else{
			try{
				long temp = Long.parseLong(time);
				Date date = new Date(temp);
				Date tDate = new Date(System.currentTimeMillis());
				try{
					// Integer division counts whole days only, and the test is s>3, so 3 days 23
					// hours gives false and 4 full days gives true.
					long s = (tDate.getTime()-date.getTime())/(24*60*60*1000L);
					if(s>3){
						result = true;
					}
				}catch(Exception e){
				}
			}catch(NumberFormatException e){
			}
		}
		return result;
	}
	
	/**
	 * 设置已签到
	 */
	public void punch(){
		witerStringValuse(context, GOLBE_SET_PRE, KEY_LAST_PUNCH_TIME, Long.toString(System.currentTimeMillis()));
	}
	
	/**
	 * 签到并且储存签到积分情况
	 */
	public void punch(int point){

		// Writes the check-in time first, then replaces the stored points with the given value.
		punch();
		witerIntValuse(context, GOLBE_SET_PRE, KEY_PUNCH_POINT, point);
	}
	


	
	//--------------------------------------------------------------
	/**
	 * 设置应用初始化标志
	 * @param isInit
	 */
	public void setAppInit(boolean isInit){
		witerBooleanValuse(context, GOLBE_SET_PRE,GOLBE_APP_INIT, isInit);
	}
	
	/**
	 * true 不是第一次使用这个功能
	 * 
	 * false  是第一次使用这个功能
	 * @param isFirst
	 */
	public void setBookshelfFirstUse(boolean isFirst){
		witerBooleanValuse(context, GOLBE_SET_PRE, KEY_ISFAST_USE_BOOKSHLF, isFirst);

	}
	
	/**
	 * true 不是第一次使用这个功能
	 * 
	 * false  是第一次使用这个功能
	 * @param isFirst
	 */
	public void setMainFirstUse(boolean isFirst){
		witerBooleanValuse(context, GOLBE_SET_PRE, KEY_ISFIRST_USE_MAIN, isFirst);

	}
	
	
}
