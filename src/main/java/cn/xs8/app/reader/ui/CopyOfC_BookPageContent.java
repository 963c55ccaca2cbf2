/*
 * Lays out chapter text into pages for a reader view and keeps three page buffers: the page
 * before, the current page and the page after. Each buffer is a list of lines plus an off-screen
 * bitmap. Three readers, for the current chapter and its two neighbours, supply the page text.
 * mCurrentPosition and mLastPagePosition mark where the current page starts and ends, and the
 * isFirstPage and isLastPage flags decide when a neighbouring chapter's edge page fills the
 * previous or next buffer. Navigation, search, snap and font or spacing changes update positions
 * and metrics, then rebuild the buffers through initReader or onDrawPage. dispatchDraw adds a
 * clock and battery level along the bottom.
 */
package cn.xs8.app.reader.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import cn.xs8.app.reader.comment.Constant;
import cn.xs8.app.reader.content.ChapterInfo;
import cn.xs8.app.reader.content.PageInfo;
import cn.xs8.app.reader.i._ReaderChapterProviderI;
import cn.xs8.app.reader.i._ReaderI;
import cn.xs8.app.reader.setting.Setting;
import cn.xs8.app.reader.util.PpUtils;
import cn.xs8.app.reader.wrap.StringReader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Each navigation step computes the previous, current and next pages together, so any of the three
 * bitmaps can be drawn without further layout.
 */
public class CopyOfC_BookPageContent extends View {
	private boolean DEBUG = false;
	/**
	 * Each flag is a separate bit, so FLAG_OP_MASK is 0x07 and covers all three, letting setFlags
	 * replace the operation bits in mFlag without touching other bits.
	 */
	static int FLAG_OP_NEXTPAGE = 0x01;
	static int FLAG_OP_FOREPAGE = 0x02;
	static int FLAG_OP_NONE = 0x04;
	static int FLAG_OP_MASK = FLAG_OP_NEXTPAGE | FLAG_OP_FOREPAGE | FLAG_OP_NONE;

	/**
	 * Each bitmap is paired with the canvas of the same role below. Both are replaced whenever the
	 * measured size changes, so a reference to an older canvas would draw into a bitmap that is no
	 * longer used.
	 */
	Bitmap currentPage;
	Bitmap forePage;
	Bitmap nextPage;
	Canvas currentcanvas;
	Canvas forecanvas;
	Canvas nextcanvas;

	Paint mDrawBitmapPaint;
	Paint mDrawTimePaint;
	Paint mDrawBattery;
	
	Canvas mTempCanvas;
	Paint mChapterTitlePaint;
	int mFlag = 0;
	/**
	 * Lines of the current, next and previous page as last laid out; onDrawPage draws them into
	 * currentcanvas, nextcanvas and forecanvas. mTempStrings is only scratch space for snapToPage.
	 */
	Vector<String> mCurrentStrings = new Vector<String>();
	Vector<String> mNextStrings = new Vector<String>();
	Vector<String> mPreStrings = new Vector<String>();
	Vector<String> mTempStrings = new Vector<String>();
	/**
	 * Character offsets in the current chapter: mCurrentPosition is where the current page starts
	 * and mLastPagePosition is where it ends, which is also where the next page begins.
	 */
	int mCurrentPosition = 0;
	int mLastPagePosition = 0;

	/**
	 * The chapter flags are true when the provider returned no neighbouring chapter. The page
	 * flags describe only the current chapter's reader, so the public isFirstPage() and
	 * isLastPage() combine both kinds to mean the start or end of the whole book.
	 */
	boolean isLastChapter = false;
	boolean isFirstChapter = false;
	boolean isLastPage = false;
	boolean isFirstPage = false;

	Calendar calendar = Calendar.getInstance();
	/**
	 * System.nanoTime of the last dispatchDraw; updata compares against it to limit redraws to
	 * about one per second.
	 */
	long updataTime = 0;
	
	Setting setting;
	/**
	 * Battery percentage drawn at the bottom right; it starts from the page info and is replaced
	 * by each updata call.
	 */
	int level;

