/*
 * Paginates text supplied by a _ReaderI and renders it into three off-screen bitmaps holding the
 * previous, current and next page. Each page is a list of lines that the reader fills from a
 * position. mCurrentPosition marks where the current page starts and mLastPagePosition where it
 * ends, which is also where the next page starts. nextPage either rebuilds all three pages around
 * mCurrentPosition, when the init flag is set, or advances by one page; prePage steps back by one.
 * Both finish by calling onDrawPage, which justifies every line with drawLine. Font changes,
 * searchTo and snapToPage set the init flag and call nextPage so that the pages are rebuilt from a
 * new position.
 */
package cn.xs8.app.reader.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.xs8.app.reader.content.PageInfo;
import cn.xs8.app.reader.i._ReaderI;

import java.util.Vector;

/**
 * <p>Title: T_BookPageContent</p>
 * <p>Description: Reader的页面</p>
 */
public class T_BookPageContent extends View {

    public static int PRE_PAGE = 1, NEXT_PAGE = 2;

    /**
     * Bits stored in mFlag through setFlags; init selects FLAG_OP_NONE.
     */
    static int FLAG_OP_NEXTPAGE = 0x1, FLAG_OP_FOREPAGE = 0x2,
    FLAG_OP_NONE = 0x4;

    /**
     * Covers all three operation bits, because 0x1 | 0x2 | 0x4 is 0x7.
     */
    static int FLAG_OP_MASK = 0x7;

    Paint mDrawBitmapPaint;

    /**previous, current and next page bitmaps*/
    Bitmap forePage, currentPage, nextPage;
    /**canvases drawing into the three page bitmaps*/
    Canvas forecanvas, currentcanvas, nextcanvas;

    /**
     * Gates only the logging in prePage; searchTo and snapToPage print without checking it.
     */
    private boolean DEBUG = true;

    /**
     * Supplies page size, padding, paint, line metrics, font size and background, and the font
     * setters write their new size back into it.
     */
    PageInfo mPageInfo;

    int mFlag = 0;

    Vector<String> mCurrentStrings = new Vector<String>();
    Vector<String> mNextStrings = new Vector<String>();
    Vector<String> mPreStrings = new Vector<String>();

    Vector<String> mTempStrings = new Vector<String>();

    /**
     * Start of the current page, passed to the reader as the position to read from.
     */
    int mCurrentPosition = 0;
    /**
     * The reader's position after the current page is read forward, so the next page is read from
     * here.
     */
    int mLastPagePosition = 0;

    /**when set, the next nextPage() call reloads the pages around mCurrentPosition*/
    boolean init = false;
    /**whether the end of file*/
    boolean isLastPage = false;
    /**whether the head of file*/
    boolean isFirstPage = false;

    /**temporary canvas*/
    Canvas mTempCanvas;

    _ReaderI mReader;

    /**
     * Read once in the constructor; all three bitmaps and the background bounds use these sizes.
     */
    int mPageWidth;
    int mPageHeight;


    /**
     * The reader gets its width, font size and line count before init() runs, because init() reads
     * the first pages right away. The width excludes padding: a 480-wide page with 20 padding on
     * each side gives 440.
     */
    public T_BookPageContent(Context context, PageInfo pageInfo, _ReaderI reader) {
        super(context);
        mPageWidth = pageInfo.getWidth();
        mPageHeight = pageInfo.getHeight();
        this.mPageInfo = pageInfo;
        this.mReader = reader;
        this.mReader.setMaxWidth(pageInfo.getWidth()
                - pageInfo.getPaddingLeft() - pageInfo.getPaddingRight());
        this.mReader.setFontSize(pageInfo.getFontSize());
        this.mReader.setLineCount(pageInfo.getLineCount());
        init();
    }

