/*
 * An Android view that splits chapter text into pages and paints three page bitmaps: the page
 * before the current one, the current page and the page after it. Three StringReader objects hold
 * the current, previous and next chapters. initReader, nextPage and prePage fill the three line
 * vectors from offsets in the current chapter, and take an edge page from a neighbouring chapter
 * when the current page is a chapter's first or last. onDrawPage paints each vector into its
 * bitmap, and dispatchDraw adds a status line. Resizing, font or spacing changes and the
 * traditional/simplified toggle all end in requestNewPageInfo, which pushes page metrics into
 * every reader and rebuilds the pages.
 */
package cn.xs8.app.reader.ui;

import android.annotation.SuppressLint;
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
import cn.xs8.app.reader.i._ReaderStateListener;
import cn.xs8.app.reader.setting.Setting;
import cn.xs8.app.reader.util.CharsetUtil;
import cn.xs8.app.reader.util.PpUtils;
import cn.xs8.app.reader.wrap.ReaderChapterProvider;
import cn.xs8.app.reader.wrap.StringReader;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * 主渲染view
 */
@SuppressLint("DrawAllocation")
public class C_BookPageContent extends View implements _ReaderStateListener {
	/**
	 * Bit flags for mFlag, combined through setFlags. FLAG_OP_MASK (7) covers all three bits 1, 2
	 * and 4; init starts the view at FLAG_OP_NONE.
	 */
	static int FLAG_OP_NEXTPAGE = 1;
	static int FLAG_OP_FOREPAGE = 2;
	static int FLAG_OP_NONE = 4;
	static int FLAG_OP_MASK = 7;
	private boolean DEBUG = false;
	/**
	 * Before, current and after page images. Each has a canvas that onDrawPage paints into. They
	 * start as 10x10 placeholders and are replaced by view-sized RGB_565 bitmaps when onMeasure or
	 * onLayout sees a new size.
	 */
	Bitmap currentPage;
	Bitmap forePage;
	Bitmap nextPage;
	Canvas currentcanvas;
	Canvas forecanvas;
	Canvas nextcanvas;
	/**
	 * Battery percentage shown in the status line. It is taken from PageInfo in init and updated
	 * by updata().
	 */
	int level;
	int mFlag = 0;
	/**
	 * Lines of the page before, the current page and the page after, as filled by the readers'
	 * nextPage/prePage calls. mTempStrings is only scratch space for snapToPage.
	 */
	Vector<String> mCurrentStrings = new Vector<String>();
	Vector<String> mNextStrings = new Vector<String>();
	Vector<String> mPreStrings = new Vector<String>();
	Vector<String> mTempStrings = new Vector<String>();
	/**
	 * Offset of the current page's start in the current chapter, in the reader's units, between 0
	 * and getFileSize(). The case initReader takes is chosen from it.
	 */
	int mCurrentPosition = 0;

	Paint mDrawbackgroundPaint;
	Paint mDrawBattery;
	Paint mDrawTimePaint;
	Paint mChapterTitlePaint;
	Paint mDrawChapterPosiontPaint;
	PageInfo mPageInfo;
	Canvas mTempCanvas;
	int mPageWidth;
	int mPageHeight;
	int mPageTitleTop;// 页面顶部章节名称基线
	int mPageBottomSize;// 页面底部距离页面文件基线的距离
	float mPageLinePadding;// 行间距
	_ReaderI mReader;
	ChapterInfo mCurChapter;
	ChapterInfo mPreChapter;
	ChapterInfo mNextChapter;
	_ReaderI mPreChapterReader;
	_ReaderI mNextChapterReader;
	ReaderChapterProvider mChapterProvider;

	/**
	 * Offset just past the current page, where the next page in this chapter starts. Equal to
	 * getFileSize() when the current page ends the chapter.
	 */
	int mLastPagePosition = 0;
	/**
	 * The chapter flags become true when the provider returns no neighbour; the neighbour's reader
	 * is then not rebuilt and must not be read. The page flags refer only to the current chapter's
	 * pages.
	 */
	boolean isLastChapter = false;
	boolean isFirstChapter = false;
	boolean isLastPage = false;
	boolean isFirstPage = false;
	_ReaderStateListener readerStateListener;
	Setting setting;
	Calendar calendar = Calendar.getInstance();

	// ////////////////////时间和电池信息
	long updataTime = 0;
	/**
	 * True while chapter text and titles are shown in traditional characters.
	 */
	boolean isFan = false;

