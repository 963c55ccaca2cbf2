/*
 * Pages horizontally between its children: each child is laid out one page width to the right of
 * the previous one, and the view scrolls so one page fills it. A drag moves the content with the
 * finger; on release snapToPage() either goes to the neighbouring page or springs back, and
 * computeScroll drives the Scroller animation, then resets the drag state. mFlag packs two bit
 * groups, whether an animation runs and which way it heads; while one runs, a touch-down records
 * no new start point and snapToPage(int) does nothing. An attached strip of tabs mirrors the
 * pages: tapping a tab jumps to its page, and each finished animation brings the current page's
 * tab into view.
 */
package cn.xs8.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

public class SnapPage extends FrameLayout implements View.OnClickListener {
	private boolean DEBUG = false;
	Scroller scroller;
	int mPageWidth;
	int mPageHeight;
	int mFlag = 0;
	/**
	 * The page number is 1-based, one per instance.
	 */
	int currentPage = 1;
	HorizontalScrollView mHorizontalScrollView;
	ViewGroup mTabGroup;

	final int mScrollerDur = 250;
	/**
	 * 前翻
	 */
	static int FLAG_FOREPAGE = 0x10;
	/**
	 * 后翻
	 */
	static int FLAG_NEXTPAGE = 0x20;
	/**
	 * 当前
	 */
	static int FLAG_CURPAGE = 0x40;
	/**
	 * Each mask groups bits so setFlags(bit, mask) swaps one state for another in that group and
	 * leaves the other group untouched.
	 */
	static int FLAG_TOPAGE_MASK = FLAG_FOREPAGE | FLAG_NEXTPAGE | FLAG_CURPAGE;
	/**
	 * 滚动中
	 */
	static int FLAG_MOVING = 0x100;
	static int FLAG_NOMOVE = 0x200;

	static int FLAG_MOVE_MASK = FLAG_MOVING | FLAG_NOMOVE;

	public SnapPage(Context context) {
		super(context);
		scroller = new Scroller(getContext());
		setFlags(FLAG_NOMOVE, FLAG_MOVE_MASK);
		setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
	}

