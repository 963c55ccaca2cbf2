/*
 * A horizontal pager: children sit side by side one view width apart, and the view's own scroll
 * offset picks which one shows. Drags longer than 15 pixels are taken from the children, and
 * onTouchEvent makes the pages follow the finger. On release, snapToPage() either finishes the
 * turn or springs back through a Scroller, which computeScroll() steps each frame. mFlag packs a
 * moving/idle state and a target-page state into separate bit masks, and while it reads moving,
 * new drags and page jumps are refused. An optional tab strip can be linked so tapping tab i jumps
 * to page i+1.
 */
package cn.xs8.app.bookself.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

/**
 * <P>移动方向 ：水平</p>
 * <P>用法描述：在需要水平滚动的布局中使用，设置onSnapToLeft,onSnapToRight左右滚动
 *  
 */
public class SnapPage extends FrameLayout implements View.OnClickListener {
    /**
     * When true, touch-down events are printed to standard output.
     */
    private boolean DEBUG = false;
    /**
     * Drives both the release animation and page jumps; computeScroll() reads its position back.
     */
    Scroller scroller;
    /**
     * Cached from getWidth() on measure and layout; the quarter-width snap threshold and the
     * release durations use it.
     */
    int mPageWidth;
    int mPageHeight;
    //*****************状态*********************************************************
    int mFlag = 0;
    /**
     * Target-page bits occupy bits 4 to 6 and are written through setFlags with FLAG_TOPAGE_MASK,
     * so they never disturb the movement bits.
     */
    static int FLAG_FOREPAGE = 1 << 4;
    static int FLAG_NEXTPAGE = 1 << 5;
    static int FLAG_CURPAGE = 1 << 6;
    static int FLAG_TOPAGE_MASK = (FLAG_FOREPAGE + FLAG_NEXTPAGE + FLAG_CURPAGE);
    /**
     * Movement bits occupy bits 8 and 9; this class only ever writes one of them at a time,
     * through setFlags with FLAG_MOVE_MASK.
     */
    static int FLAG_MOVING = (1 << 8);// 移动
    static int FLAG_NOMOVE = (1 << 9);// 不滑动
    static int FLAG_MOVE_MASK = (FLAG_MOVING + FLAG_NOMOVE);
    /**
     * Each SnapPage keeps its own 1-based page index, which getCurrentPage() reports.
     */
    int currentPage = 1;// 当前页面

    //*****************构造方法*******************************************************
    public SnapPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts idle with the target on the current page, the same state computeScroll() restores
        // when an animation ends.
        scroller = new Scroller(getContext());

        setFlags(FLAG_NOMOVE, FLAG_MOVE_MASK);
        setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public SnapPage(Context context) {
        super(context);
        scroller = new Scroller(getContext());

        setFlags(FLAG_NOMOVE, FLAG_MOVE_MASK);
        setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
    }

    /**
     * Milliseconds for a full one-page release scroll; shorter distances scale it down.
     */
    final int mScrollerDur = 250;//滚动时间
    long mLastClickTime = 0;
    float mClickX = 0;
    float movedx = 0;
    /**
     * Set once a drag pushes past the first or last page, and kept until release or cancel so the
     * rest of that gesture leaves the pages still.
     */
    boolean isDirtyMove = false;

    /* (non-Javadoc)
     * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean handled = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (DEBUG) System.out.println("C_BookPageInsert.touchEvent()-->ACTION_DOWN");
                // The start point is kept while an animation runs, so a drag begun mid-scroll
                // measures from the older origin.
                if ((mFlag & FLAG_MOVE_MASK) != FLAG_MOVING) {
                    mClickX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                movedx = ev.getX() - mClickX;
                // Only a horizontal drag longer than 15 pixels is taken from the children; taps
                // and shorter moves still reach them.
                if (Math.abs(movedx) > 15) handled = true;
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return handled;
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mPageWidth = getWidth();
        mPageHeight = getHeight();
        int xPos = 0;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            // Every child gets this view's full width, whatever its own measured size.
            final int childWidth = r - l;
            // Children go side by side from this view's own left edge, each one view width wide,
            // so page n starts at (n-1) page widths, which the scroll math relies on.
            child.layout(xPos, 0 + getPaddingTop(), r - l + xPos, b - t + getPaddingTop());
            xPos += childWidth;
        }
    }

    /* (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getWidth() reflects the last layout, so onLayout refreshes these values again.
        mPageWidth = getWidth();
        mPageHeight = getHeight();
    }

    /**
     * 页面滚动到左边
     */
    public void onSnapToLeft() {
        // On page 1 this asks for page 0, which snapToPage rejects, so nothing happens.
        snapToPage(currentPage - 1);
    }