	/**
	 * 初始化
	 * 
	 * @param context
	 * @param currentChapterInfo
	 * @param chapterProvider
	 */
	public CopyOfC_BookPageContent(Context context,
			ChapterInfo currentChapterInfo,
			_ReaderChapterProviderI chapterProvider) {
		super(context);

		// Page metrics come before the readers because each reader is given its max width, font
		// size and line count from mPageInfo; the width and height read here are replaced once the
		// view is measured.
		setting = Setting.getInstance(context);
		
		mPageInfo = new PageInfo(0, 0, Constant.FONT_SIZE_USER,
				setting.getTextColor());
		mPageInfo.setPadding(36, 36, 0, 0);
		mPageWidth = mPageInfo.getWidth();
		mPageHeight = mPageInfo.getHeight();
		// The title band and bottom band are given in dp and converted to pixels for the device
		// density.
		mPageInfo.setmPageTitleTop(PpUtils.dip2px(getContext(), 25));
		mPageInfo.setmPageBottomSize(PpUtils.dip2px(getContext(), 32));
		mPageTitleTop = mPageInfo.getmPageTitleTop();
		mPageBottomSize = mPageInfo.getmPageBottomSize();

		mPageLinePadding = mPageInfo.getLinePadding();
		// The current chapter's reader opens at the chapter info's stored position, while
		// neighbouring readers start at 0; init reads this position back as the first page start.
		mReader = new StringReader(currentChapterInfo.getChapter_content(),
				currentChapterInfo.getPosition());
		mReader.setMaxWidth(mPageInfo.getMaxWidth());
		mReader.setFontSize(mPageInfo.getFontSize());
		mReader.setLineCount(mPageInfo.getLineCount());

		mChapterProvider = chapterProvider;
		mCurChapter = currentChapterInfo;

		// A null from the provider means there is no chapter on that side. No reader is then built
		// for it, and loadInPreChapter and loadInNextChapter check the same flags before using
		// one.
		mPreChapter = chapterProvider.requestPreChapter(mCurChapter);
		mNextChapter = chapterProvider.requestNextChapter(mCurChapter);
		isFirstChapter = (mPreChapter == null);
		isLastChapter = (mNextChapter == null);
		if (!isFirstChapter) {
			mPreChapterReader = new StringReader(
					mPreChapter.getChapter_content(), 0);
			mPreChapterReader.setMaxWidth(mPageInfo.getMaxWidth());
			mPreChapterReader.setFontSize(mPageInfo.getFontSize());
			mPreChapterReader.setLineCount(mPageInfo.getLineCount());
		}
		if (!isLastChapter) {
			mNextChapterReader = new StringReader(
					mNextChapter.getChapter_content(), 0);
			mNextChapterReader.setMaxWidth(mPageInfo.getMaxWidth());
			mNextChapterReader.setFontSize(mPageInfo.getFontSize());
			mNextChapterReader.setLineCount(mPageInfo.getLineCount());
		}
		if (DEBUG) {
			System.out
					.println("C_BookPageContent.construt-->isFirstChapter:"
							+ isFirstChapter + ",isLastChapter:"
							+ isLastChapter);
		}
		init();
	}

	private void init() {
		// Starts with only the no-operation bit set.
		setFlags(FLAG_OP_NONE, FLAG_OP_MASK);
		// Tiny 10x10 bitmaps give onDrawPage canvases to draw into before the view is measured;
		// onMeasure and onLayout replace them with full-size ones.
		currentPage = Bitmap.createBitmap(10, 10, Config.ARGB_8888);
		forePage = Bitmap.createBitmap(10, 10, Config.ARGB_8888);
		nextPage = Bitmap.createBitmap(10, 10, Config.ARGB_8888);
		currentcanvas = new Canvas(currentPage);
		forecanvas = new Canvas(forePage);
		nextcanvas = new Canvas(nextPage);
		mDrawBitmapPaint = new Paint();
		mDrawBitmapPaint.setAntiAlias(true);

		// These text sizes are raw pixels, not scaled by density.
		mDrawBattery = new Paint();
		mDrawBattery.setAntiAlias(true);
		mDrawBattery.setTextAlign(Align.RIGHT);
		mDrawBattery.setTextSize(22);

		mDrawTimePaint = new Paint();
		mDrawTimePaint.setAntiAlias(true);
		mDrawTimePaint.setTextAlign(Align.LEFT);
		mDrawTimePaint.setTextSize(22);

		mChapterTitlePaint = new Paint();
		mChapterTitlePaint.setAntiAlias(true);
		mChapterTitlePaint.setTextAlign(Align.CENTER);
		mChapterTitlePaint.setTextSize(22);

		mTempCanvas = new Canvas();

		// setBackground is overridden to store the drawable and call onDrawPage, so it must run
		// after the canvases and paints above exist.
		if (mPageInfo.getBackground() != null) {
			setBackground(mPageInfo.getBackground());
		}
		mCurrentPosition = mReader.getCurrentPosition();
		// The resource background then replaces whatever the page info held.
		setBackground(getResources().getDrawable(
				Constant.BACKAGEGROUND_USER));

		initReader();
		level = getPageInfo().level;
	}