	public SnapPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(getContext());
		setFlags(FLAG_NOMOVE, FLAG_MOVE_MASK);
		setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
	}

	public void setFlags(int extFlags, int maskFlags) {
		mFlag = (mFlag & ~maskFlags) | (maskFlags & extFlags);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mPageWidth = getWidth();
		mPageHeight = getHeight();
		// Places child i at the summed widths of the children before it, each as wide and tall as
		// this view and shifted down by the top padding; at width 480 with three children the
		// lefts are 0, 480 and 960.
		int startChildleft = 0;
		// 排列子元素
		for (int i = 0, max = getChildCount(); i < max; i++) {
			View mChild = getChildAt(i);
			mChild.layout(startChildleft, 0 + getPaddingTop(), r - l
					+ startChildleft, b - t + getPaddingTop());
			startChildleft += mChild.getWidth();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mPageWidth = getWidth();
		mPageHeight = getHeight();
	}

	long mLastClickTime = 0;
	float mClickX = 0;
	/**
	 * Signed distance from the touch-down x, positive when dragging right.
	 */
	float movedx = 0;
	boolean isDirtyMove = false;

	/**
	 * Settles a released drag from movedx: beyond a quarter of the page width it animates to the
	 * neighbouring page, otherwise back to the current one. Rightward drags lead to the previous
	 * page, leftward to the next; a zero movedx starts no animation.
	 */
	private void snapToPage() {

		if (movedx > 0) {
			if (movedx > mPageWidth / 4) {
				setFlags(FLAG_MOVING, FLAG_MOVE_MASK);
				setFlags(FLAG_FOREPAGE, FLAG_TOPAGE_MASK);
				// The content already sits movedx short of the previous page, so only the rest is
				// scrolled over a matching share of 250 ms; at width 480 and movedx 200 that is
				// -280 pixels in (280 / 480) * 250 = 145 ms.
				scroller.startScroll(getScrollX(), 0, -mPageWidth + (int) movedx,
						0, (int) ((mPageWidth - movedx) / mPageWidth * 250));

				postInvalidate();

				// currentPage changes as the animation starts, so computeScroll and the next drag
				// already use the new page.
				currentPage--;
			} else {
				setFlags(FLAG_MOVING, FLAG_MOVE_MASK);
				setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
				// Adding movedx undoes the drag offset, returning scrollX to (currentPage - 1) *
				// width.
				scroller.startScroll(getScrollX(), 0, (int) movedx, 0,
						(int) (movedx / mPageWidth * 250));
				postInvalidate();
			}
		}

		if (movedx < 0) {
			if (-movedx > mPageWidth / 4) {
				setFlags(FLAG_MOVING, FLAG_MOVE_MASK);
				setFlags(FLAG_NEXTPAGE, FLAG_TOPAGE_MASK);
				scroller.startScroll(getScrollX(), 0, mPageWidth + (int) movedx,
						0, (int) ((mPageWidth + movedx) / mPageWidth * 250));
				postInvalidate();
				currentPage++;
			} else {
				setFlags(FLAG_MOVING, FLAG_MOVE_MASK);
				setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
				// A short leftward spring-back takes the full 250 ms instead of a proportional
				// time.
				scroller.startScroll(getScrollX(), 0, (int) movedx, 0, 250);
				postInvalidate();
			}

		}
	}

	@Override
	public void computeScroll() {
		// Acts only while an animation is flagged, so redraws at rest leave scrollX alone.
		if ((mFlag & FLAG_MOVE_MASK) == FLAG_MOVING) {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
				postInvalidate();
			} else {
				// Tab index currentPage - 1 matches the page's child index; requestChildFocus
				// makes the tab strip scroll it into view.
				if (mHorizontalScrollView != null) {
					View targetView = mTabGroup.getChildAt(currentPage - 1);

					mHorizontalScrollView.requestChildFocus(targetView,
							targetView);
				}
				mClickX = 0;
				movedx = 0;
				postInvalidate();
				setFlags(FLAG_NOMOVE, FLAG_MOVE_MASK);
				setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);

			}
		}
	}

	/**
	 * Takes the scroll view's first child as the tab group, which must hold one tab per page or
	 * IllegalArgumentException is thrown; every tab then reports clicks here, which onClick turns
	 * into page jumps.
	 */
	public void reagerHorizontalScrollView(
			HorizontalScrollView mHorizontalScrollView) {
		this.mHorizontalScrollView = mHorizontalScrollView;
		mTabGroup = (ViewGroup) this.mHorizontalScrollView.getChildAt(0);
		if (mTabGroup.getChildCount() != getChildCount()) {
			throw new IllegalArgumentException(
					"your horizontalScrollView's child must have s layout");
		}
		for (int i = 0; i < mTabGroup.getChildCount(); i++) {
			mTabGroup.getChildAt(i).setOnClickListener(this);
		}
	}

	/**
	 * Lets children receive taps and claims the gesture only once the finger has moved more than
	 * 15 pixels horizontally from the down point; during an animation the earlier start x is kept.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean isIntercept = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			if (DEBUG) {
				System.out.println("C_BookPageInsert.touchEvent()-->ACTION_DOWN");
			}
			if ((mFlag & FLAG_MOVE_MASK) != FLAG_MOVING) {
				mClickX = ev.getX();
			}
		}
			break;
		case MotionEvent.ACTION_MOVE:
			movedx = ev.getX() - mClickX;
			if (Math.abs(movedx) > 15) {
				isIntercept = true;
			}
			break;
		}

		return isIntercept;
	}

	
	/**
	 * A down during an animation returns false, so this view does not claim that gesture and a
	 * running snap is not interrupted.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean isDown = false;
		int childCount = getChildCount();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			if (DEBUG) {
				System.out.println("C_BookPageInsert.touchEvent()-->ACTION_DOWN");
			}
			if ((mFlag & FLAG_MOVE_MASK) != FLAG_MOVING) {
				mLastClickTime = System.nanoTime();
				mClickX = ev.getX();
				isDown = true;
			}
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			
			movedx = ev.getX() - mClickX;
			// Dragging past the first or last page marks the gesture dirty. It is ignored until
			// ACTION_UP, which resets and puts the current page back without snapping.
			if (movedx > 0 && currentPage == 1) {
				isDirtyMove = true;
				break;
			}
			if (movedx < 0 && currentPage == childCount) {
				isDirtyMove = true;
				break;
			}

			if (isDirtyMove) {
				break;
			}
			if (Math.abs(movedx) > 1) {
				// Follows the finger from the current page's resting position; on page 2 of a
				// 480-pixel view with movedx -100 the content scrolls to 480 + 100 = 580.
				scrollTo((currentPage - 1) * getWidth() - (int) (movedx), 0);
				isDown = true;
			} else {
				isDown = true;
			}

						
		}
			break;
		case MotionEvent.ACTION_UP: {
			if (isDirtyMove) {
				isDirtyMove = false;
				movedx = 0;
				mClickX = 0;
				scrollTo((currentPage - 1) * getWidth(), 0);
				break;
			}
			snapToPage();
			isDown = true;
		}
			break;
		case MotionEvent.ACTION_CANCEL: {
			isDirtyMove = false;
			// A cancelled gesture returns to the current page at once, without animation.
			scrollTo((currentPage - 1) * getWidth(), 0);
			isDown = true;
		}
			break;
		}
		return isDown;
	}

	/**
	 * Targets outside the page range are ignored by snapToPage(int).
	 */
	public void onSnapToLeft() {
		snapToPage(currentPage - 1);
	}

	public void onSnapToRight() {
		snapToPage(currentPage + 1);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Animates straight to targetPage at 250 ms per page crossed, from the present scrollX;
	 * requests during an animation, outside 1 to the child count, or for the current page do
	 * nothing. From page 1 to 3 at width 480 it scrolls 960 pixels over 500 ms, and currentPage is
	 * updated before the animation runs.
	 */
	public void snapToPage(int targetPage) {
		int childCount = getChildCount();
		if ((mFlag & FLAG_MOVE_MASK) != FLAG_MOVING && targetPage <= childCount
				&& targetPage >= 1 && targetPage != currentPage) {
			int deltX = targetPage - currentPage;
			int pageWidth = getWidth();
			scroller.startScroll(getScrollX(), getScrollY(), pageWidth * deltX,
					0, Math.abs(deltX * 250));
			currentPage = targetPage;
			postInvalidate();
			System.out.println("SnapPage.snapToPage()-->" + getScrollX() + ";;"
					+ (pageWidth * deltX + (int) movedx) + ";;"
					+ getMeasuredWidth());
			setFlags(FLAG_MOVING, FLAG_MOVE_MASK);
		}

	}

	/**
	 * Maps a tap on tab i to page i + 1; views outside the tab group are ignored.
	 */
	@Override
	public void onClick(View v) {
		if (mTabGroup != null) {
			for (int i = 0; i < mTabGroup.getChildCount(); i++) {
				if (v == mTabGroup.getChildAt(i)) {
					snapToPage(i + 1);
					return;
				}
			}
		}
	}
}