    /**
     * 页面滚动到右边
     */
    public void onSnapToRight() {
        snapToPage(currentPage + 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;

        int viewCount = getChildCount();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (DEBUG) System.out.println("C_BookPageInsert.touchEvent()-->ACTION_DOWN");
                // A gesture starts only when no animation runs; returning true claims the stream
                // so the move and up events arrive here.
                if ((mFlag & FLAG_MOVE_MASK) != FLAG_MOVING) {
                    mLastClickTime = System.nanoTime();
                    mClickX = ev.getX();
                    handled = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                movedx = ev.getX() - mClickX;

                //处理过度滑动
                if (movedx > 0 && currentPage == 1) {
                    isDirtyMove = true;
                } else if (movedx < 0 && currentPage == viewCount) {
                    isDirtyMove = true;
                } else if (!isDirtyMove) {
                    if (Math.abs(movedx) > 1) {
                        // Scroll position is the current page's origin minus the finger offset: on
                        // page 3 at width 480 with a 100-pixel drag right, scrollX becomes 960 -
                        // 100 = 860, showing part of page 2.
                        scrollTo((currentPage - 1) * getWidth() - (int) movedx, 0);
                        handled = true;
                    } else handled = true;

                }
                break;
            case MotionEvent.ACTION_UP:
                // An overscrolled gesture is dropped without snapping: it clears the drag state and
                // puts the current page back.
                if (isDirtyMove) {
                    isDirtyMove = false;
                    movedx = 0;
                    mClickX = 0;
                    scrollTo((currentPage - 1) * getWidth(), 0);
                } else {
                    // A normal release hands the drag distance in movedx to snapToPage(), which
                    // decides between turning and springing back.
                    snapToPage();
                    handled = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                isDirtyMove = false;
                // Cancel jumps straight back to the current page without animation.
                scrollTo((currentPage - 1) * getWidth(), 0);
                handled = true;
                break;
        }
        return handled;
    }

    public void computeScroll() {

        if ((mFlag & FLAG_MOVE_MASK) == FLAG_MOVING) {
            // computeScrollOffset() advances the position and returns false once the run is over.
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
                // Each invalidate schedules another frame, so the loop runs until the scroller
                // finishes.
                postInvalidate();
            } else {
                if (mHorizontalScrollView != null) {
                    // currentPage was already updated when the scroll began, so this brings the
                    // settled page's tab into view.
                    View target = mTabGroup.getChildAt(currentPage - 1);
                    mHorizontalScrollView.requestChildFocus(target, target);
                }
                mClickX = 0;
                movedx = 0;
                postInvalidate();
                // Back to idle, so touches and snapToPage(int) are accepted again.
                setFlags(FLAG_NOMOVE, FLAG_MOVE_MASK);
                setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
            }
        }
    }

    /**
     * Picks the release outcome from movedx: past a quarter page width the turn completes,
     * otherwise the page springs back; a movedx of exactly 0 starts nothing.
     */
    private void snapToPage() {
        if (movedx > 0) {//位置左移一页
            if (movedx > (mPageWidth / 4)) {//时间完成完成
                // Time scales with the distance left: at width 480 with movedx 200, the turn takes
                // 250 * 280 / 480 = 145 ms.
                int snapToTime = (int) (mScrollerDur * (mPageWidth - movedx) / mPageWidth);
                setFlags(FLAG_MOVING, FLAG_MOVE_MASK);
                setFlags(FLAG_FOREPAGE, FLAG_TOPAGE_MASK);
                // scrollX is the page origin minus movedx, so adding movedx - width lands exactly
                // on the previous page's origin.
                scroller.startScroll(getScrollX(), 0, -mPageWidth + (int) movedx, 0, snapToTime);
                postInvalidate();
                // currentPage changes as the animation starts, not when it ends.
                currentPage -= 1;

            } else {//时间未完成
                // Springing back takes time in proportion to the drag: 100 of 480 pixels gives 52
                // ms.
                int snapToTime = (int) (mScrollerDur * (movedx) / mPageWidth);
                setFlags(FLAG_MOVING, FLAG_MOVE_MASK);
                setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
                scroller.startScroll(getScrollX(), 0, (int) movedx, 0, snapToTime);
                postInvalidate();
            }
        }

        if (movedx < 0) {//位置右移一页
            if (-movedx > (mPageWidth / 4)) {//时间完成完成
                // movedx is negative here, so width + movedx is the distance left: at width 480
                // with movedx -200, the turn adds 280 pixels over 145 ms.
                int snapToTime = (int) (mScrollerDur * (mPageWidth + movedx) / mPageWidth);
                setFlags(FLAG_MOVING, FLAG_MOVE_MASK);
                setFlags(FLAG_NEXTPAGE, FLAG_TOPAGE_MASK);
                scroller.startScroll(getScrollX(), 0, mPageWidth + (int) movedx, 0, snapToTime);
                postInvalidate();
                currentPage += 1;

            } else {//时间未完成
                // Springing back from a short left drag takes the full 250 ms.
                int snapToTime = (int) (mScrollerDur);
                setFlags(FLAG_MOVING, FLAG_MOVE_MASK);
                setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
                scroller.startScroll(getScrollX(), 0, (int) movedx, 0, snapToTime);
                postInvalidate();
            }
        }
    }

    /**
     * 设置标志
     *@param  flag
     *			
     */
    public void setFlags(int flag, int mask) {
        // Clears the bits in mask and copies in only the bits of flag that fall inside it:
        // setFlags(FLAG_MOVING, FLAG_MOVE_MASK) sets bit 8, clears bit 9 and leaves the
        // target-page bits as they were.
        mFlag = (mFlag & (~mask)) | (flag & mask);
    }

    /**
     * 滚动到page页
     * @param page 
     */
    public void snapToPage(int page) {
        final int viewCount = getChildCount();
        // Refused while animating, outside 1 to the child count, or for the page already shown.
        if (((mFlag & FLAG_MOVE_MASK) == FLAG_MOVING) || page > viewCount || page < 1 || page == currentPage)
            return;
        int pages = page - currentPage;
        int pageWidth = getWidth();
        // Scrolls by the page difference times the width, at 250 ms per page crossed: from page 1
        // to 3 at width 480 it moves 960 pixels in 500 ms.
        scroller.startScroll(getScrollX(), getScrollY(), pageWidth * pages, 0, Math.abs(pages * mScrollerDur));
        currentPage = page;
        postInvalidate();
        System.out.println("SnapPage.snapToPage()-->" + getScrollX() + ";;" + ((pageWidth * pages + (int) movedx)) + ";;" + getMeasuredWidth());
        // The moving flag keeps computeScroll() stepping the scroller.
        setFlags(FLAG_MOVING, FLAG_MOVE_MASK);
    }

    HorizontalScrollView mHorizontalScrollView;
    ViewGroup mTabGroup;

    /**
     * The scroll view's first child must hold one tab per page, and each tab becomes a click
     * source for onClick().
     */
    public void reagerHorizontalScrollView(HorizontalScrollView mHorizontalScrollView) {
        this.mHorizontalScrollView = mHorizontalScrollView;
        mTabGroup = (ViewGroup) this.mHorizontalScrollView.getChildAt(0);
        // Mismatched counts throw before any listener is attached.
        if ((mTabGroup.getChildCount()) != getChildCount())
            throw new IllegalArgumentException(
                    "your horizontalScrollView's child must have s layout");
        for (int i = 0; i < mTabGroup.getChildCount(); i++) {
            mTabGroup.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (mTabGroup != null) {
            // Finds the clicked tab by identity and jumps to its 1-based page; any other view does
            // nothing.
            for (int i = 0; i < mTabGroup.getChildCount(); i++)
                if (v == mTabGroup.getChildAt(i)) {
                    snapToPage(i + 1);
                    return;
                }
        }
    }

}