    private void init() {
        // Clears every bit under FLAG_OP_MASK and sets only FLAG_OP_NONE.
        setFlags(FLAG_OP_NONE, FLAG_OP_MASK);
        currentPage = Bitmap.createBitmap(mPageWidth, mPageHeight,
                Config.ARGB_8888);

        forePage = Bitmap.createBitmap(mPageWidth, mPageHeight,
                Config.ARGB_8888);

        nextPage = Bitmap.createBitmap(mPageWidth, mPageHeight,
                Config.ARGB_8888);

        currentcanvas = new Canvas(currentPage);
        // These fills are replaced by the 0xfff1f1f1 fill that onDrawPage applies at the end of
        // nextPage.
        currentcanvas.drawColor(Color.BLUE);

        forecanvas = new Canvas(forePage);
        forecanvas.drawColor(Color.GREEN);

        nextcanvas = new Canvas(nextPage);
        nextcanvas.drawColor(Color.RED);

        mDrawBitmapPaint = new Paint();
        mDrawBitmapPaint.setAntiAlias(true);

        mTempCanvas = new Canvas();

        // setBackground repaints the bitmaps, so it has to come after they and their canvases
        // exist.
        if(mPageInfo.getBackground() != null){
            setBackground(mPageInfo.getBackground());
        }

        // Rebuilds from the reader's own position; setting init makes nextPage take its reload
        // branch.
        mCurrentPosition = mReader.getCurrentPosition();
        init = true;
        nextPage();
    }