	/**
	 * Rebuilds all three line buffers around mCurrentPosition in one of three cases: the chapter
	 * start, the chapter end, or anywhere between. When the current page touches a chapter edge,
	 * the missing buffer is filled from the neighbouring chapter. It ends with onDrawPage and does
	 * not invalidate the view itself.
	 */
	private void initReader() {

		isLastPage = false;

		// At position 0 the previous buffer takes the last page of the previous chapter.
		if (mCurrentPosition == 0) {
			isFirstPage = true;

			loadInPreChapter();
			mReader.nextPage(mCurrentStrings, mCurrentPosition);
			// The reader's position after nextPage is taken as the end of the current page. If
			// that page already reaches the chapter end, the next buffer takes the next chapter's
			// first page instead.
			mLastPagePosition = mReader.getCurrentPosition();
			if (mReader.isLastPage()) {
				isLastPage = true;
				loadInNextChapter(0);
			} else {
				mReader.nextPage(mNextStrings, mLastPagePosition);
			}
		} else if (mCurrentPosition == getFileSize()) {
			isLastPage = true;

			mLastPagePosition = mCurrentPosition;
			mReader.prePage(mCurrentStrings, mCurrentPosition);

			mCurrentPosition = mReader.getCurrentPosition();
			loadInNextChapter(0);
			if (mReader.isFirstPage()) {
				isFirstPage = true;
				loadInPreChapter();
			} else {

				isFirstPage = false;

				mReader.prePage(mPreStrings, mCurrentPosition);
				// A previous page that reaches the chapter start is laid out again forward from
				// there, matching the layout used when paging forward from position 0.
				if (mReader.isFirstPage()) {
					mReader.nextPage(mPreStrings, mReader.getCurrentPosition());
				}
			}
		} else {

			// Mid-chapter case: previous page backwards from the start, current page forwards,
			// then the next page from where the current one ends.
			mReader.prePage(mPreStrings, mCurrentPosition);

			if (mReader.isFirstPage()) {
				mReader.nextPage(mPreStrings, mReader.getCurrentPosition());
			}
			mReader.nextPage(mCurrentStrings, mCurrentPosition);

			mLastPagePosition = mReader.getCurrentPosition();

			isFirstPage = false;
			if (mReader.isLastPage()) {
				loadInNextChapter(0);
				isLastPage = true;
			} else {
				isLastPage = false;
				mReader.nextPage(mNextStrings, mLastPagePosition);
			}
		}
		System.out.println("C_BookPageContent.initReader()-->" + "init "
				+ "isFirstpage:" + isFirstPage + ",isLastPage:" + isLastPage);
		onDrawPage();
	}

	/**
	 * Fills mNextStrings with the next chapter's page starting at pagePos; every caller passes 0,
	 * the next chapter's first page.
	 */
	private void loadInNextChapter(int pagePos) {
		// 如果不是最后一章则载入下一章内容
		if (!isLastChapter) {
			mNextChapterReader.nextPage(mNextStrings, pagePos);
		}
	}

	/**
	 * Fills mPreStrings with the previous chapter's last page by paging back from its file size.
	 */
	private void loadInPreChapter() {
		if (!isFirstChapter) {
			mPreChapterReader.prePage(mPreStrings,
					mPreChapterReader.getFileSize());
		}
	}

	/**
	 * Copies the measured size into mPageInfo, rereads line padding, and pushes max width, font
	 * size and line count into every reader that exists. It then rebuilds the pages at the
	 * unchanged mCurrentPosition, so the page start stays while page ends may move.
	 */
	private void requestNewPageInfo() {

		System.out.println("C_BookPageContent.requestNewPageInfo()-->width:"
				+ getMeasuredWidth() + ",height:" + getMeasuredHeight());
		getPageInfo().setHeight(getMeasuredHeight());
		getPageInfo().setWidth(getMeasuredWidth());
		mPageLinePadding = getPageInfo().getLinePadding();
		if (mReader != null) {
			mReader.setMaxWidth(getPageInfo().getMaxWidth());
			mReader.setFontSize(getPageInfo().getFontSize());
			mReader.setLineCount(getPageInfo().getLineCount());
		}
		if (mPreChapterReader != null) {
			mPreChapterReader.setMaxWidth(getPageInfo().getMaxWidth());
			mPreChapterReader.setFontSize(getPageInfo().getFontSize());
			mPreChapterReader.setLineCount(getPageInfo().getLineCount());
		}
		if (mNextChapterReader != null) {
			mNextChapterReader.setMaxWidth(getPageInfo().getMaxWidth());
			mNextChapterReader.setFontSize(getPageInfo().getFontSize());
			mNextChapterReader.setLineCount(getPageInfo().getLineCount());
		}

		initReader();
		postInvalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		calendar.setTimeInMillis(System.currentTimeMillis());
		canvas.drawText(""
				+ new SimpleDateFormat("HH:mm").format(new Date(System
						.currentTimeMillis())),
				getPageInfo().getPaddingLeft() + 12, mPageHeight - 12,
				mDrawTimePaint);
		canvas.drawText(level + "%",
				mPageWidth - 12 - getPageInfo().getPaddingRight(),
				mPageHeight - 12, mDrawBattery);
		updataTime = System.nanoTime();
	}

	/**
	 * Draws one line stretched or squeezed to fill maxWidth. A line shorter than maxWidth by more
	 * than two text sizes, or exactly maxWidth wide, is drawn as it is. Otherwise the difference
	 * is spread evenly over the characters: with maxWidth 600 and text size 22, a 20-character
	 * line measuring 580 is not below 556, so it gets (600-580)/20 = 1 px added after each glyph.
	 */
	public void drawLine(Canvas canvas, String string, Paint textPaint,
			float maxWidth, float x, float y) {
		float tmpPadding;
		float offset = 0;
		float[] widths = new float[string.length()];
		float count = string.length();
		textPaint.getTextWidths(string, widths);
		float w = textPaint.measureText(string);
		if (w < maxWidth - 2 * textPaint.getTextSize() || w == maxWidth) {
			canvas.drawText(string, x, y, textPaint);
			return;
		}

		// An over-wide line has each glyph's advance shrunk by the same share of the overflow.
		if (w > maxWidth) {

			tmpPadding = (w - maxWidth) / count;
			for (int j = 0; j < count; j++) {
				canvas.drawText(string.substring(j, j + 1), x + offset, y,
						textPaint);
				offset += widths[j] - tmpPadding;

			}
		} else if (w < maxWidth) {
			tmpPadding = (maxWidth - w) / count;
			for (int j = 0; j < count; j++) {
				canvas.drawText(string.substring(j, j + 1), x + offset, y,
						textPaint);
				offset += widths[j] + tmpPadding;
			}
		}
	}

