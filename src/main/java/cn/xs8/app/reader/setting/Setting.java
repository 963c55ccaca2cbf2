/*
 * Persists the reader's appearance settings (font size, line padding, background and day/night
 * mode) in the "reader_pre" preference store. It also mirrors them into static fields of Constant.
 * The constructor runs once, on the first getInstance, and copies the stored values into Constant.
 * After that, each setter writes both Constant and storage, and the colour getters read whatever
 * mode Constant currently holds. The background is stored as an index into BACKGROUND_ID_GROUP,
 * but getUserBackGround returns, and setUserBakcgroundId accepts, the entry at that index.
 */
package cn.xs8.app.reader.setting;

import android.content.Context;

import cn.xs8.app.reader.comment.Constant;
import cn.xs8.app.reader.util.PreferenceUtil;

/**
 * 阅读主题
 *
 */
public class Setting {
	
	private final static String READER_SET_PRE = "reader_pre";
	private static Setting setting = null;
	/**
	 * Replaced on every getInstance call, so the preference methods below use the context passed
	 * last.
	 */
	private static Context context = null;
	private Setting(){
		init();
	}
	
	public static Setting getInstance(Context cont){
		Setting.context = cont;
		if(setting==null){
			setting = new Setting();
		}
		return setting;
	}
	
	private void init(){
		//初始化字体
		Constant.FONT_SIZE_USER = getUserFontSize();
		//初始化间距
		Constant.LINE_PADDING_USER = getUserLinePadding();
		//初始化背景选择id
		Constant.BACKAGEGROUND_USER = getUserBackGround();
		//初始化颜色亮度
		Constant.COLOR_DAY_OR_NIGHT = getUserColorModeDayOrNight();
	}
	
	public int getBackageColor(){
		// Looks up a table indexed first by the current day/night mode, then by the colour role;
		// the two getters below differ only in the role column.
		return Constant.COOLOR_MODE_SET[Constant.COLOR_DAY_OR_NIGHT][Constant.COLOR_BACKGROUND_POSITION];
	}
	
	public int getInfoTextColor(){
		return Constant.COOLOR_MODE_SET[Constant.COLOR_DAY_OR_NIGHT][Constant.COLOR_BOOK_CHAPTER_INFO_POSITION];
	}
	
	public int getTextColor(){
		return Constant.COOLOR_MODE_SET[Constant.COLOR_DAY_OR_NIGHT][Constant.COLOR_TEXT_PAINT_POSITION];
	}
	
	/**
	 * 获取用户最后一次阅读的背景
	 * @return
	 */
	public int getUserBackGround() {
		int backgroudRid =  PreferenceUtil.readIntValuse(context, READER_SET_PRE, "user_reader_backgroud", Constant.BACKGROUND_DEFAULT);
		// The stored value is an index into BACKGROUND_ID_GROUP. Only 0..3 are accepted; anything
		// else falls back to 2.
		if(backgroudRid>=0&&backgroudRid<4){//用户的阅读背景是合法的
			backgroudRid = backgroudRid;
		}else{//否则默认为第 2 种
			backgroudRid = Constant.BACKGROUND_DEFAULT;
		}
		// Returns the group entry, not the index. For example, a stored 7 fails the range check
		// and yields BACKGROUND_ID_GROUP[BACKGROUND_DEFAULT]; init copies this entry into
		// Constant.BACKAGEGROUND_USER.
		return Constant.BACKGROUND_ID_GROUP[backgroudRid];
		
	}
	
	/**
	 * 获取用户最后一次阅读的模式
	 * @return
	 */
	public int getUserColorModeDayOrNight(){
		// The stored mode is returned as written, with no range check.
		return PreferenceUtil.readIntValuse(context, READER_SET_PRE, "day_ro_night", Constant.COLOR_MODE_DAY_POSITION);
	}
	