    /**
     * Rebuilds the pages around mCurrentPosition after the layout changes, and redraws them
     * through nextPage.
     */
    private void readCurrentPage() {

        //read current page
        init = true;
        nextPage();
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    /**
     * control the layout when a text take a line
     */
    public void drawLine(Canvas canvas, String line, Paint paint, float length,
                         float x, float y) {
        // getTextWidths fills one advance per char, so widths is sized by line.length().
        float widths[] = new float[line.length()];
        // Character count as a float, so the per-character step below is computed in float
        // division.
        float textLengthF = line.length();
        paint.getTextWidths(line, widths);
        float textWidth = paint.measureText(line);
        // Lines shorter than the width by more than two text sizes, such as a paragraph's last
        // line, are drawn as they are. For example, with length 300 and text size 20, a 250-wide
        // line is drawn plainly, while a 270-wide line is spread out to fill 300.
        if (textWidth < length - paint.getTextSize() * 2 || textWidth == length) {
            canvas.drawText(line, x, y, paint);
        } else if (textWidth > length) {
            // Squeezes an overlong line by taking the same amount off each character's advance.
            // For example, textWidth 310, length 300 and 10 characters take 1 off each advance.
            float step = (textWidth - length) / textLengthF;
            float offset = 0;
            for (int i = 0; i < textLengthF; i++) {
                canvas.drawText(line.substring(i, i + 1), x + offset, y, paint);
                offset += (widths[i] - step);
            }
        } else if (textWidth < length) {
            // Widens a nearly full line by adding the same gap after each character. For example,
            // textWidth 280, length 300 and 10 characters add 2 after each one.
            float step = (length - textWidth) / textLengthF;
            float offset = 0;
            for (int i = 0; i < textLengthF; i++) {
                canvas.drawText(line.substring(i, i + 1), x + offset, y, paint);
                offset = offset + widths[i] + step;
            }
        }
    }

    /**
     * May be null; onDrawPage checks this before drawing it.
     */
    public Drawable getBackPage() {
        return mPageInfo.getBackground();
    }

    public int getFileSize() {
        return mReader.getFileSize();
    }

    public PageInfo getPageInfo() {
        return mPageInfo;
    }


    public boolean isFirstPage() {
        return isFirstPage;
    }

    public boolean isFontSizeLagest() {
        // Matches the 36 ceiling that setFontLager clamps to.
        return mPageInfo.getFontSize() >= 36;
    }

    public boolean isFontSizeSmallest() {
        // Matches the 12 floor that setFontSmaller clamps to.
        return mPageInfo.getFontSize() <= 12;
    }

    public boolean isLastPage() {
        return isLastPage;
    }

    /**set last page and next page content,then set init...*/
    public void nextPage() {
        // With init set, the three pages are rebuilt around mCurrentPosition, with the case chosen
        // by whether it is the head, the file size or a position in between.
        if (this.init) {
            if (mCurrentPosition == 0) {  //first page has no previous page
                isFirstPage = true;

                mReader.nextPage(mCurrentStrings, mCurrentPosition);
                mLastPagePosition = mReader.getCurrentPosition();
                // When the reader reports the end after the current page, no next page is read.
                if (mReader.isLastPage()) {
                    isLastPage = true;
                } else {
                    isLastPage = false;
                    mReader.nextPage(mNextStrings, mLastPagePosition);
                }

            } else if (mCurrentPosition == getFileSize()) {//last page: read backwards

                // At the file size the current page is read backwards, so the reader's position
                // afterwards becomes the page start.
                isLastPage = true;

                // The current page ends at the file size.
                mLastPagePosition = mCurrentPosition;

                mReader.prePage(mCurrentStrings, mCurrentPosition);
                mCurrentPosition = mReader.getCurrentPosition();

                if (mReader.isFirstPage()) {
                    isFirstPage = true;
                } else {
                    isFirstPage = false;

                    // If this backward read reaches the head, the previous page is read again
                    // forward from there, so it splits lines the same way as forward paging.
                    mReader.prePage(mPreStrings, mCurrentPosition);

                    if (mReader.isFirstPage()) {
                        mReader.nextPage(mPreStrings, mReader.getCurrentPosition());
                    }

                }

            } else {

                // Reads the previous page backwards from the page start, then reads the current
                // and next pages forward.
                mReader.prePage(mPreStrings, mCurrentPosition);
                if (mReader.isFirstPage()) {
                    mReader.nextPage(mPreStrings, mReader.getCurrentPosition());
                }

                mReader.nextPage(mCurrentStrings, mCurrentPosition);

                mLastPagePosition = mReader.getCurrentPosition();

                isFirstPage = false;

                if (mReader.isLastPage()) {
                    isLastPage = true;
                } else {
                    isLastPage = false;
                    mReader.nextPage(mNextStrings, mLastPagePosition);
                }
            }
            // Cleared here so that later calls advance by a page instead of rebuilding.
            init = false;

        } else { // not init!
            // A file that fits on one page cannot advance, and it returns without redrawing.
            if (isFirstPage && isLastPage) {  //all content fits in one page
                // do nothing
                return;
            } else if (isLastPage) {  //last page has no next page
                return;
            } else if (isFirstPage) {

                // The old page end becomes the new page start, and the page left behind is read
                // again backwards as the previous page.
                mCurrentPosition = mLastPagePosition;

                mReader.prePage(mPreStrings, mCurrentPosition);
                // The backward read reached the head: the previous page is the first page as shown.
                if (mReader.isFirstPage()) {
                    mReader.nextPage(mPreStrings, mReader.getCurrentPosition());
                }

                mReader.nextPage(mCurrentStrings, mCurrentPosition);

                mLastPagePosition = mReader.getCurrentPosition();

                isFirstPage = false;

                if (mReader.isLastPage()) {
                    isLastPage = true;
                } else {
                    isLastPage = false;
                    mReader.nextPage(mNextStrings, mLastPagePosition);
                }

            } else {
                // The same step as the first-page case, without the forward re-read of a previous
                // page that reaches the head.
                mCurrentPosition = mLastPagePosition;

                mReader.prePage(mPreStrings, mCurrentPosition);

                mReader.nextPage(mCurrentStrings, mCurrentPosition);
                mLastPagePosition = mReader.getCurrentPosition();

                isFirstPage = false;

                if (mReader.isLastPage()) {
                    isLastPage = true;
                } else {
                    isLastPage = false;
                    mReader.nextPage(mNextStrings, mLastPagePosition);
                }
            }
        }

        // Only the two early returns skip this repaint.
        onDrawPage();
    }

    public void onDrawPage() {
        // Each bitmap is refilled and redrawn from its line list on every call.
        forecanvas.drawColor(0xfff1f1f1);
        currentcanvas.drawColor(0xfff1f1f1);
        nextcanvas.drawColor(0xfff1f1f1);

        if (getBackPage() != null) {
            getBackPage().draw(forecanvas);
            getBackPage().draw(currentcanvas);
            getBackPage().draw(nextcanvas);
        }

        for (int i = 0; i < mPreStrings.size(); i++) {
            drawLine(forecanvas,
                    mPreStrings.get(i),
                    getPageInfo().getPaint(),
                    getPageInfo().getMaxWidth(),
                    getPageInfo().getPaddingLeft(),
                    ((getPageInfo().getLineH()) * (i + 1) + getPageInfo().getLinePadding() * i) + getPageInfo().getPaddingTop());
        }

        for (int i = 0; i < mCurrentStrings.size(); i++) {
            drawLine(currentcanvas,
                    mCurrentStrings.get(i),
                    getPageInfo().getPaint(),
                    getPageInfo().getMaxWidth(),
                    getPageInfo().getPaddingLeft(),
                    ((getPageInfo().getLineH()) * (i + 1) + getPageInfo().getLinePadding() * i) + getPageInfo().getPaddingTop());
        }

        for (int i = 0; i < mNextStrings.size(); i++) {
            drawLine(nextcanvas,
                    mNextStrings.get(i),
                    getPageInfo().getPaint(),
                    getPageInfo().getMaxWidth(),
                    getPageInfo().getPaddingLeft(),
                    ((getPageInfo().getLineH()) * (i + 1) + getPageInfo().getLinePadding() * i) + getPageInfo().getPaddingTop());
        }

    }

    /**
     * Moves back one page: the current page becomes the next page,
     * the previous page becomes the current page and the page before it is read.
     */
    public void prePage() {

        // On the first page, or when the whole file is one page, this only logs and neither moves
        // nor redraws.
        if (isLastPage && isFirstPage) {
            if (DEBUG) {
                System.out.println("T_BookPageContent.prePage()" + "-->" + "isFirstPage:" + isFirstPage + "isLastPage:" + isLastPage);
            }
        } else if (isFirstPage) {
            if (DEBUG) {
                System.out.println("T_BookPageContent.prePage()" + "-->" + "isFirstPage:" + isFirstPage + "isLastPage:" + isLastPage);
            }

        } else {
            // The old current page is read again as the next page, and its start becomes the end
            // of a new current page that is read backwards.
            if (isLastPage) {

                if (DEBUG) {
                    System.out.println("T_BookPageContent.prePage()" + "-->" + "isFirstPage:" + isFirstPage + "isLastPage:" + isLastPage);
                }

                mReader.nextPage(mNextStrings, mCurrentPosition);
                mLastPagePosition = mCurrentPosition;
                mReader.prePage(mCurrentStrings, mLastPagePosition);

                mCurrentPosition = mReader.getCurrentPosition();

                isLastPage = false;
                // If the backward read of the current page reached the head, that page is the
                // first and no previous page is read.
                if (!mReader.isFirstPage()) {
                    mReader.prePage(mPreStrings, mCurrentPosition);

                    if (mReader.isFirstPage()) {
                        mReader.nextPage(mPreStrings, mReader.getCurrentPosition());
                    }
                    isFirstPage = false;
                } else {
                    isFirstPage = true;
                }

            } else {
                if (DEBUG) {
                    System.out.println("T_BookPageContent.prePage()" + "-->" + "isFirstPage:" + isFirstPage + "isLastPage:" + isLastPage);
                }

                mReader.nextPage(mNextStrings, mCurrentPosition);
                mLastPagePosition = mCurrentPosition;
                mReader.prePage(mCurrentStrings, mLastPagePosition);

                mCurrentPosition = mReader.getCurrentPosition();

                isLastPage = false;

                // When the backward read reaches the head, the current page is read again forward
                // from the head, and the next page is read from the new end, so both line up with
                // forward paging.
                if (mReader.isFirstPage()) {
                    mReader.nextPage(mCurrentStrings, mCurrentPosition);
                    mLastPagePosition = mReader.getCurrentPosition();

                    mReader.nextPage(mNextStrings, mLastPagePosition);

                    isFirstPage = true;
                } else {
                    isFirstPage = false;
                    mReader.prePage(mPreStrings, mCurrentPosition);
                }
            }

            // If the last backward read reached the head, the previous page is read again forward
            // from there.
            if (mReader.isFirstPage()) {
                mReader.nextPage(mPreStrings, mReader.getCurrentPosition());
                mLastPagePosition = mReader.getCurrentPosition();
            }

            onDrawPage();
        }
    }

    /**
     * Accepts any position from 0 up to the file size and ignores others; the file size itself
     * makes nextPage read the last page backwards.
     */
    public void searchTo(int position) {
        if (position >= 0 && position <= getFileSize()) {
            mCurrentPosition = position;
            init = true;
            nextPage();
            // postInvalidate asks the view to redraw and can be called from a thread other than
            // the UI thread.
            postInvalidate();
            System.out.println("T_BookPageContent.searchTo()" + "-->"
                    + mCurrentPosition);
        }
    }

    /**
     * Stores the drawable in PageInfo, not as the View's own background, sized to the page so that
     * onDrawPage draws it over each page bitmap. The drawable is dereferenced, so it must not be
     * null.
     */
    @Override
    public void setBackground(Drawable background) {
        background.setBounds(0, 0, mPageWidth, mPageHeight);
        mPageInfo.setBackground(background);
        onDrawPage();
    }

    public void setFlags(int flags, int mask) {
        // Replaces only the bits under mask and keeps the rest. For example, mFlag 0x1 with
        // setFlags(0x4, 0x7) gives (0x1 & ~0x7) | 0x4 = 0x4.
        mFlag = (mFlag & ~mask) | (flags & mask);
    }

    public void setFontLager() {
        int fz = mPageInfo.getFontSize();
        // Grows in steps of 4 up to 36: 30 becomes 34, and 34 becomes 38, which the next line
        // clamps to 36.
        fz = fz >= 36 ? 36 : fz + 4;
        fz = fz > 36 ? 36 : fz;
        mPageInfo.setFontSize(fz);
        mReader.setFontSize(fz);
        // The line count is read back from PageInfo after its font size has been set.
        mReader.setLineCount(getPageInfo().getLineCount());
        // read current Page
        readCurrentPage();
        // nextPage has already redrawn the pages through readCurrentPage, so this repaints them a
        // second time.
        onDrawPage();
    }

    public void setFontSmaller() {

        int fz = mPageInfo.getFontSize();
        // Shrinks in steps of 4 down to 12: 14 becomes 10, which the next line raises to 12.
        fz = fz <= 12 ? 12 : fz - 4;
        fz = fz < 12 ? 12 : fz;
        mPageInfo.setFontSize(fz);
        mReader.setFontSize(fz);
        mReader.setLineCount(getPageInfo().getLineCount());

        // read current Page
        readCurrentPage();
        onDrawPage();
    }

    /**the position value is drag percentage!*/
    public void snapToPage(int position) {
        // The guard compares the percentage with the file size, so it accepts any value from 0 up
        // to the file size.
        if (position >= 0 && position <= getFileSize()) {

            if (position == 0) {
                mCurrentPosition = 0;
            } else {
                // Scales the percentage to a position: 25 with a file size of 8000 gives 2000.
                mCurrentPosition = (int) (position / 100f * getFileSize());
            }
            // mTempStrings only serves as scratch here. The reader's resulting position is what
            // becomes the page start, except at 0, which already is one.
            mReader.nextPage(mTempStrings, mCurrentPosition);

            mCurrentPosition = position == 0 ? 0 : mReader.getCurrentPosition();

            init = true;
            nextPage();
            postInvalidate();
            System.out.println("T_BookPageContent.snapToPage()" + "-->" + mCurrentPosition);
        }
    }

}