	public Drawable getBackPage() {
		if (mPageInfo.getBackground() == null) {
			return null;
		}
		return mPageInfo.getBackground();
	}

	public ChapterInfo getCurrentChapter() {
		return mCurChapter;
	}

	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	/**
	 * 获取文件当前阅读的百分比进度 判断是否没有位移、是否读到尾部
	 * 
	 * @return 0~100%
	 */
	public int getCurrentProcess() {
		// Returns 100 whenever the current page ends at the chapter end, even though its start is
		// earlier. Otherwise it is an integer percentage of the page start: a start of 2500 in a
		// 10000-character chapter gives 25.
		if (mCurrentPosition == 0) {
			return 0;
		} else if (mLastPagePosition == getFileSize()) {
			return 100;
		} else {
			// mCurrentPosition * 100 is int arithmetic, so the result is truncated.
			return mCurrentPosition * 100 / getFileSize();
		}
	}

	/**
	 * <pre>
	 * 获取当前章节文件的的大小
	 * </pre>
	 * 
	 * @return
	 */
	public int getFileSize() {
		return mReader.getFileSize();
	}

	public PageInfo getPageInfo() {
		return mPageInfo;
	}

	public _ReaderChapterProviderI getmChapterProvider() {
		return mChapterProvider;
	}

	/**
	 * <pre>
	 * 获取当前书籍是否是第一章节的内容
	 * </pre>
	 * 
	 * @return 是否第一章节
	 */
	public boolean isFirstChapter() {
		return isFirstChapter;
	}

	/**
	 * <pre>
	 * 判断当前第一页
	 * </pre>
	 * 
	 * @return
	 */
	public boolean isFirstPage() {
		return isFirstChapter && isFirstPage;
	}

	/**
	 * <pre>
	 * 是否达到字体大小的极限了
	 * </pre>
	 * 
	 * @return true/false
	 */
	public boolean isFontSizeLagest() {
		// 36 and 12 are the same bounds that setFontLager and setFontSmaller clamp to.
		return mPageInfo.getFontSize() >= 36;
	}

	/**
	 * <pre>
	 * 判断是否已经到达设置字体大小的最低极限了
	 * </pre>
	 * 
	 * @return true/false
	 */
	public boolean isFontSizeSmallest() {
		return mPageInfo.getFontSize() <= 12;
	}

	public boolean isLastChapter() {
		return isLastChapter;
	}

	/**
	 * <pre>
	 * 判断当前页是不是最后一页
	 * </pre>
	 * 
	 * @return true/false
	 */
	public boolean isLastPage() {
		return isLastChapter && isLastPage;
	}

	/**
	 * Shifts the chapter window forward. The next chapter and its already configured reader become
	 * current, the neighbours are requested again from the provider, and reading restarts at
	 * position 0. It does nothing at the last chapter.
	 */
	public void nextChapter() {

		if (!isLastChapter) {
			mCurChapter = mNextChapter;
			mReader = mNextChapterReader;

			mPreChapter = getmChapterProvider().requestPreChapter(mCurChapter);

			mNextChapter = getmChapterProvider().requestNextChapter(mCurChapter);
			isFirstChapter = (mPreChapter == null);
			isLastChapter = (mNextChapter == null);

			// The previous reader is built fresh at position 0 rather than reusing the reader that
			// was current.
			if (!isFirstChapter) {
				mPreChapterReader = new StringReader(
						mPreChapter.getChapter_content(), 0);
				mPreChapterReader.setMaxWidth(getPageInfo().getMaxWidth());
				mPreChapterReader.setFontSize(getPageInfo().getFontSize());
				mPreChapterReader.setLineCount(getPageInfo().getLineCount());
			}
			if (!isLastChapter) {
				mNextChapterReader = new StringReader(
						mNextChapter.getChapter_content(), 0);
				mNextChapterReader.setMaxWidth(getPageInfo().getMaxWidth());
				mNextChapterReader.setFontSize(getPageInfo().getFontSize());
				mNextChapterReader.setLineCount(getPageInfo().getLineCount());

			}

			if (DEBUG)
				System.out
						.println("C_BookPageContent.nextChapter()-->isLastChapter:"
								+ isLastChapter);
			mCurrentPosition = 0;
			initReader();
			postInvalidate();
		}
	}