	/**
	 * Page metrics are set on PageInfo before any reader is configured, because every reader
	 * copies max width, font size and line count from it. init() runs last because it needs all
	 * readers in place.
	 */
	public C_BookPageContent(Context context, ChapterInfo chapterInfo,
			ReaderChapterProvider chapterProvider) {
		super(context);
		setting = Setting.getInstance(context);
		// Width and height start at 0; the real size arrives later through onMeasure/onLayout and
		// requestNewPageInfo.
		mPageInfo = new PageInfo(0, 0, getPx(Constant.FONT_SIZE_USER),
				setting.getTextColor());

		mPageInfo.setPadding(Constant.BOOK_PAGE_PADDING_LEFT, Constant.BOOK_PAGE_PADDING_RIGHT,
				Constant.BOOK_PAGE_PADDING_TOP, Constant.BOOK_PAGE_PADDING_BOTTOM);

		mPageInfo.setmPageTitleTop(PpUtils.dip2px(getContext(), Constant.BOOK_PAGE_TOPSIZE));
		mPageInfo.setmPageBottomSize(PpUtils.dip2px(getContext(), Constant.BOOK_PAGE_BOTTOMSIZE));
		mPageInfo.setmPageLinePadding(setting.getUserLinePadding());
		mPageWidth = mPageInfo.getWidth();
		mPageHeight = mPageInfo.getHeight();
		mPageTitleTop = mPageInfo.getmPageTitleTop();
		mPageBottomSize = mPageInfo.getmPageBottomSize();
		mPageLinePadding = mPageInfo.getLinePadding();

		// The current chapter reader starts at the chapter's saved offset, so reading resumes
		// where it was left; the neighbour readers start at 0.
		mReader = new StringReader(chapterInfo.getChapter_content(),
				chapterInfo.getPosition());
		mReader.setMaxWidth(mPageInfo.getMaxWidth());
		mReader.setFontSize(mPageInfo.getFontSize());
		mReader.setLineCount(mPageInfo.getLineCount());
		mChapterProvider = chapterProvider;
		mCurChapter = chapterInfo;
		mPreChapter = mChapterProvider.requestPreChapter(chapterInfo);
		mNextChapter = mChapterProvider.requestNextChapter(chapterInfo);
		// A null neighbour from the provider is the only signal of a book edge.
		isFirstChapter = mPreChapter == null;
		isLastChapter = mNextChapter == null;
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
			System.out.println("C_BookPageContent.construt-->isFirstChapter:"
					+ isFirstChapter + ",isLastChapter:" + isLastChapter);
		}
		init();

	}

	// ///////////////////////画时间和进度///////////////////////////
	private void drawStatusLine(Canvas c) {
		calendar.setTimeInMillis(System.currentTimeMillis());
		// The time is drawn left-aligned at the left padding plus 12, and the battery
		// right-aligned 12 in from the right padding. The chapter index is centred at half the
		// width (mPageWidth >> 1). All three sit 12 px above the bottom. The Paint alignments set
		// in init make these x values act as left, right and centre anchors.
		c.drawText(
				"时间: "
						+ new SimpleDateFormat("HH:mm").format(new Date(System
								.currentTimeMillis())), getPageInfo()
						.getPaddingLeft() + 12, mPageHeight - 12,
				mDrawTimePaint);
		c.drawText("电量: " + level + "%",
				mPageWidth - 12 - getPageInfo().getPaddingRight(),
				mPageHeight - 12, mDrawBattery);
		// Recording the draw time lets updata() skip repaints that come too soon after this one.
		updataTime = System.nanoTime();
		c.drawText("章节: " + mChapterProvider.getCurrentChapter(mCurChapter.getChapter_id()) + " /"
				+ mChapterProvider.getChapterCount(), mPageWidth >> 1, mPageHeight - 12,
				mDrawChapterPosiontPaint);
	}

	/**
	 * Rebuilds all three readers from either converted or original content, depending on isFan.
	 * The current reader resumes at mCurrentPosition and the neighbours start at 0. Titles are
	 * converted in place on the ChapterInfo objects, so toggling back runs them through
	 * titleToSimplified. The new readers have no page metrics yet; requestNewPageInfo at the end
	 * supplies them and re-paginates, so it must stay last.
	 */
	private void fanjian_inner() {
		if (isFan) {
			if (mCurChapter != null) {
				mReader = new StringReader(
						CharsetUtil.contentToTraditional(mCurChapter
								.getChapter_content()), mCurrentPosition);
				mCurChapter.setChapter_title(CharsetUtil.titleToTraditional(mCurChapter
						.getChapter_title()));
			}
			if (mPreChapter != null) {
				mPreChapterReader = new StringReader(
						CharsetUtil.contentToTraditional(mPreChapter.getChapter_content()),
						0);
				mPreChapter.setChapter_title(CharsetUtil.titleToTraditional(mPreChapter
						.getChapter_title()));
			}
			if (mNextChapter != null) {
				mNextChapterReader = new StringReader(
						CharsetUtil.contentToTraditional(mNextChapter.getChapter_content()),
						0);
				mNextChapter.setChapter_title(CharsetUtil.titleToTraditional(mNextChapter
						.getChapter_title()));
			}

		} else {
			if (mReader != null) {
				mReader = new StringReader(mCurChapter.getChapter_content(),
						mCurrentPosition);
				mCurChapter.setChapter_title(CharsetUtil.titleToSimplified(mCurChapter
						.getChapter_title()));
			}
			if (mPreChapter != null) {
				mPreChapterReader = new StringReader(
						mPreChapter.getChapter_content(), 0);
				mPreChapter.setChapter_title(CharsetUtil.titleToSimplified(mPreChapter
						.getChapter_title()));
			}

			if (mNextChapter != null) {
				mNextChapterReader = new StringReader(
						mNextChapter.getChapter_content(), 0);
				mNextChapter.setChapter_title(CharsetUtil.titleToSimplified(mNextChapter
						.getChapter_title()));
			}

		}
		requestNewPageInfo();
	}

	/**
	 * PageInfo stores the font size in px; converting back to sp lets it be compared with the sp
	 * limits in Constant.
	 */
	private int getFontSizeBySp() {
		return getSp(mPageInfo.getFontSize());
	}

	/**
	 * 根据分辨率计算px Sp
	 * 
	 * @param sp
	 * @return
	 */
	private int getPx(int sp) {
		return PpUtils.sp2px(getContext(), sp);
	}

	/**
	 * 根据分辨率计算sp值
	 * 
	 * @param px
	 * @return
	 */
	private int getSp(int px) {
		return PpUtils.px2sp(getContext(), px);
	}

	/**
	 * Creates placeholder bitmaps so onDrawPage can run before the view is measured. It then
	 * builds the status and title paints, applies the background and colours, and lays out the
	 * first pages.
	 */
	private void init() {
		setFlags(FLAG_OP_NONE, FLAG_OP_MASK);

		currentPage = Bitmap.createBitmap(10, 10, Config.ARGB_8888);
		forePage = Bitmap.createBitmap(10, 10, Config.ARGB_8888);
		nextPage = Bitmap.createBitmap(10, 10, Config.ARGB_8888);
		currentcanvas = new Canvas(currentPage);
		forecanvas = new Canvas(forePage);
		nextcanvas = new Canvas(nextPage);

		mDrawbackgroundPaint = new Paint();
		mDrawbackgroundPaint.setAntiAlias(true);

		mDrawBattery = new Paint();
		mDrawBattery.setAntiAlias(true);
		mDrawBattery.setTextAlign(Align.RIGHT);
		mDrawBattery.setTextSize(22);
		// The later call wins, so each of these paints ends at 12 dp converted to px.
		mDrawBattery.setTextSize(PpUtils.dip2px(getContext(), 12));

		mDrawTimePaint = new Paint();
		mDrawTimePaint.setAntiAlias(true);
		mDrawTimePaint.setTextAlign(Align.LEFT);
		mDrawTimePaint.setTextSize(22);
		mDrawTimePaint.setTextSize(PpUtils.dip2px(getContext(), 12));

		mChapterTitlePaint = new Paint();
		mChapterTitlePaint.setAntiAlias(true);
		mChapterTitlePaint.setTextAlign(Align.CENTER);
		mChapterTitlePaint.setTextSize(22);
		mChapterTitlePaint.setTextSize(PpUtils.dip2px(getContext(), 12));

		mDrawChapterPosiontPaint = new Paint();
		mDrawChapterPosiontPaint.setAntiAlias(true);
		mDrawChapterPosiontPaint.setTextAlign(Align.CENTER);
		mDrawChapterPosiontPaint.setTextSize(22);
		mDrawChapterPosiontPaint.setTextSize(PpUtils.dip2px(getContext(), 12));

		mTempCanvas = new Canvas();
		if (mPageInfo.getBackground() != null) {
			// setBackground is overridden below to store the drawable in PageInfo and repaint the
			// page bitmaps. At this point the line vectors are still empty, so only backgrounds
			// and titles are drawn.
			setBackground(mPageInfo.getBackground());
		}

		// The reader was created at the chapter's saved offset, so the first layout starts from
		// there.
		mCurrentPosition = mReader.getCurrentPosition();

		setBackground(getResources().getDrawable(setting.getUserBackGround()));
		initColor();
		// /////////////////第一次打开文件
		initReader();
		level = getPageInfo().level;
	}

	/**
	 * Copies colours from Setting into the PageInfo text colour and the four paints. Nothing is
	 * repainted here, so callers follow it with onDrawPage.
	 */
	private void initColor() {
		mPageInfo.setFontColor(setting.getTextColor());
		mDrawBattery.setColor(setting.getInfoTextColor());
		mDrawTimePaint.setColor(setting.getInfoTextColor());
		mChapterTitlePaint.setColor(setting.getInfoTextColor());
		mDrawChapterPosiontPaint.setColor(setting.getInfoTextColor());
		mDrawbackgroundPaint.setColor(setting.getBackageColor());
	}

	/**
	 * 准备页面，根据当前位置读取前一页、当前页和下一页的内容
	 */
	private void initReader() {
		isLastPage = false;
		if (mCurrentPosition == 0) {
			isFirstPage = true;
			loadInPreChapter();
			mReader.nextPage(mCurrentStrings, mCurrentPosition);
			mLastPagePosition = mReader.getCurrentPosition();
			if (mReader.isLastPage()) {
				isLastPage = true;
				// A chapter that fits on one page is both first and last, so the after-slot comes
				// from the next chapter.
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
				if (mReader.isFirstPage()) {
					// A backward read that lands on the chapter start may split lines differently
					// from reading forward, so that page is read again forward from the start.
					mReader.nextPage(mPreStrings, mReader.getCurrentPosition());
				}
			}
		} else {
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
		System.out.println("C_BookPageContent.initReader()-->init isFirstpage:"
				+ isFirstPage + ",isLastPage:" + isLastPage);
		// Only the bitmaps are repainted here; callers invalidate the view themselves.
		onDrawPage();
	}

	/**
	 * 当前章节是否是第一章
	 * 
	 * @return
	 */
	private boolean isFirstChapter() {
		return isFirstChapter;
	}

	/**
	 * 当前章节是否是最后一章
	 * 
	 * @return
	 */

	private boolean isLastChapter() {
		return isLastChapter;

	}

	/**
	 * 静默加载下一章，当跳过章节时载入
	 * 
	 * @param position
	 */
	private void loadInNextChapter(int position) {
		if (!isLastChapter) {
			mNextChapterReader.nextPage(mNextStrings, position);
		}
	}

	/**
	 * 静默加载上一章，当跳过章节时载入
	 */
	private void loadInPreChapter() {
		if (!isFirstChapter) {
			mPreChapterReader.prePage(mPreStrings, mPreChapterReader.getFileSize());
		}
	}

	/**
	 * 修改了页面状态后，重新计算页面参数，并重新初始化阅读器的显示内容
	 */
	private void requestNewPageInfo() {
		getPageInfo().setHeight(getMeasuredHeight());
		getPageInfo().setWidth(getMeasuredWidth());
		mPageLinePadding = getPageInfo().getLinePadding();

		// 所有从新计算页面信息可以用此方法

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
		System.out
				.println("C_BookPageContent.requestNewPageInfo()-->line count"
						+ getPageInfo().getLineCount());
		initReader();
		invalidate();
	}

	/**
	 * The status line is drawn on the view's canvas on every draw rather than into the page
	 * bitmaps, so time and battery can change without rebuilding pages.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		drawStatusLine(canvas);

	}

	/**
	 * 美化文本排版，按页面宽度调整字符间距绘制一行文字
	 * 
	 * @param canvas
	 * @param text
	 *            String
	 * @param paint
	 *            Paint
	 * @param maxWidth
	 *            float 设定页面宽度
	 * @param left
	 *            float 页面左边界在Canvas中的坐标
	 * @param baseline
	 *            float 该文段在页面垂直方向基线
	 */
	public void drawLine(Canvas canvas, String text, Paint paint, float maxWidth,
			float left, float baseline) {
		// With a text size of 40 and maxWidth 600, any line under 520 (such as a paragraph's last
		// line) is drawn unstretched, as is an exact fit. Other lines are drawn one character at a
		// time with each step shortened or lengthened. Titles are passed left = half the page
		// width with a centre-aligned paint, so short titles take the plain branch and centre
		// there. Empty text gives width 0 and takes the plain branch when maxWidth exceeds two
		// text sizes.
		float stringWidth[] = new float[text.length()];
		// 设定间隔初值
		float interval = 0;
		// 当前字符离基线起点的偏移
		float offset = 0;

		float count = text.length();
		paint.getTextWidths(text, stringWidth);
		float width = paint.measureText(text);

		if ((width < maxWidth - paint.getTextSize() * 2) || (width == maxWidth)) {
			canvas.drawText(text, left, baseline, paint);
		} else if (width > maxWidth) {
			// Width beyond maxWidth is taken evenly from each character, e.g. width 610, max 600, 20
			// chars gives 0.5 less per step.
			interval = (width - maxWidth) / count;
			for (int i = 0; i < count; i++) {
				canvas.drawText(text.substring(i, i + 1), offset + left,
						baseline, paint);
				// 缩减间距
				offset += stringWidth[i] - interval;
			}
		} else if (width < maxWidth) {
			// Leftover space is spread after each character, e.g. max 600, width 590, 20 chars
			// gives 0.5 extra per step.
			interval = (maxWidth - width) / count;
			for (int i = 0; i < count; i++) {
				canvas.drawText(text.substring(i, i + 1), offset + left,
						baseline, paint);
				// 增加间距
				offset += stringWidth[i] + interval;
			}
		}
	}

	/**
	 * 繁简体转换
	 */
	public void fajian() {
		// Each call flips the mode, and all three chapters are rebuilt and re-paginated from the
		// current offset.
		isFan = !isFan;
		fanjian_inner();
	}

	/**
	 * Call this last. The page canvases still refer to the recycled bitmaps, so no page may be
	 * drawn after it unless a resize first creates new bitmaps.
	 */
	public void finash() {
		if (currentPage != null && !currentPage.isRecycled()) {
			currentPage.recycle();
		}
		if (forePage != null && !forePage.isRecycled()) {
			forePage.recycle();
		}
		if (nextPage != null && !nextPage.isRecycled()) {
			nextPage.recycle();
		}
		if (mCurrentStrings != null) {
			mCurrentStrings.clear();
		}
		if (mNextStrings != null) {
			mNextStrings.clear();
		}
		if (mPreStrings != null) {
			mPreStrings.clear();
		}
		currentPage = null;
		forePage = null;
		nextPage = null;
		System.gc();
	}

	public Drawable getBackPage() {
		return mPageInfo.getBackground();
	}

	/**
	 * 获得当前载于内存中的章节；
	 * 
	 * @return
	 */
	public ChapterInfo getCurrentChapter() {
		return mCurChapter;
	}

	/**
	 * 获得当前页面位置
	 * 
	 * @return
	 */
	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	/**
	 * 获取章节阅读进度
	 * 
	 * @return
	 */
	public int getCurrentProcess() {
		// Returns 0 at the chapter start and 100 when the current page ends the chapter; otherwise
		// it is the integer percent of the page start. For example, a start of 2500 in 5000 gives
		// 50.
		return mCurrentPosition == 0 ? 0
				: (mLastPagePosition == getFileSize() ? 100
						: (mCurrentPosition * 100 / getFileSize()));
	}

	public int getFileSize() {
		// Refers to the current chapter's reader, so the value changes whenever the chapter
		// changes.
		return mReader.getFileSize();
	}

	public PageInfo getPageInfo() {

		return mPageInfo;
	}

	/**
	 * Exposes the provider through its interface type, for the chapter navigation calls in this
	 * class.
	 */
	_ReaderChapterProviderI getmChapterProvider() {
		return mChapterProvider;
	}

	public boolean isDay() {

		return setting.getUserColorModeDayOrNight() == Constant.COLOR_MODE_DAY_POSITION;
	}

	public boolean isFan() {
		return isFan;
	}

	/**
	 * 是否是整本书第一页
	 * 
	 * @return
	 */
	public boolean isFirstPage() {
		// Combines the chapter and page flags, so it is true only on the opening page of the book;
		// the isFirstPage field alone means a chapter's first page.
		return isFirstChapter && isFirstPage;
	}

	/**
	 * 是否已达到最大字体
	 * 
	 * @return
	 */
	public boolean isFontSizeLagest() {
		return getFontSizeBySp() >= Constant.FONT_SIZE_BIGEST;
	}

	/**
	 * 是都字体已达到最小值
	 * 
	 * @return
	 */
	public boolean isFontSizeSmallest() {
		return getFontSizeBySp() <= Constant.FONT_SIZE_SMALLEST;
	}

	/**
	 * 是整本书的最后一页
	 * 
	 * @return
	 */
	public boolean isLastPage() {
		return isLastChapter && isLastPage;
	}

	/**
	 * 转到下一章
	 */
	public void nextChapter() {
		// Only notifies the listener when there is no next chapter.
		if (isLastChapter) {
			onReaderNotNextChapter(mCurChapter);
		} else {
			mCurChapter = mNextChapter;
			// The old next chapter becomes current, and its neighbours are fetched fresh relative
			// to it. fanjian_inner then rebuilds all readers from content anyway and, through
			// requestNewPageInfo, lays the chapter out from offset 0.
			mReader = mNextChapterReader;
			mPreChapter = getmChapterProvider().requestPreChapter(
					mCurChapter);
			mNextChapter = getmChapterProvider().requestNextChapter(
					mCurChapter);
			isFirstChapter = mPreChapter == null;
			isLastChapter = mNextChapter == null;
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
			if (DEBUG) {
				System.out
						.println("C_BookPageContent.nextChapter()-->isLastChapter:"
								+ isLastChapter);
			}
			mCurrentPosition = 0;
			fanjian_inner();
		}
	}

	/**
	 * 下一页
	 */
	public void nextPage() {
		if (isFirstPage && isLastPage && DEBUG) {
			System.out.println("T_BookPageContent.nextPage()-->isFirstPage:"
					+ isFirstPage + "isLastPage:" + isLastPage);
		}
		// On a chapter's last page the turn goes to the next chapter's start instead; that path
		// does not call onReaderNext.
		if (isLastPage) {
			nextChapter();
		} else {
			if (isFirstPage) {
				// Going forward: the old end becomes the new start. The before-slot is refilled by
				// reading backwards from it, so it holds the page just left; one that reaches the
				// chapter start is laid out forward again, as it was shown.
				mCurrentPosition = mLastPagePosition;
				mReader.prePage(mPreStrings, mCurrentPosition);
				if (mReader.isFirstPage()) {
					mReader.nextPage(mPreStrings, mReader.getCurrentPosition());
				}
				mReader.nextPage(mCurrentStrings, mCurrentPosition);
				mLastPagePosition = mReader.getCurrentPosition();
				isFirstPage = false;
				if (mReader.isLastPage()) {
					isLastPage = true;
					loadInNextChapter(0);
				} else {
					isLastPage = false;
					mReader.nextPage(mNextStrings, mLastPagePosition);
				}
			} else {
				if (DEBUG) {
					System.out
							.println("C_BookPageContent.nextPage()-->noinit reader in mid");
				}
				// The old end offset becomes the new start, and the page just left is re-read
				// backward into the before-slot.
				mCurrentPosition = mLastPagePosition;
				mReader.prePage(mPreStrings, mCurrentPosition);
				mReader.nextPage(mCurrentStrings, mCurrentPosition);
				mLastPagePosition = mReader.getCurrentPosition();
				isFirstPage = false;
				// Reaching the chapter end switches the after-slot to the next chapter's first
				// page, so it shows what the following turn will bring.
				if (mReader.isLastPage()) {
					isLastPage = true;
					loadInNextChapter(0);
					if (DEBUG) {
						System.out
								.println("C_BookPageContent.nextPage()-->noinit reader in mid and this chapter is last page");
					}
				} else {
					isLastPage = false;
					mReader.nextPage(mNextStrings, mLastPagePosition);
				}
			}

			onDrawPage();

			// The listener hears of page turns made within a chapter only.
			onReaderNext(mCurChapter);
		}
	}

	/**
	 * 重新生成页面的位图Bitmap
	 */
	public void onDrawPage() {
		// Each canvas is first filled with a fixed opaque colour. In day mode a background
		// drawable is painted over it; in night mode the setting's background colour is used. The
		// drawable's bounds are set to the view size in onMeasure/onLayout.
		forecanvas.drawColor(0xfff1f1f1);
		currentcanvas.drawColor(0xfff1f1f1);
		nextcanvas.drawColor(0xfff1f1f1);

		if (getBackPage() != null && setting.getUserColorModeDayOrNight() == Constant.COLOR_MODE_DAY_POSITION) {

			getBackPage().draw(forecanvas);
			getBackPage().draw(currentcanvas);
			getBackPage().draw(nextcanvas);

		} else {
			if (setting.getUserColorModeDayOrNight() == Constant.COLOR_MODE_NIGHT_POSITION) {
				forecanvas.drawColor(setting.getBackageColor());
				currentcanvas.drawColor(setting.getBackageColor());
				nextcanvas.drawColor(setting.getBackageColor());
			}
		}
		int i;
		for (i = 0; i < mPreStrings.size(); i++) {
			drawLine(forecanvas, mPreStrings.get(i), getPageInfo().getPaint(),
					getPageInfo().getMaxWidth(), getPageInfo().getPaddingLeft(),
					getPageInfo().getPaddingTop() + (i + 1)
							* getPageInfo().getLineH() + i * mPageLinePadding
							+ mPageTitleTop);
		}
		for (i = 0; i < mCurrentStrings.size(); i++) {
			drawLine(currentcanvas, mCurrentStrings.get(i), getPageInfo().getPaint(),
					getPageInfo().getMaxWidth(), getPageInfo().getPaddingLeft(),
					getPageInfo().getPaddingTop() + (i + 1)
							* getPageInfo().getLineH() + i * mPageLinePadding
							+ mPageTitleTop);
		}
		for (i = 0; i < mNextStrings.size(); i++) {
			drawLine(nextcanvas, mNextStrings.get(i), getPageInfo().getPaint(),
					getPageInfo().getMaxWidth(), getPageInfo().getPaddingLeft(),
					getPageInfo().getPaddingTop() + (i + 1)
							* getPageInfo().getLineH() + i * mPageLinePadding
							+ mPageTitleTop);
		}
		System.out.println("C_BookPageContent.onDrawPage()-->mNextStrings.size()"+mNextStrings.size());
		// On a chapter's first page the before-slot holds the previous chapter's last page, so it
		// gets that chapter's title. The after-slot is handled the same way on a last page. Titles
		// are centred at half the width, 6 px above mPageTitleTop.
		if (isFirstPage && !isFirstChapter) {
			String title = mPreChapter.getChapter_title();
			drawLine(forecanvas, "" + title, mChapterTitlePaint, getPageInfo()
					.getMaxWidth(), mPageWidth >> 1, mPageTitleTop - 6);
		} else {

			String title = mCurChapter.getChapter_title();
			drawLine(forecanvas, "" + title, mChapterTitlePaint, getPageInfo()
					.getMaxWidth(), mPageWidth >> 1, mPageTitleTop - 6);
		}
		String title = mCurChapter.getChapter_title();
		drawLine(currentcanvas, "" + title, mChapterTitlePaint, getPageInfo()
				.getMaxWidth(), mPageWidth >> 1, mPageTitleTop - 6);
		if (isLastPage && !isLastChapter) {
			String nextTitle = mNextChapter.getChapter_title();
			drawLine(nextcanvas, "" + nextTitle, mChapterTitlePaint, getPageInfo()
					.getMaxWidth(), mPageWidth >> 1, mPageTitleTop - 6);
		} else {
			String nextTitle = mCurChapter.getChapter_title();
			drawLine(nextcanvas, "" + nextTitle, mChapterTitlePaint, getPageInfo()
					.getMaxWidth(), mPageWidth >> 1, mPageTitleTop - 6);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// When the laid-out size differs from the cached one, the page bitmaps are reallocated at
		// view size and the page is re-laid out. The background drawable must already be set; init
		// guarantees this through setBackground.
		if (getHeight() != this.mPageHeight || getWidth() != this.mPageWidth) {
			mPageWidth = getWidth();
			mPageHeight = getHeight();

			currentPage = Bitmap.createBitmap(mPageWidth, mPageHeight,
					Config.RGB_565);
			forePage = Bitmap.createBitmap(mPageWidth, mPageHeight,
					Config.RGB_565);
			nextPage = Bitmap.createBitmap(mPageWidth, mPageHeight,
					Config.RGB_565);
			currentcanvas = new Canvas(currentPage);
			forecanvas = new Canvas(forePage);
			nextcanvas = new Canvas(nextPage);
			getPageInfo().getBackground().setBounds(0, 0, getWidth(), getHeight());
			requestNewPageInfo();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// getWidth()/getHeight() are the last laid-out size, not the measured one. Sizes of 1 or
		// less are forced to 1x1 so createBitmap gets positive dimensions. Whichever of onMeasure
		// or onLayout sees a size first updates the cache, so the other skips an unchanged size.
		if (getWidth() != this.mPageWidth || getHeight() != this.mPageHeight) {
			mPageWidth = getWidth();
			mPageHeight = getHeight();
			if (mPageWidth <= 1 || mPageHeight <= 1) {
				mPageWidth = 1;
				mPageHeight = 1;
			}
			// Logs an analytics event with measured and actual sizes each time the bitmaps are
			// reallocated here.
			MobclickAgent.onEvent(getContext(), "out_mem_in_reader", "MH:"
					+ getMeasuredHeight() + "MW:" + getMeasuredWidth() + "H:"
					+ getHeight() + "W:" + getWidth());
			currentPage = Bitmap.createBitmap(mPageWidth, mPageHeight,
					Config.RGB_565);
			forePage = Bitmap.createBitmap(mPageWidth, mPageHeight,
					Config.RGB_565);
			nextPage = Bitmap.createBitmap(mPageWidth, mPageHeight,
					Config.RGB_565);
			currentcanvas = new Canvas(currentPage);
			forecanvas = new Canvas(forePage);
			nextcanvas = new Canvas(nextPage);
			getPageInfo().getBackground().setBounds(0, 0, getWidth(), getHeight());
			requestNewPageInfo();
		}

	}

	@Override
	public void onReaderNext(ChapterInfo info) {
		// Each listener callback is forwarded to the registered listener, if any, so the view can
		// be used without one.
		if (readerStateListener != null)
			readerStateListener.onReaderNext(info);
	}

	@Override
	public void onReaderNotNextChapter(ChapterInfo info) {
		if (readerStateListener != null)
			readerStateListener.onReaderNotNextChapter(info);
	}

	@Override
	public void onReaderNotPreChapter(ChapterInfo info) {
		if (readerStateListener != null)
			readerStateListener.onReaderNotPreChapter(info);
	}

	@Override
	public void onReaderPre(ChapterInfo info) {
		if (readerStateListener != null)
			readerStateListener.onReaderPre(info);
	}

	/**
	 * 转到上一章,然后重新初始化界面内容
	 */
	public void preChapter() {
		// Only notifies the listener when there is no previous chapter.
		if (isFirstChapter) {
			onReaderNotPreChapter(mCurChapter);
		} else {
			mCurChapter = mPreChapter;
			mReader = mPreChapterReader;
			mPreChapter = getmChapterProvider().requestPreChapter(
					mCurChapter);
			mNextChapter = getmChapterProvider().requestNextChapter(
					mCurChapter);
			isFirstChapter = mPreChapter == null;
			isLastChapter = mNextChapter == null;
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
			if (DEBUG) {
				System.out
						.println("C_BookPageContent.preChapter()-->isFirstChapter"
								+ isFirstChapter);
			}
			// Starting at the full chapter size sends initReader into its end-of-chapter case, so
			// the previous chapter opens on its last page.
			mCurrentPosition = mReader.getFileSize();
			fanjian_inner();
		}
	}

	public void prePage() {
		if (isLastPage && isFirstPage && DEBUG) {
			System.out.println("T_BookPageContent.prePage()-->isFirstPage:"
					+ isFirstPage + "isLastPage:" + isLastPage);
		}
		// On a chapter's first page, turning back goes to the previous chapter's last page and
		// does not call onReaderPre.
		if (isFirstPage) {
			if (DEBUG) {
				System.out.println("T_BookPageContent.prePage()-->isFirstPage:"
						+ isFirstPage + "isLastPage:" + isLastPage);
			}
			preChapter();
		} else {
			if (isLastPage) {
				if (DEBUG) {
					System.out
							.println("T_BookPageContent.prePage()-->isFirstPage:"
									+ isFirstPage + "isLastPage:" + isLastPage);
				}
				// The old start becomes the new page's end: the after-slot is re-read forward from
				// it, and the current page is read backward to it.
				mReader.nextPage(mNextStrings, mCurrentPosition);
				mLastPagePosition = mCurrentPosition;
				mReader.prePage(mCurrentStrings, mLastPagePosition);
				mCurrentPosition = mReader.getCurrentPosition();
				isLastPage = false;
				if (!mReader.isFirstPage()) {
					mReader.prePage(mPreStrings, mCurrentPosition);
					if (mReader.isFirstPage()) {
						mReader.nextPage(mPreStrings,
								mReader.getCurrentPosition());
					}
					isFirstPage = false;
				} else {
					// The page read back reached the chapter start, so the before-slot takes the
					// previous chapter's last page.
					isFirstPage = true;
					loadInPreChapter();

				}
			} else {
				if (DEBUG) {
					System.out
							.println("T_BookPageContent.prePage()-->isFirstPage:"
									+ isFirstPage + "isLastPage:" + isLastPage);
				}
				mReader.nextPage(mNextStrings, mCurrentPosition);
				mLastPagePosition = mCurrentPosition;
				mReader.prePage(mCurrentStrings, mLastPagePosition);
				mCurrentPosition = mReader.getCurrentPosition();
				isLastPage = false;
				// When the backward read reaches the chapter start, the current and after pages
				// are read forward again from the start, so page breaks match reading the chapter
				// from the beginning.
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
			// Same forward re-read as in initReader, for a before-page that landed on the chapter
			// start.
			if (!isFirstPage && mReader.isFirstPage()) {
				mReader.nextPage(mPreStrings, mReader.getCurrentPosition());
			}
			onDrawPage();
			onReaderPre(mCurChapter);
		}
	}

	/**
	 * 重新定位当前页面到达指定章节的开始处，并刷新界面
	 * 
	 * @param chapterInfo
	 */
	public void requestChapter(ChapterInfo chapterInfo) {
		// A null chapter only shows a failure toast and leaves the view unchanged.
		if(chapterInfo == null) {
			Toast.makeText(getContext(), "加载失败，请重试", Toast.LENGTH_SHORT).show();
		} else {
			mCurChapter = chapterInfo;
			mReader = new StringReader(chapterInfo.getChapter_content(),
					chapterInfo.getPosition());
			mReader.setMaxWidth(getPageInfo().getMaxWidth());
			mReader.setFontSize(getPageInfo().getFontSize());
			mReader.setLineCount(getPageInfo().getLineCount());
			mPreChapter = mChapterProvider.requestPreChapter(mCurChapter);
			mNextChapter = mChapterProvider.requestNextChapter(mCurChapter);
			isFirstChapter = mPreChapter == null;
			isLastChapter = mNextChapter == null;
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
			// The offset is reset to 0 and fanjian_inner rebuilds the reader at it, so the chapter
			// opens at its start whatever its saved position.
			mCurrentPosition = 0;
			fanjian_inner();
		}
	}

	/**
	 * 重置阅读器，参照已有设置更改阅读器属性
	 */
	public void resetReader() {
		// Settings are reset first, and colours, font size, line padding and background are then
		// re-read from them before re-paginating.
		setting.reset();
		initColor();
		mPageInfo.setFontSize(getPx(setting.getUserFontSize()));
		mPageInfo.setmPageLinePadding(setting.getUserLinePadding());
		mPageInfo.setBackground(getResources().getDrawable(
				setting.getUserBackGround()));
		// 此方法调用了 onDrawPage()和 initReader()方法,ps：reset重置阅读器
		requestNewPageInfo();
	}

	/**
	 * 跳转到指定位置
	 * 
	 * @param pos
	 */
	public void searchTo(int pos) {
		// Offsets outside 0 to getFileSize() are ignored. The given offset becomes the page start
		// directly, so page breaks follow from it rather than from the chapter start.
		if (pos >= 0 && pos <= getFileSize()) {
			mCurrentPosition = pos;
			initReader();
			postInvalidate();
			System.out.println("T_BookPageContent.searchTo()-->"
					+ mCurrentPosition);
		}
	}

	@Override
	@SuppressLint("Override")
	public void setBackground(Drawable bg) {
		mPageInfo.setBackground(bg);
		onDrawPage();
		postInvalidate();
	}

	public void setDay() {
		// Saves the mode, then recolours and repaints; layout is unchanged, so no re-pagination is
		// needed.
		setting.setUserColorModeDayOrNight(Constant.COLOR_MODE_DAY_POSITION);
		initColor();
		onDrawPage();
		postInvalidate();
	}

	public void setFlags(int flags, int mask) {
		// The masked bits are cleared, then only flag bits inside the mask are set. For example,
		// mFlag 3 with setFlags(4, 7) gives 4.
		mFlag &= ~mask;
		mFlag |= (flags & mask);
	}

	/**
	 * 增大字号，并重新初始化页面内容
	 */
	public void setFontLager() {
		int size = getFontSizeBySp();
		// With a step of 2 and a maximum of 30, size 20 becomes 22, while 30 stays 30.
		size = size >= Constant.FONT_SIZE_BIGEST ? Constant.FONT_SIZE_BIGEST : size + Constant.FONT_SIZE_DX;
		// Clips overshoot from the step: 29 + 2 = 31 becomes 30.
		size = size <= Constant.FONT_SIZE_BIGEST ? size : Constant.FONT_SIZE_BIGEST;
		System.out.println("C_BookPageContent.setFontLager()-->" + size);
		// 此方法会更改配置
		setting.setUserFontSize(size);
		mPageInfo.setFontSize(getPx(size));
		// 此方法调用了 onDrawPage()和 initReader()方法
		requestNewPageInfo();
	}

	/**
	 * 减小字号，并重新初始化页面内容
	 */
	public void setFontSmaller() {

		int size = getFontSizeBySp();
		size = size <= Constant.FONT_SIZE_SMALLEST ? Constant.FONT_SIZE_SMALLEST : size - Constant.FONT_SIZE_DX;
		// Mirrors setFontLager: a step below the minimum is raised back to the minimum.
		size = size >= Constant.FONT_SIZE_SMALLEST ? size : Constant.FONT_SIZE_SMALLEST;
		System.out.println("C_BookPageContent.setFontSmaller()-->" + size);
		// 此方法会更改配置
		setting.setUserFontSize(size);
		mPageInfo.setFontSize(getPx(size));
		// 此方法调用了 onDrawPage()和 initReader()方法
		requestNewPageInfo();
	}

	/**
	 * 增加行间距
	 */
	public void setLinePaddingLeager() {
		// Line padding changes in steps of 2, clamped to the maximum and stored in both PageInfo
		// and Setting. At the maximum the call returns without re-laying out.
		int size = getPageInfo().getmPageLinePadding();
		if (size >= Constant.LINE_PADDING_BIGEST) {
			return;
		} else {
			size = size + 2;
			getPageInfo().setmPageLinePadding(size > Constant.LINE_PADDING_BIGEST ? Constant.LINE_PADDING_BIGEST : size);
			setting.setUserLinePadding(size <= Constant.LINE_PADDING_BIGEST ? size : Constant.LINE_PADDING_BIGEST);
			requestNewPageInfo();
		}
	}

	/**
	 * 缩小行间距
	 */
	public void setLinePaddingSmaller() {
		// Steps down by 2, clamped to the minimum and stored in both PageInfo and Setting. At the
		// minimum the call returns without re-laying out.
		int size = getPageInfo().getmPageLinePadding();
		if (size <= Constant.LINE_PADDING_SMALLEST) {
			return;
		} else {
			size = size - 2;
			getPageInfo().setmPageLinePadding(size < Constant.LINE_PADDING_SMALLEST ? Constant.LINE_PADDING_SMALLEST : size);
			setting.setUserLinePadding(size >= Constant.LINE_PADDING_SMALLEST ? size : Constant.LINE_PADDING_SMALLEST);
			requestNewPageInfo();
		}

	}

	public void setNight() {
		// Saves night mode, then recolours and repaints; night pages use the setting's background
		// colour instead of the drawable.
		setting.setUserColorModeDayOrNight(Constant.COLOR_MODE_NIGHT_POSITION);
		initColor();
		onDrawPage();
		postInvalidate();
	}

	public void setReaderStateListener(_ReaderStateListener listener) {
		this.readerStateListener = listener;
	}

	void setmChapterProvider(ReaderChapterProvider mChapterProvider) {
		this.mChapterProvider = mChapterProvider;
	}

	/**
	 * 跳转到指定章节位置
	 * 
	 * @param percent
	 *            百分比,0-100
	 */
	public void snapToPage(int percent) {
		if (percent >= 0 && percent <= getFileSize()) {
			if (percent == 0) {
				mCurrentPosition = 0;
			} else {
				// The percentage maps to an offset: 40 in a 5000-long chapter gives 2000.
				mCurrentPosition = (int) (getFileSize() * (percent / 100.0f));
			}
			// Reading forward from the offset and then backward from where that page ends aligns
			// the start to a page boundary the reader produces.
			mReader.nextPage(mTempStrings, mCurrentPosition);
			mReader.prePage(mCurrentStrings, mReader.getCurrentPosition());
			mCurrentPosition = mReader.getCurrentPosition();
			// Offsets within 6 of either end snap to 0 or getFileSize(), so initReader takes its
			// start or end case. For example, 4996 of 5000 becomes 5000.
			if (mCurrentPosition < 6) {
				mCurrentPosition = 0;
			}
			if (mCurrentPosition > getFileSize() - 6) {
				mCurrentPosition = getFileSize();
			}
			initReader();
			postInvalidate();
			System.out.println("T_BookPageContent.snapToPage()-->"
					+ mCurrentPosition);
		}

	}

	public void updata(int level) {
		this.level = level;
		// The new level is always stored, but a repaint is requested only when more than 1000 ms
		// have passed since the status line was last drawn; otherwise it appears on the next draw.
		if ((System.nanoTime() - updataTime) / 1000000 > 1000) {
			postInvalidate();
			if (DEBUG) {
				System.out.println("C_BookPageContent.updata()");
			}
		}
	}

}
