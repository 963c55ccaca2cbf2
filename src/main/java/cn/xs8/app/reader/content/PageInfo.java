/*
 * Holds the page geometry and text style for the reading view and works out how many text lines
 * fit on a page. The shared Paint carries the font size and colour, and getLineH measures line
 * height from it. getLineCount and getLinePadding then divide the vertical space left after the
 * paddings, title area and bottom area by that height.
 */
package cn.xs8.app.reader.content;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class PageInfo {
	// / 页面的宽度
	private int mWidth = 0;
	// / 页面的高度
	private int mHeight = 0;
	// / 页面左边的补边
	private int mPaddingLeft = 0;
	// / 页面右边的补边
	private int mPaddingRight = 0;
	// / 页面顶部的补边
	private int mPaddingTop = 0;
	// / 页面底部的补边
	private int mPaddingBottom = 0;
	// / 页面标题区域的留空
	private int mPageTitleTop = 0;
	// / 页面底部的留空
	private int mPageBottomSize = 0;
	// 阅读界面的背景
	private Drawable mBackground;
	// / 阅读的字体大小
	private int mFontSize = 0;
	// / 阅读界面的字体颜色
	private int mFontColor = 0;
	// / 画笔
	private Paint mPaint = new Paint();
	// 页行间显示
	private int mPageLinePadding = 0;

	// / 控制调试信息是否显示
	private boolean DEBUG = false;

	/**
	 * Public and never read or written in this class.
	 */
	public int level;

    /**
     * The paint is coloured here, but mFontColor stays 0, so getFontColor returns 0 until
     * setFontColor is called.
     */
    public PageInfo(int pageWidth, int pageHeight, int fontSize, int fontColor) {

		mPaint.setAntiAlias(true);
		mPaint.setColor(fontColor);

		mPaint.setTextSize(fontSize);
		setHeight(pageHeight);
		setWidth(pageWidth);
		setFontSize(fontSize);
		
	}
    
	public Drawable getBackground() {
		return mBackground;
	}

	public int getFontColor() {
		return mFontColor;
	}

	public int getFontSize() {
		return mFontSize;
	}

	public int getHeight() {
		return mHeight;
	}

	// 得到一页中最大能存多少行
	public int getLineCount() {
		// Example: height 800, top and bottom padding 20 each, title area 40 and bottom area 40
		// leave 680; with a line height of 30, floor(680/30) gives 22 lines.
		float lineHeight = getLineH();
	
		float textHeight = (getHeight() - getPaddingTop()
				- getPaddingBottom() - getmPageTitleTop() - getmPageBottomSize());
		int lineCount = (int) Math.floor(textHeight / lineHeight);

		if (DEBUG)
			System.out.println("PageInfo.getLineCount()-->line count is:"
					+ lineCount);
		return lineCount;
	}

	public int getLineH() {
		// FontMetrics.top is negative, so bottom minus top is the full glyph height, and the
		// configured line gap is added before truncating to int.
		Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
		
		int lineHeight = (int) (fontMetrics.bottom - fontMetrics.top + getmPageLinePadding());
		return lineHeight;
	}

	public float getLinePadding() {
		float lineHeight = getLineH();
		float textHeight = (getHeight() - getPaddingTop()
				- getPaddingBottom() - getmPageTitleTop() - getmPageBottomSize());
		int lineCount = (int) Math.floor(textHeight / lineHeight);
		// The leftover height is spread over the lines, so in the 680/30 example (680-660)/22 is
		// about 0.91 extra per line; if no line fits, lineCount is 0 and this float division gives
		// NaN or infinity instead of throwing.
		float lineOffset = (textHeight - lineHeight * lineCount)/lineCount;

		return lineOffset;
	}

	/**
	 * Width available to a text line once the left and right padding are removed.
	 */
	public int getMaxWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	public int getPaddingBottom() {
		return mPaddingBottom;
	}

	public int getPaddingLeft() {
		return mPaddingLeft;
	}

	public int getPaddingRight() {
		return mPaddingRight;
	}

	public int getPaddingTop() {
		return mPaddingTop;
	}

	public Paint getPaint() {
		return mPaint;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getmPageBottomSize() {
		return mPageBottomSize;
	}

	public int getmPageLinePadding() {
		return mPageLinePadding;
	}

	public int getmPageTitleTop() {
		return mPageTitleTop;
	}

	public void setBackground(Drawable mBackground) {
		// The bounds come from the width and height at call time, so a later size change does not
		// resize this drawable; a null argument throws here.
		mBackground.setBounds(0, 0, getWidth(), getHeight());
		this.mBackground = mBackground;
	}

	// 设置阅读字体颜色
	public void setFontColor(int mFontColor) {
		this.mFontColor = mFontColor;
		mPaint.setColor(mFontColor);
	}

	// 设置阅读字体大少

	public void setFontSize(int mFontSize) {
		this.mFontSize = mFontSize;
		// Text size goes onto the paint, so getLineH and getLineCount change with it.
		mPaint.setTextSize(this.mFontSize);
	}

	public void setHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	// 设置边框
	public void setPadding(int mPaddingLeft, int mPaddingRight,
			int mPaddingTop, int mPaddingBottom) {
		this.mPaddingLeft = mPaddingLeft;
		this.mPaddingRight = mPaddingRight;
		this.mPaddingTop = mPaddingTop;
		this.mPaddingBottom = mPaddingBottom;

	}

	/**
	 * Replaces the shared paint; later font size and colour setters act on the new one, but values
	 * already set on the old paint are not copied over.
	 */
	public void setPaint(Paint mPaint) {
		this.mPaint = mPaint;
	}

	public void setWidth(int mWidth) {
		this.mWidth = mWidth;
	}

	public void setmPageBottomSize(int mPageBottomSize) {
		if (DEBUG)
			System.out.println("PageInfo.setmPageBottomSize()-->"
					+ mPageBottomSize);
		this.mPageBottomSize = mPageBottomSize;
	}

	public void setmPageLinePadding(int mPageLinePadding) {
		this.mPageLinePadding = mPageLinePadding;
	}

	public void setmPageTitleTop(int mPageTitleTop) {
		if (DEBUG)
			System
					.out.println("PageInfo.setmPageTitleTop()-->"
							+ mPageTitleTop);
		this.mPageTitleTop = mPageTitleTop;
	}

	/**
	 * Callback set for changes to width, height, font size, font colour and padding; this class
	 * never calls it.
	 */
	interface OnInfoChangeListener {
		void changeWidth(int width);

		void changeHeight(int height);

		void changeFontsize(int size);

		void changeFontColor(int color);

		void changePadding(int left, int right, int top, int bottom);
	}

}