	/**
	 * Advances one page. At a chapter's last page it moves to the next chapter instead, which does
	 * nothing at the last page of the book. Otherwise the old page end becomes the new page start,
	 * and the three buffers are rebuilt from it.
	 */
	public void nextPage() {

		if (isFirstPage && isLastPage) {
			if (DEBUG) {
				System.out
						.println("T_BookPageContent.nextPage()-->" + "isFirstPage:" + isFirstPage + "isLastPage:" + isLastPage);
			}
		}
		if (isLastPage) {
			nextChapter();
		} else {
			if (isFirstPage) {
				mCurrentPosition = mLastPagePosition;
				// mPreStrings is rebuilt from the new start before nextPage moves the reader on; one
				// that reaches the chapter start is laid out forward again, as it was shown.
				mReader.prePage(mPreStrings, mCurrentPosition);
				if (mReader.isFirstPage()) {
					mReader.nextPage(mPreStrings, mReader.getCurrentPosition());
				}
				mReader.nextPage(mCurrentStrings, mCurrentPosition);
				mLastPagePosition = mReader.getCurrentPosition();

				isFirstPage = false;

				// If the new page reaches the chapter end, the next buffer takes the next
				// chapter's first page.
				if (mReader.isLastPage()) {
					isLastPage = true;
					loadInNextChapter(0);
				} else {
					isLastPage = false;
					mReader.nextPage(mNextStrings, mLastPagePosition);
				}
			} else {
				if (DEBUG)
					System.out
							.println("C_BookPageContent.nextPage()-->noinit reader in mid");

				// Same steps as the first-page branch, except that the previous page is not laid
				// out forward again here.
				mCurrentPosition = mLastPagePosition;
				mReader.prePage(mPreStrings, mCurrentPosition);
				mReader.nextPage(mCurrentStrings, mCurrentPosition);

				mLastPagePosition = mReader.getCurrentPosition();

				isFirstPage = false;

				if (mReader.isLastPage()) {
					isLastPage = true;
					loadInNextChapter(0);
					if (DEBUG)
						System.out
								.println("C_BookPageContent.nextPage()-->noinit reader in mid and this chapter is last page");
				} else {
					isLastPage = false;
					mReader.nextPage(mNextStrings, mLastPagePosition);
				}

			}
			onDrawPage();
		}
	}

	/**
	 * Repaints the three bitmaps: clear to light grey, draw the background, the lines, then a
	 * chapter title. The baseline of line i is (i+1)*lineH + i*linePadding + paddingTop +
	 * titleTop. For example, with lineH 30, padding 10, paddingTop 36 and titleTop 50, line i=2
	 * lands at 90+20+36+50 = 196.
	 */
	public void onDrawPage() {
		forecanvas.drawColor(0xfff1f1f1);// 清屏
		currentcanvas.drawColor(0xfff1f1f1);// 清屏
		nextcanvas.drawColor(0xfff1f1f1);// 清屏
		if (getBackPage() != null) {
			getBackPage().draw(forecanvas);
			getBackPage().draw(currentcanvas);
			getBackPage().draw(nextcanvas);
		}

		for (int i = 0; i < mPreStrings.size(); i++) {
			drawLine(forecanvas, mPreStrings.get(i), getPageInfo().getPaint(),
					getPageInfo().getMaxWidth(), getPageInfo().getPaddingLeft(),
					(i + 1) * getPageInfo().getLineH() + i * mPageLinePadding
							+ getPageInfo().getPaddingTop() + mPageTitleTop);
		}
		for (int i = 0; i < mCurrentStrings.size(); i++) {
			drawLine(
					currentcanvas,
					mCurrentStrings.get(i),
					getPageInfo().getPaint(),
					getPageInfo().getMaxWidth(),
					getPageInfo().getPaddingLeft(),
					(i + 1) * getPageInfo().getLineH() + i * mPageLinePadding
							+ getPageInfo().getPaddingTop() + mPageTitleTop);
		}
		for (int i = 0; i < mNextStrings.size(); i++) {
			drawLine(nextcanvas, mNextStrings.get(i), getPageInfo().getPaint(),
					getPageInfo().getMaxWidth(), getPageInfo().getPaddingLeft(),
					(i + 1) * getPageInfo().getLineH() + i * mPageLinePadding
							+ getPageInfo().getPaddingTop() + mPageTitleTop);
		}
		/**
		 * <pre>
		 * 画章节标题
		 */
		if (isFirstPage && !isFirstChapter) {
			// When the current page is a chapter's first page and a previous chapter exists, the
			// previous buffer holds that chapter's last page, so its title is shown.
			String title = mPreChapter.getChapter_title();
			drawLine(
					forecanvas,
					"" + title.substring(0, title.length() > 10 ? 10 : title.length()),
					mChapterTitlePaint, getPageInfo().getMaxWidth(),
					mPageWidth >> 1, mPageTitleTop - 6);
		} else {
			String title = mCurChapter.getChapter_title();
			drawLine(forecanvas, "" + title.substring(0, title.length() > 10 ? 10 : title.length()),
					mChapterTitlePaint, getPageInfo().getMaxWidth(),
					mPageWidth >> 1, mPageTitleTop - 6);
		}

		// Titles are cut to at most 10 characters and placed at half the page width, 6 px above
		// the title band's edge.
		String title = mCurChapter.getChapter_title();
		drawLine(currentcanvas, "" + title.substring(0, title.length() > 10 ? 10 : title.length()), mChapterTitlePaint,
				getPageInfo().getMaxWidth(), mPageWidth >> 1, mPageTitleTop - 6);

		// Likewise, the next buffer shows the next chapter's title only when it holds that
		// chapter's first page.
		if (isLastPage && !isLastChapter) {
			String title1 = mNextChapter.getChapter_title();
			drawLine(nextcanvas,
					"" + title1.substring(0, title1.length()<=10 ? title1.length() : 10),
					mChapterTitlePaint, getPageInfo().getMaxWidth(),
					mPageWidth >> 1, mPageTitleTop - 6);
		} else {
			String title1 = mCurChapter.getChapter_title();
			drawLine(nextcanvas,
					"" + title1.substring(0, title1.length()<=10 ? title1.length() : 10),
					mChapterTitlePaint, getPageInfo().getMaxWidth(),
					mPageWidth >> 1, mPageTitleTop - 6);
		}
	}

