/*
 * Shared reader settings: touch and animation timings, font and line-padding ranges, page padding,
 * preference keys, background drawables and day/night colour tables. Most are final. The non-final
 * statics such as FONT_SIZE_USER, LINE_PADDING_USER, BACKAGEGROUND_USER and COLOR_DAY_OR_NIGHT are
 * global state that any code can change at run time.
 */
package cn.xs8.app.reader.comment;

import app.comment.R;

import cn.xs8.app.global.CommentConfig;

public class Constant {

	public static final int  MOVE_LIMTE_BY_PX = 3;
	public static final int CLICK_TIME_MAX = 200;
	public static final int PAGE_ANIMATION_TIME = 250;
	public static final int DIALOG_TIME_OPEN = 250;
	public static final int ANIMATION_TIME_TOSETCONTENT = 300;
	public static final int CLICK_TIME_TEST_MAX = 120;
	public static final int SYSTEM_BAR_HEIGHT = 25;
	public static final int FONT_SIZE_DEFAULT = 22;

	public static final int FONT_SIZE_OFCHAPTER = 22;
	public static final int FONT_SIZE_BIGEST = 36;
	public static final int FONT_SIZE_SMALLEST = 12;
	/**
	 * Sizes run from 12 to 36, so with a step of 2 the default 22 is five steps above the smallest
	 * and seven below the largest.
	 */
	public static final int FONT_SIZE_DX = 2;
	/**
	 * Starts at -1, outside the 12..36 range.
	 */
	public static int FONT_SIZE_USER = -1;
	
	public static final int LINE_PADDING_DEFAULT = 12;
	public static final int LINE_PADDING_SMALLEST =  0;
	public static final int LINE_PADDING_BIGEST = 36;
	/**
	 * Starts at -1, outside the 0..36 padding range.
	 */
	public static int LINE_PADDING_USER = -1;
	
	public static final int BOOK_PAGE_PADDING_LEFT = 36;
	public static final int BOOK_PAGE_PADDING_RIGHT = 36;
	public static final int BOOK_PAGE_PADDING_TOP = 0;
	public static final int BOOK_PAGE_PADDING_BOTTOM = 0;
	public static final int BOOK_PAGE_TOPSIZE = 25;
	public static final int BOOK_PAGE_BOTTOMSIZE = 32;
	public static final int BASENUM_OFCENTER_X = 2;
	public static final int BAEENUM_OFCENTER_Y = 2;
	
	public static final int BASENUM_OF_CENTER_DIVER = 4;

	public static final String LINE_PADDING_KEY ="user_line_padding";
	public static final String FONT_SIZE_USER_KEY = "uesr_font_size";
	public static final String READER_BACKGROUND_KEY = "user_reader_backgroud";
	public static final String READER_PRE = "reader_pre";
	/**
	 * Starts at -1, which is none of the background indices 0..3.
	 */
	public static int BACKAGEGROUND_USER = -1;
	
	/**
	 * Index into COOLOR_MODE_SET: 0 is day, 1 is night, as the two POSITION constants say.
	 */
	public static int COLOR_DAY_OR_NIGHT = 0;
	public static final int COLOR_MODE_DAY_POSITION = 0;
	public static final int COLOR_MODE_NIGHT_POSITION = 1;
	public static final String COLOR_DAY_OR_NIGHT_KEY = "day_ro_night";
	
	/**
	 * Index 2 picks BACKGROUND_03, local_bk_scroll3, from BACKGROUND_ID_GROUP.
	 */
	public static final int BACKGROUND_DEFAULT= 2;
	public static final int BACKGROUND_INDEX_01 = 0;
	public static final int BACKGROUND_INDEX_02 = 1;
	public static final int BACKGROUND_INDEX_03 = 2;
	public static final int BACKGROUND_INDEX_04 = 3;
	
	public static final int BACKGROUND_01 = R.drawable.local_bk_scroll1;
	public static final int BACKGROUND_02 = R.drawable.local_bk_scroll2;
	public static final int BACKGROUND_03 = R.drawable.local_bk_scroll3;
	public static final int BACKGROUND_04 = R.drawable.local_bk_scroll4;
	/**
	 * Order matters: BACKGROUND_INDEX_01..04, values 0..3, index this array.
	 */
	public static final int[] BACKGROUND_ID_GROUP = new int[]{
				BACKGROUND_01,
				BACKGROUND_02,
				BACKGROUND_03,
				BACKGROUND_04
	};

	
	/**
	 * Inner indices of each colour row: text, page background, chapter info.
	 */
	public static final int COLOR_TEXT_PAINT_POSITION = 0;
	public static final int COLOR_BACKGROUND_POSITION = 1;
	public static final int COLOR_BOOK_CHAPTER_INFO_POSITION = 2;

	
	/**
	 * ARGB ints; the night text and both chapter-info colours have alpha below FF, so they are
	 * partly transparent.
	 */
	public static final int COLOR_TEXT_PAINT_NIGHT = 0XCCC1C1C1;
	public static final int COLOR_TEXT_PAINT_DAY = 0XFF000000;
	
	
	public static final int COLOR_BACKGROUND_NIGHT = 0XFF222222;
	public static final int COLOR_BACKGTOUND_DAY = 0XFFF1F1F1;
	
	public static final int COLOR_BOOK_CHAPTER_INFO_NIGHT = 0XBBF1F1F1;
	public static final int COLOR_BOOK_CHAPTER_INFO_DAY = 0XBB222222;
	
	
	
	private static final int[] COLOR_NIGHT = new int[]{
			COLOR_TEXT_PAINT_NIGHT,
			COLOR_BACKGROUND_NIGHT,
			COLOR_BOOK_CHAPTER_INFO_NIGHT
	};
	private static final int[] COLOR_DAY = new int[]{
			COLOR_TEXT_PAINT_DAY,
			COLOR_BACKGTOUND_DAY,
			COLOR_BOOK_CHAPTER_INFO_DAY
	};
	
	
	/**
	 * Outer index is the mode, inner the colour position; for example COOLOR_MODE_SET[1][1] is
	 * COLOR_BACKGROUND_NIGHT, 0XFF222222.
	 */
	public static final int[][] COOLOR_MODE_SET =new int[][]{
			COLOR_DAY,COLOR_NIGHT
	};
	
	
	

	public static byte [] password = CommentConfig.XSPDPDPDP;
	public static String READER_PAGE_OPERA_KEY = "reader_page_opera_key";
	public static String READER_PAGE_OPERA_GUNDONG_KEY = "reader_page_opera_gundong_key";

}