	/**
	 * 获取用户最后一次阅读的字体大小
	 * @return
	 */
	public int getUserFontSize() {
		return PreferenceUtil.readIntValuse(context, READER_SET_PRE, "uesr_font_size", Constant.FONT_SIZE_DEFAULT);
	}
	
	/**
	 * 阅读行间距设置
	 * @return
	 */
	public int getUserLinePadding(){
		
		return PreferenceUtil.readIntValuse(context, READER_SET_PRE, "user_line_padding", Constant.LINE_PADDING_DEFAULT);
	}
	
	/**
	 * true until the reader's guide overlay has been dismissed once
	 * @return
	 */
	public boolean isReaderFirstUse(){
		return PreferenceUtil.readBooleanValuse(context, READER_SET_PRE, Constant.READER_PAGE_OPERA_KEY, true);
	}
	
	/**
	 * true until the auto-scroll guide overlay has been dismissed once
	 */
	public boolean isReaderFirstUseGundong(){
		return PreferenceUtil.readBooleanValuse(context, READER_SET_PRE, Constant.READER_PAGE_OPERA_GUNDONG_KEY, true);
	}
	
	/**
	 * 阅读设置重置
	 */
	public void reset() {
		setUserFontSize(Constant.FONT_SIZE_DEFAULT);
		setUserLinePadding(Constant.LINE_PADDING_DEFAULT);
		
		// Passes the group entry, not the index, because setUserBakcgroundId maps entries back to
		// indexes before storing.
		setUserBakcgroundId(Constant.BACKGROUND_ID_GROUP[Constant.BACKGROUND_DEFAULT]);
		setUserColorModeDayOrNight(Constant.COLOR_MODE_DAY_POSITION);
	}
	
	/**
	 * false once the reader's guide overlay has been dismissed
	 * @param isFirst
	 */
	public void setReaderFirstUse(boolean isFirst){
		PreferenceUtil.witerBooleanValuse(context, READER_SET_PRE, Constant.READER_PAGE_OPERA_KEY, isFirst);
	}
	
	public void setReaderFirstUseGundong(boolean isFirstUseGundong){
		PreferenceUtil.witerBooleanValuse(context, READER_SET_PRE, Constant.READER_PAGE_OPERA_GUNDONG_KEY, isFirstUseGundong);
	}
	
	/**
	 * 设置用户背景
	 * @param backgroundId
	 */
	public boolean setUserBakcgroundId(int backgroundId){
		// Constant keeps the entry value, while storage receives the index found by the loop
		// below.
		Constant.BACKAGEGROUND_USER = backgroundId;
		// Replaces the argument with the index of the entry equal to it. If no entry matches, the
		// raw argument is stored, and on the next read getUserBackGround applies its 0..3 check to
		// it.
		for(int i = 0;i<Constant.BACKGROUND_ID_GROUP.length;i++){
			if(backgroundId==Constant.BACKGROUND_ID_GROUP[i]){
				backgroundId = i;
			}
		}
		
		return PreferenceUtil.witerIntValuse(context, READER_SET_PRE, "user_reader_backgroud", backgroundId);
	}
	
	/**
	 * 设置用户模式
	 * @param model
	 */
	public boolean setUserColorModeDayOrNight(int model){
		// Constant is updated before the write, so the colour getters switch modes immediately,
		// even if the write's result is false.
		Constant.COLOR_DAY_OR_NIGHT = model;
		return PreferenceUtil.witerIntValuse(context, READER_SET_PRE, "day_ro_night", model);
	}
	
	/**
	 * 设置用户文字大小
	 */
	public boolean setUserFontSize(int size){
		Constant.FONT_SIZE_USER = size;
		 return PreferenceUtil.witerIntValuse(context, READER_SET_PRE, "uesr_font_size", size);
	}
	
	public boolean setUserLinePadding(int padding){
		Constant.LINE_PADDING_USER = padding;
		return PreferenceUtil.witerIntValuse(context, READER_SET_PRE, "user_line_padding", padding);
	}
}