	/**
	 * onLayout and onMeasure both rebuild the bitmaps and canvases at full size and reflow the
	 * pages when the measured size differs from the cached one. Because the cached size is updated
	 * first, whichever runs first does the work and the other finds nothing changed.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (getMeasuredHeight() != mPageHeight
				|| getMeasuredWidth() != mPageWidth) {
			mPageWidth = getMeasuredWidth();
			mPageHeight = getMeasuredHeight();
			currentPage = Bitmap.createBitmap(mPageWidth, mPageHeight,
					Config.ARGB_8888);
			forePage = Bitmap.createBitmap(mPageWidth, mPageHeight,
					Config.ARGB_8888);
			nextPage = Bitmap.createBitmap(mPageWidth, mPageHeight,
					Config.ARGB_8888);
			currentcanvas = new Canvas(currentPage);
			forecanvas = new Canvas(forePage);
			nextcanvas = new Canvas(nextPage);
			getPageInfo().getBackground().setBounds(0, 0, getMeasuredWidth(),
					getMeasuredHeight());
			requestNewPageInfo();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getMeasuredHeight() != mPageHeight
				|| getMeasuredWidth() != mPageWidth) {
			mPageWidth = getMeasuredWidth();
			mPageHeight = getMeasuredHeight();
			currentPage = Bitmap.createBitmap(mPageWidth, mPageHeight,
					Config.ARGB_8888);
			forePage = Bitmap.createBitmap(mPageWidth, mPageHeight,
					Config.ARGB_8888);
			nextPage = Bitmap.createBitmap(mPageWidth, mPageHeight,
					Config.ARGB_8888);
			currentcanvas = new Canvas(currentPage);
			forecanvas = new Canvas(forePage);
			nextcanvas = new Canvas(nextPage);
			getPageInfo().getBackground().setBounds(0, 0, getMeasuredWidth(),
					getMeasuredHeight());
			requestNewPageInfo();
		}
	}

	/**
	 * Moves back one chapter and opens it at its file size, so initReader takes the end-of-chapter
	 * path and shows its last page. It does nothing at the first chapter.
	 */
	public void preChapter() {

		if (!isFirstChapter) {
			mCurChapter = mPreChapter;
			mReader = mPreChapterReader;

			mPreChapter = getmChapterProvider().requestPreChapter(mCurChapter);
			mNextChapter = getmChapterProvider().requestNextChapter(mCurChapter);
			isFirstChapter = (mPreChapter == null);
			isLastChapter = (mNextChapter == null);

			if (!isFirstChapter) {
				mPreChapterReader = new StringReader(
						mPreChapter.getChapter_content(), 0);
				mPreChapterReader.setMaxWidth(getPageInfo().getMaxWidth());
				mPreChapterReader.setFontSize(getPageInfo().getFontSize());
				mPreChapterReader.setLineCount(getPageInfo().getLineCount());
			}
			if (!isLastChapter) {
				mNextChapterReader = new StringReader(
						mNextChapter.getChapter_content(), 0);
				mNextChapterReader.setMaxWidth(getPageInfo().getMaxWidth());
				mNextChapterReader.setFontSize(getPageInfo().getFontSize());
				mNextChapterReader.setLineCount(getPageInfo().getLineCount());
			}
			if (DEBUG)
				System.out.println("C_BookPageContent.preChapter()-->isFirstChapter" + isFirstChapter);
			mCurrentPosition = mReader.getFileSize();
			initReader();
			postInvalidate();
		}

	}

	/**
	 * Steps back one page, or switches to the previous chapter at a chapter's first page.
	 * Otherwise the page being left becomes the next buffer, and the new current page is laid out
	 * backwards from the old start, which becomes its end.
	 */
	public void prePage() {

		if (isLastPage && isFirstPage) {
			if (DEBUG)
				System.out.println("T_BookPageContent.prePage()-->" + "isFirstPage:" + isFirstPage + "isLastPage:" + isLastPage);
		}
		if (isFirstPage) {
			if (DEBUG)
				System.out.println("T_BookPageContent.prePage()-->" + "isFirstPage:" + isFirstPage + "isLastPage:" + isLastPage);
			preChapter();
		} else {

			if (isLastPage) {

				if (DEBUG)
					System.out.println("T_BookPageContent.prePage()-->" + "isFirstPage:" + isFirstPage + "isLastPage:" + isLastPage);
				mReader.nextPage(mNextStrings, mCurrentPosition);
				mLastPagePosition = mCurrentPosition;
				mReader.prePage(mCurrentStrings, mLastPagePosition);

				mCurrentPosition = mReader.getCurrentPosition();
				isLastPage = false;

				// If the new current page is not at the chapter start, the previous buffer is
				// built backwards from its start. Otherwise the previous chapter's last page fills
				// it.
				if (!mReader.isFirstPage()) {
					mReader.prePage(mPreStrings, mCurrentPosition);

					if (mReader.isFirstPage()) {
						mReader.nextPage(mPreStrings,
								mReader.getCurrentPosition());
					}
					isFirstPage = false;
				} else {
					isFirstPage = true;
					loadInPreChapter();
				}
			} else {
				if (DEBUG)
					System.out.println("T_BookPageContent.prePage()-->" + "isFirstPage:" + isFirstPage + "isLastPage:" + isLastPage);
				mReader.nextPage(mNextStrings, mCurrentPosition);
				mLastPagePosition = mCurrentPosition;
				mReader.prePage(mCurrentStrings, mLastPagePosition);

				mCurrentPosition = mReader.getCurrentPosition();
				isLastPage = false;

				// When backing up reaches the chapter start, the current page is laid out forward
				// from there, which can change its end. mLastPagePosition and the next buffer are
				// therefore recomputed from the new end, and the previous buffer comes from the
				// previous chapter.
				if (mReader.isFirstPage()) {
					mReader.nextPage(mCurrentStrings, mCurrentPosition);

					mLastPagePosition = mReader.getCurrentPosition();
					mReader.nextPage(mNextStrings, mLastPagePosition);
					loadInPreChapter();
					isFirstPage = true;
				} else {
					mReader.prePage(mPreStrings, mCurrentPosition);
					isFirstPage = false;
				}
			}
			// The isFirstPage check keeps this forward re-layout from overwriting a previous
			// buffer that came from the previous chapter.
			if (!isFirstPage && mReader.isFirstPage()) {
				mReader.nextPage(mPreStrings, mReader.getCurrentPosition());
			}
			onDrawPage();
		}

	}

	/**
	 * <pre>
	 * 请求新的章节内容，载入前一章和下一章到缓存中
	 * </pre>
	 * 
	 * @param chapterInfo
	 */
	public void requestChapter(ChapterInfo chapterInfo) {
		// A null chapter only shows a toast and leaves all state unchanged. Otherwise the reader
		// opens at the chapter's stored position, but mCurrentPosition is set to 0, so initReader
		// builds from the chapter's first page. No invalidate is posted here.
		if (chapterInfo == null) {
			Toast.makeText(getContext(), "没有找到您需要的章节", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		mCurChapter = chapterInfo;

		mReader = new StringReader(chapterInfo.getChapter_content(),
				chapterInfo.getPosition());

		mReader.setMaxWidth(getPageInfo().getMaxWidth());
		mReader.setFontSize(getPageInfo().getFontSize());
		mReader.setLineCount(getPageInfo().getLineCount());

		mPreChapter = mChapterProvider.requestPreChapter(
				mCurChapter);
		mNextChapter = mChapterProvider.requestNextChapter(
				mCurChapter);
		isFirstChapter = (mPreChapter == null);
		isLastChapter = (mNextChapter == null);

		if (!isFirstChapter) {
			mPreChapterReader = new StringReader(
					mPreChapter.getChapter_content(), 0);
			mPreChapterReader.setMaxWidth(getPageInfo().getMaxWidth());
			mPreChapterReader.setFontSize(getPageInfo().getFontSize());
			mPreChapterReader.setLineCount(getPageInfo().getLineCount());
		}
		if (!isLastChapter) {
			mNextChapterReader = new StringReader(
					mNextChapter.getChapter_content(), 0);
			mNextChapterReader.setMaxWidth(getPageInfo().getMaxWidth());
			mNextChapterReader.setFontSize(getPageInfo().getFontSize());
			mNextChapterReader.setLineCount(getPageInfo().getLineCount());
		}

		mCurrentPosition = 0;
		initReader();
	}

	/**
	 * 跳转到指定指点位置的页面
	 * 
	 * @param position
	 *            需要跳转到的地方
	 */
	public void searchTo(int position) {

		// Offsets outside 0 to the file size are ignored. The given offset becomes the page start
		// as it is, without being moved to a page boundary.
		if (position >= 0 && position <= getFileSize()) {
			mCurrentPosition = position;
			initReader();
			postInvalidate();

			System.out.println("T_BookPageContent.searchTo()-->" + mCurrentPosition);
		}
	}

	/**
	 * The superclass is not called, so the drawable is only stored in the page info and painted
	 * into the page bitmaps by onDrawPage.
	 */
	@Override
	public void setBackground(Drawable background) {
		mPageInfo.setBackground(background);
		onDrawPage();
		postInvalidate();
	}

	public void setFlags(int flag, int mask) {
		// Replaces the bits chosen by mask with those of flag: mFlag 0x05 with setFlags(0x02,
		// 0x07) gives (0x05 & ~0x07) | 0x02 = 0x02.
		mFlag = (mFlag & ~mask) | (flag & mask);
	}

	/**
	 * <pre>
	 * 字体增大一号
	 * </pre>
	 */
	public void setFontLager() {
		// Steps the font size up by 4, capped at 36: 30 becomes 34, 34 becomes 38 and is clamped
		// to 36, and 36 stays 36. The size is saved in the settings before the pages reflow.
		int size = getPageInfo().getFontSize();
		size = size >= 36 ? 36
				: size + 4;
		size = size <= 36 ? size
				: 36;
		setting.setUserFontSize(size);
		getPageInfo().setFontSize(size);
		requestNewPageInfo();
	}

	/**
	 * <pre>
	 * 字体减少一号
	 * </pre>
	 */
	public void setFontSmaller() {
		// Steps down by 4 with a floor of 12: 14 becomes 10 and is clamped to 12, and 12 stays 12.
		int size = getPageInfo().getFontSize();
		size = size <= 12 ? 12
				: size - 4;
		size = size >= 12 ? size
				: 12;
		setting.setUserFontSize(size);
		getPageInfo().setFontSize(size);
		requestNewPageInfo();
	}

	/**
	 * Widens line spacing by 2 up to 36 and stores it in both the page info and the settings; at
	 * 36 or above nothing happens. requestNewPageInfo rereads the padding before reflowing.
	 */
	public void setLinePaddingLeager() {
		int lp = getPageInfo().getmPageLinePadding();
		if (lp < 36) {
			getPageInfo().setmPageLinePadding(
					lp + 2 > 36 ? 36
							: lp + 2);
			setting.setUserLinePadding(lp + 2 > 36 ? 36
					: lp + 2);
			requestNewPageInfo();
		}
	}

	/**
	 * Narrows line spacing by 2 down to 0, and does nothing once it is 0.
	 */
	public void setLinePaddingSmaller() {
		int lp = getPageInfo().getmPageLinePadding();
		if (lp > 0) {
			getPageInfo().setmPageLinePadding(
					lp - 2 < 0 ? 0
							: lp - 2);
			setting.setUserLinePadding(lp - 2 < 0 ? 0
					: lp - 2);
			requestNewPageInfo();
		}
	}

	public void setmChapterProvider(
			_ReaderChapterProviderI mChapterProvider) {
		this.mChapterProvider = mChapterProvider;
	}

	/**
	 * 根据百分比近似定位,自动根据header定位做处理
	 * */
	public void snapToPage(int percent) {
		// Maps the percentage to an offset; for example, 40 in a 5000-character chapter gives
		// 2000.
		if (percent >= 0 && percent <= getFileSize()) {
			if (percent == 0) {
				mCurrentPosition = 0;
			} else {
				mCurrentPosition = (int) (getFileSize() * (percent / (float) 100));
			}

			// Lays out a page forward from that offset and then a page backward from where it
			// ended, so the backward page's start falls on a page boundary and becomes the new
			// start.
			mReader.nextPage(mTempStrings, mCurrentPosition);
			mReader.prePage(mCurrentStrings, mReader.getCurrentPosition());

			mCurrentPosition = mReader.getCurrentPosition();

			// Starts within 6 characters of either end snap to that end, so initReader takes its
			// chapter-start or chapter-end path.
			if (mCurrentPosition < 6) {
				mCurrentPosition = 0;
			}
			if (mCurrentPosition > getFileSize() - 6) {
				mCurrentPosition = getFileSize();
			}
			initReader();
			postInvalidate();
			System.out.println("T_BookPageContent.snapToPage()-->" + mCurrentPosition);
		}
	}

	/**
	 * Stores the battery level and posts a redraw only when more than 1000 ms have passed since
	 * the last dispatchDraw (nanoseconds divided by 1000000). Otherwise the new level appears on
	 * the next draw.
	 */
	public void updata(int level) {
		this.level = level;
		if ((System.nanoTime() - updataTime) / 1000000 > 1000) {
			postInvalidate();
			if (DEBUG)
				System.out.println("C_BookPageContent.updata()");
		}
	}

	/**
	 * Pixel heights of the title band above the text and of the band below it.
	 */
	int mPageTitleTop;
	int mPageBottomSize;

	/**
	 * Copy of the page info's line padding, refreshed in requestNewPageInfo and used to place
	 * lines in onDrawPage.
	 */
	float mPageLinePadding;
	/**
	 * Cached view size; onMeasure and onLayout compare the measured size against it to decide when
	 * to rebuild.
	 */
	int mPageWidth, mPageHeight;
	PageInfo mPageInfo;

	/**
	 * Readers for the current chapter and its neighbours; nextChapter and preChapter hand a
	 * neighbour's reader over to mReader.
	 */
	_ReaderI mReader, mPreChapterReader, mNextChapterReader;
	_ReaderChapterProviderI mChapterProvider;

	/**
	 * Current chapter and its neighbours as returned by the provider; a null neighbour sets
	 * isFirstChapter or isLastChapter.
	 */
	ChapterInfo mCurChapter, mPreChapter, mNextChapter;
}
