/*
 * Turns book pages by sliding bitmaps: the previous page slides in over the current one from the
 * left or top, and the current page slides off to uncover the next one lying beneath it. All state
 * lives in three bit groups of the inherited mFlag (orientation, target page, moving or not),
 * written as a value with its mask and read back by masking. onTouchEvent tracks a drag in movedx
 * or movedy and redraws; on release it either turns by tap position through animationToPre or
 * animationToNext, or passes the drag to snapToPage. Those start the Scroller and set FLAG_MOVING,
 * computeScroll feeds its offset to draw_x or draw_y, and onDraw picks bitmaps and offsets from
 * the same flags.
 */
package cn.xs8.app.reader.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.Scroller;
import android.widget.Toast;

import cn.xs8.app.reader.content.PageInfo;
import cn.xs8.app.reader.i._ReaderI;

public class T_BookPageInsert extends T_BookPageContent {
	/**
	 * Orientation bits 12 and 13; the branches in this class compare the masked value to exactly
	 * one of them.
	 */
	public static int ORIENTATION_HORIZONTAL = (1 << 12); // 水平翻页模式
	public static int ORIENTATION_VERTICAL = (1 << 13); // 垂直翻页模式

	static int ORIENTATION_MASK = ORIENTATION_HORIZONTAL | ORIENTATION_VERTICAL;

	/**
	 * Target-page group: FOREPAGE makes a finished animation call prePage, NEXTPAGE calls
	 * nextPage, and CURPAGE returns to the current page without turning.
	 */
	static int FLAG_FOREPAGE = (1 << 4); // 当前移动目标是前一页
	static int FLAG_NEXTPAGE = (1 << 5); // 当前移动目标是后一页
	static int FLAG_CURPAGE = (1 << 6); // 当前页移动状态
	static int FLAG_TOPAGE_MASK = FLAG_FOREPAGE | FLAG_NEXTPAGE | FLAG_CURPAGE;
	/**
	 * FLAG_MOVING is set only while a Scroller animation runs; during a finger drag the state
	 * stays FLAG_NOMOVE, and onDraw then uses movedx or movedy instead of draw_x or draw_y.
	 */
	static int FLAG_MOVING = (1 << 8); // 正在移动
	static int FLAG_NOMOVE = (1 << 9); // 没有移动
	static int FLAG_MOVE = FLAG_MOVING | FLAG_NOMOVE; // 移动标识的屏蔽

	private boolean DEBUG = false;

	// 页面中心点，用于判断点击是否落在中心圆形区域（半径 mR）
	int centerX = 0;
	int centerY = 0;
	/**
	 * Offset of the sliding bitmap during an animation, copied from the Scroller in computeScroll
	 * and reset to 0 when it ends.
	 */
	int draw_x = 0;
	int draw_y = 0;
	/**
	 * A release farther than mR + 1 from the centre can count as a page-turning tap.
	 */
	int mR;
	/**
	 * Down position; movedx and movedy are measured from it.
	 */
	float mClickX = 0, mClickY = 0;
	float movedx = 0, movedy = 0; // 手指滑动了多少距离
	/**
	 * Set once a move passes dragStep or an edge toast has been shown; it limits that toast to
	 * once per gesture and is cleared on ACTION_UP or ACTION_CANCEL.
	 */
	boolean isMove = false;
	/**
	 * Set by any move event after a down.
	 */
	boolean sys_move = false;
	/**
	 * Finger position at the last redraw; a move redraws only after the finger has travelled
	 * dragStep pixels from it.
	 */
	float last_x_position = 0;
	float last_y_position = 0;
	boolean isPageMoving = false;// 按下时翻页动画正在执行
	Paint mDrawBitmapPaint;
	Scroller mScroller;
	int mPageWidth;
	int mPageHeight;
	float dragStep = 16.8f;

	/**
	 * 构造函数，实现对父类的普通初始化
	 * 
	 * @param context
	 */
	public T_BookPageInsert(Context context, PageInfo pageInfo, _ReaderI reader) {
		super(context, pageInfo, reader);
		// Page size is read once here. Example: for a 1080x1920 page the centre is (540, 960) and
		// mR is 180.
		mPageWidth = pageInfo.getWidth();
		mPageHeight = pageInfo.getHeight();
		mScroller = new Scroller(getContext());
		mDrawBitmapPaint = new Paint();
		mDrawBitmapPaint.setTextSize(36);
		mDrawBitmapPaint.setAntiAlias(true);
		centerX = mPageWidth / 2;
		centerY = mPageHeight / 2;
		mR = mPageWidth / 6;

		// 设置默认标志，当前处于无移动状态，当前页可见可看，翻页方向为水平
		this.setFlags(FLAG_NOMOVE, FLAG_MOVE);
		this.setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
		this.setFlags(ORIENTATION_HORIZONTAL, ORIENTATION_MASK);
	}

	/**
	 * Ends a released drag: a drag over a third of the page (integer division) turns the page, a
	 * shorter one slides back, each over 600 ms. With width 1080 the limit is 360; movedx 400
	 * scrolls x from -680 by 680 to 0 with FOREPAGE, while movedx 200 scrolls from -880 by -200 to
	 * -1080 with CURPAGE, taking the previous page back off screen. A movedx (or movedy) of
	 * exactly 0 starts nothing and leaves the flags as they were.
	 */
	private void snapToPage() {
		if ((this.mFlag & ORIENTATION_MASK) == ORIENTATION_HORIZONTAL) {
			if (this.movedx > 0) {
				if (movedx > (mPageWidth / 3)) {
					setFlags(FLAG_MOVING, FLAG_MOVE);
					setFlags(FLAG_FOREPAGE, FLAG_TOPAGE_MASK);
					mScroller.startScroll(-mPageWidth + (int) movedx, 0,
							mPageWidth - (int) movedx, 0, 600);
					postInvalidate();
				} else {
					setFlags(FLAG_MOVING, FLAG_MOVE);
					setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
					mScroller.startScroll(-mPageWidth + (int) movedx, 0,
							-(int) movedx, 0, 600);
					postInvalidate();
				}
			}
			// Leftward drag: movedx -500 passes the limit and scrolls the current page from -500
			// by -580 to -1080 with NEXTPAGE, while -200 scrolls it from -200 back to 0.
			if (this.movedx < 0) {
				if ((-movedx) > (mPageWidth / 3)) {
					setFlags(FLAG_MOVING, FLAG_MOVE);
					setFlags(FLAG_NEXTPAGE, FLAG_TOPAGE_MASK);
					mScroller.startScroll((int) movedx, 0, -mPageWidth
							- (int) movedx, 0, 600);
					postInvalidate();
				} else {
					setFlags(FLAG_MOVING, FLAG_MOVE);
					setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
					mScroller.startScroll((int) movedx, 0, -(int) movedx, 0,
							600);
					postInvalidate();
				}
			}
		}
		// Same rules on the y axis, using movedy and mPageHeight.
		if ((this.mFlag & ORIENTATION_MASK) == ORIENTATION_VERTICAL) {
			if (this.movedy > 0) {
				if (movedy > (mPageHeight / 3)) {
					setFlags(FLAG_MOVING, FLAG_MOVE);
					setFlags(FLAG_FOREPAGE, FLAG_TOPAGE_MASK);
					mScroller.startScroll(0, -mPageHeight + (int) movedy, 0,
							mPageHeight - (int) movedy, 600);
					postInvalidate();
				} else {
					setFlags(FLAG_MOVING, FLAG_MOVE);
					setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
					mScroller.startScroll(0, -mPageHeight + (int) movedy, 0,
							-(int) movedy, 600);
					postInvalidate();
				}
			}
			if (this.movedy < 0) {
				if ((-movedy) > (mPageHeight / 3)) {
					setFlags(FLAG_MOVING, FLAG_MOVE);
					setFlags(FLAG_NEXTPAGE, FLAG_TOPAGE_MASK);
					mScroller.startScroll(0, (int) movedy, 0, -mPageHeight
							- (int) movedy, 600);
					postInvalidate();
				} else {
					setFlags(FLAG_MOVING, FLAG_MOVE);
					setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
					mScroller.startScroll(0, (int) movedy, 0, -(int) movedy,
							600);
					postInvalidate();
				}
			}
		}
	}

	/**
	 * The current page slides from 0 to minus the page size in 250 ms; on the last page only the
	 * toast is shown and no flags change.
	 */
	public void animationToNext() {
		if (this.isLastPage) {
			this.toastAboutFinsh();
		} else {
			if ((this.mFlag & ORIENTATION_MASK) == ORIENTATION_HORIZONTAL) {
				setFlags(FLAG_MOVING, FLAG_MOVE);
				setFlags(FLAG_NEXTPAGE, FLAG_TOPAGE_MASK);
				mScroller.startScroll(0, 0, -mPageWidth, 0, 250);
				postInvalidate();
			}
			if ((this.mFlag & ORIENTATION_MASK) == ORIENTATION_VERTICAL) {
				setFlags(FLAG_MOVING, FLAG_MOVE);
				setFlags(FLAG_NEXTPAGE, FLAG_TOPAGE_MASK);
				mScroller.startScroll(0, 0, 0, -mPageHeight, 250);
				postInvalidate();
			}
		}
	}

	/**
	 * The previous page slides from minus the page size to 0 in 250 ms, covering the current one.
	 */
	public void animationToPre() {
		if (this.isFirstPage) {
			this.toastAboutFirst();
		} else {
			if ((this.mFlag & ORIENTATION_MASK) == ORIENTATION_HORIZONTAL) {
				setFlags(FLAG_MOVING, FLAG_MOVE);
				setFlags(FLAG_FOREPAGE, FLAG_TOPAGE_MASK);
				mScroller.startScroll(-mPageWidth, 0, mPageWidth, 0, 250);
				postInvalidate();
			}
			if ((this.mFlag & ORIENTATION_MASK) == ORIENTATION_VERTICAL) {
				setFlags(FLAG_MOVING, FLAG_MOVE);
				setFlags(FLAG_FOREPAGE, FLAG_TOPAGE_MASK);
				mScroller.startScroll(0, -mPageHeight, 0, mPageHeight, 250);
				postInvalidate();
			}
		}
	}

	/**
	 * While the scroller runs, each frame copies its offset into draw_x or draw_y and posts
	 * another redraw, which keeps the animation going. When it has finished, the state returns to
	 * FLAG_NOMOVE and FLAG_CURPAGE with click, move and draw offsets cleared, and prePage or
	 * nextPage runs only for the FOREPAGE or NEXTPAGE target. A finished branch clears
	 * FLAG_MOVING, so the later branches in the same call do not run.
	 */
	@Override
	public void computeScroll() {
		if ((this.mFlag & ORIENTATION_MASK) == ORIENTATION_HORIZONTAL) {
			if ((this.mFlag & FLAG_MOVE) == FLAG_MOVING
					&& (this.mFlag & FLAG_TOPAGE_MASK) == FLAG_FOREPAGE) {
				if (mScroller.computeScrollOffset()) {
					draw_x = mScroller.getCurrX();
					postInvalidate();
				} else {
					setFlags(FLAG_NOMOVE, FLAG_MOVE);
					setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
					mClickX = 0;
					movedx = 0;
					draw_x = 0;
					// 表示检查到上一页
					prePage();
					postInvalidate();
				}
			}
			// The slide-back case is split by the sign of movedx, the same sign onDraw uses to
			// pick bitmaps; movedx keeps its drag value until the animation ends.
			if (movedx > 0 && (this.mFlag & FLAG_MOVE) == FLAG_MOVING
					&& (this.mFlag & FLAG_TOPAGE_MASK) == FLAG_CURPAGE) {
				if (mScroller.computeScrollOffset()) {
					draw_x = mScroller.getCurrX();
					postInvalidate();
				} else {
					setFlags(FLAG_NOMOVE, FLAG_MOVE);
					setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
					mClickX = 0;
					movedx = 0;
					draw_x = 0;
					postInvalidate();
				}
			}
			if ((this.mFlag & FLAG_MOVE) == FLAG_MOVING
					&& (this.mFlag & FLAG_TOPAGE_MASK) == FLAG_NEXTPAGE) {
				if (mScroller.computeScrollOffset()) {
					draw_x = mScroller.getCurrX();
					postInvalidate();
				} else { // 表示检查到下一页
					setFlags(FLAG_NOMOVE, FLAG_MOVE);
					setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
					mClickX = 0;
					movedx = 0;
					draw_x = 0;
					nextPage();
					postInvalidate();
				}
			}
			if (movedx < 0 && (this.mFlag & FLAG_MOVE) == FLAG_MOVING
					&& (this.mFlag & FLAG_TOPAGE_MASK) == FLAG_CURPAGE) {
				if (mScroller.computeScrollOffset()) {
					draw_x = mScroller.getCurrX();
					postInvalidate();
				} else {
					setFlags(FLAG_NOMOVE, FLAG_MOVE);
					setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
					mClickX = 0;
					movedx = 0;
					draw_x = 0;
					postInvalidate();
				}
			}

		}
		if ((this.mFlag & ORIENTATION_MASK) == ORIENTATION_VERTICAL) {
			if ((this.mFlag & FLAG_MOVE) == FLAG_MOVING
					&& (this.mFlag & FLAG_TOPAGE_MASK) == FLAG_FOREPAGE) {
				if (mScroller.computeScrollOffset()) {
					draw_y = mScroller.getCurrY();
					postInvalidate();
				} else {
					setFlags(FLAG_NOMOVE, FLAG_MOVE);
					setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
					mClickY = 0;
					movedy = 0;
					draw_y = 0;
					this.prePage();
					postInvalidate();
				}
			}
			if (movedy > 0 && (this.mFlag & FLAG_MOVE) == FLAG_MOVING
					&& (this.mFlag & FLAG_TOPAGE_MASK) == FLAG_CURPAGE) {
				if (mScroller.computeScrollOffset()) {
					draw_y = mScroller.getCurrY();
					postInvalidate();
				} else {
					setFlags(FLAG_NOMOVE, FLAG_MOVE);
					setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
					mClickY = 0;
					movedy = 0;
					draw_y = 0;
					postInvalidate();
				}
			}
			if ((this.mFlag & FLAG_MOVE) == FLAG_MOVING
					&& (this.mFlag & FLAG_TOPAGE_MASK) == FLAG_NEXTPAGE) {
				if (mScroller.computeScrollOffset()) {
					draw_y = mScroller.getCurrY();
					postInvalidate();
				} else {// 表示检查到下一页
					setFlags(FLAG_NOMOVE, FLAG_MOVE);
					setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
					mClickY = 0;
					movedy = 0;
					draw_y = 0;
					nextPage();
					postInvalidate();
				}
			}
			if (movedy < 0 && (this.mFlag & FLAG_MOVE) == FLAG_MOVING
					&& (this.mFlag & FLAG_TOPAGE_MASK) == FLAG_CURPAGE) {
				if (mScroller.computeScrollOffset()) {
					draw_y = mScroller.getCurrY();
					postInvalidate();
				} else {
					setFlags(FLAG_NOMOVE, FLAG_MOVE);
					setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
					mClickY = 0;
					movedy = 0;
					draw_y = 0;
					postInvalidate();
				}
			}
		}
	}

	/**
	 * Any orientation bits other than exactly horizontal are reported as vertical.
	 */
	public int getOrientation() {
		return ((this.mFlag & ORIENTATION_MASK) == ORIENTATION_HORIZONTAL ? ORIENTATION_HORIZONTAL
				: ORIENTATION_VERTICAL);
	}

	/**
	 * True only while a Scroller animation runs; a finger drag in progress reads false.
	 */
	public boolean isMoveing() {
		boolean flag = false;
		if ((this.mFlag & FLAG_MOVE) == FLAG_MOVING) {
			flag = true;
		}
		return flag;
	}

	/**
	 * The current page is drawn at the origin first, and the branch for the present flags paints
	 * over it. The previous page slides over the current one, while for the next page the next
	 * bitmap is drawn at the origin and the current page is drawn again shifted, so it slides off
	 * to uncover it.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if ((this.mFlag & ORIENTATION_MASK) == ORIENTATION_HORIZONTAL) {
			canvas.drawBitmap(this.currentPage, 0, 0, mDrawBitmapPaint);
			if ((this.mFlag & FLAG_MOVE) == FLAG_NOMOVE
					&& (this.mFlag & FLAG_TOPAGE_MASK) == FLAG_CURPAGE) {
				canvas.drawBitmap(this.currentPage, 0, 0, mDrawBitmapPaint);
				// Finger drag: movedx 300 on a 1080 page draws the previous page at x -780, so its
				// right 300 pixels show at the left edge.
				if (movedx != 0) {
					if (movedx > 0) {
						canvas.drawBitmap(this.forePage, -mPageWidth + movedx,
								0, mDrawBitmapPaint);
					}
					if (movedx < 0) {
						canvas.drawBitmap(this.nextPage, 0, 0, mDrawBitmapPaint);
						canvas.drawBitmap(this.currentPage, movedx, 0,
								mDrawBitmapPaint);
					}
				}
			}
			if ((this.mFlag & FLAG_MOVE) == FLAG_MOVING
					&& (this.mFlag & FLAG_TOPAGE_MASK) == FLAG_FOREPAGE) {
				canvas.drawBitmap(this.currentPage, 0, 0, mDrawBitmapPaint);
				canvas.drawBitmap(this.forePage, draw_x, 0, mDrawBitmapPaint);
			}
			if ((this.mFlag & FLAG_MOVE) == FLAG_MOVING
					&& (this.mFlag & FLAG_TOPAGE_MASK) == FLAG_NEXTPAGE) {
				canvas.drawBitmap(this.nextPage, 0, 0, mDrawBitmapPaint);
				canvas.drawBitmap(this.currentPage, draw_x, 0, mDrawBitmapPaint);
			}
			// Slide-back animation: the bitmaps are picked by the sign of movedx and placed at
			// draw_x.
			if ((this.mFlag & FLAG_MOVE) == FLAG_MOVING
					&& (this.mFlag & FLAG_TOPAGE_MASK) == FLAG_CURPAGE) {
				if (movedx > 0) {
					canvas.drawBitmap(this.forePage, draw_x, 0, mDrawBitmapPaint);
				}
				if (movedx < 0) {
					canvas.drawBitmap(this.nextPage, 0, 0, mDrawBitmapPaint);
					canvas.drawBitmap(this.currentPage, draw_x, 0,
							mDrawBitmapPaint);
				}
			}
		}

		if ((this.mFlag & ORIENTATION_MASK) == ORIENTATION_VERTICAL) {
			canvas.drawBitmap(this.currentPage, 0, 0, mDrawBitmapPaint);
			if ((this.mFlag & FLAG_MOVE) == FLAG_NOMOVE
					&& (this.mFlag & FLAG_TOPAGE_MASK) == FLAG_CURPAGE) {
				canvas.drawBitmap(this.currentPage, 0, 0, mDrawBitmapPaint);
				if (movedy != 0) {
					if (movedy > 0) {
						canvas.drawBitmap(this.forePage, 0,
								-mPageHeight + movedy, mDrawBitmapPaint);
					}
					if (movedy < 0) {
						canvas.drawBitmap(this.nextPage, 0, 0, mDrawBitmapPaint);
						canvas.drawBitmap(this.currentPage, 0, movedy,
								mDrawBitmapPaint);
					}
				}
			}
			if ((this.mFlag & FLAG_MOVE) == FLAG_MOVING
					&& (this.mFlag & FLAG_TOPAGE_MASK) == FLAG_FOREPAGE) {
				canvas.drawBitmap(this.currentPage, 0, 0, mDrawBitmapPaint);
				canvas.drawBitmap(this.forePage, 0, draw_y, mDrawBitmapPaint);
			}
			if ((this.mFlag & FLAG_MOVE) == FLAG_MOVING
					&& (this.mFlag & FLAG_TOPAGE_MASK) == FLAG_NEXTPAGE) {
				canvas.drawBitmap(this.nextPage, 0, 0, mDrawBitmapPaint);
				canvas.drawBitmap(this.currentPage, 0, draw_y, mDrawBitmapPaint);
			}
			if ((this.mFlag & FLAG_MOVE) == FLAG_MOVING
					&& (this.mFlag & FLAG_TOPAGE_MASK) == FLAG_CURPAGE) {
				if (movedy > 0) {
					canvas.drawBitmap(this.forePage, 0, draw_y, mDrawBitmapPaint);
				}
				if (movedy < 0) {
					canvas.drawBitmap(this.nextPage, 0, 0, mDrawBitmapPaint);
					canvas.drawBitmap(this.currentPage, 0, draw_y,
							mDrawBitmapPaint);
				}
			}
		}
	}

	/**
	 * Returns true for handled moves, cancels and tap turns; down events and moves stopped at the
	 * book's ends return false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down during an animation locks out the whole gesture through isPageMoving, which
			// ACTION_UP clears; the running animation carries on.
			if ((this.mFlag & FLAG_MOVE) == FLAG_MOVING) {
				// 表示当前有滑动动画正在执行
				isPageMoving = true;
			} else {
				sys_move = false;
				mClickX = event.getX();
				mClickY = event.getY();
				// Only the moving group is reset; the target group keeps its value, which is
				// CURPAGE after any finished animation.
				setFlags(FLAG_NOMOVE, FLAG_MOVE);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isPageMoving) {
				sys_move = true;
				if (DEBUG)
					System.out
							.println("BookPageInsert.onTouchEvent()-->dy"
									+ Math.abs(last_x_position - event.getX()));
				// Recomputed from the down point on every move, even when no redraw follows, so
				// the release sees the whole drag.
				movedx = event.getX() - mClickX;
				movedy = event.getY() - mClickY;
				if ((this.mFlag & ORIENTATION_MASK) == ORIENTATION_HORIZONTAL) {
					// At the book's ends a drag toward the missing page past dragStep is
					// cancelled: the offset is zeroed so nothing slides, the toast shows once per
					// gesture through isMove, and break leaves ret false.
					if (movedx < -dragStep && isLastPage) {
						setFlags(FLAG_NOMOVE, FLAG_MOVE);
						movedx = 0f;
						if (isMove == false) {
							this.toastAboutFinsh();
						}
						isMove = true;
						break;
					} else if (movedx > dragStep && isFirstPage) {
						setFlags(FLAG_NOMOVE, FLAG_MOVE);
						movedx = 0f;
						if (isMove == false) {
							this.toastAboutFirst();
						}
						isMove = true;
						break;
					} else if (Math.abs(last_x_position - event.getX()) >= dragStep) {
						this.postInvalidate();
						last_x_position = event.getX();
						isMove = true;
					}

				}
				if ((this.mFlag & ORIENTATION_MASK) == ORIENTATION_VERTICAL) {
					if (movedy < -dragStep && isLastPage) {
						setFlags(FLAG_NOMOVE, FLAG_MOVE);
						movedy = 0f;
						if (isMove == false) {
							this.toastAboutFinsh();
						}
						isMove = true;
						break;
					} else if (movedy > dragStep && isFirstPage) {
						setFlags(FLAG_NOMOVE, FLAG_MOVE);
						movedy = 0f;
						if (isMove == false) {
							this.toastAboutFirst();
						}
						isMove = true;
						break;
					} else if (Math.abs(last_y_position - event.getY()) >= dragStep) {
						this.postInvalidate();
						last_y_position = event.getY();
						isMove = true;
					}
				}
				ret = true;
			}
			break;
		// A cancelled drag snaps as a released one does.
		case MotionEvent.ACTION_CANCEL:
			if (!isPageMoving) {
				snapToPage();
			}
			isMove = false;
			ret = true;
			break;
		// Example with a 1080x1920 page (centre (540, 960), mR 180): a release at (100, 960) lies
		// 440 from the centre, over 181, so it is a tap, and since the down x of 100 is left of
		// 540 it calls animationToPre. A release inside the circle, or after a drag past dragStep,
		// goes to snapToPage instead.
		case MotionEvent.ACTION_UP:
			if (DEBUG)
				System.out.println("BookPageInsert.onTouchEvent()-->ACTION_UP");
			if (isPageMoving) {
				// 当前有画面滑动，释放事件
				isPageMoving = false;
				isMove = false;
				sys_move = false;
				if (DEBUG)
					System.out.println("BookPageInsert.onTouchEvent()-->lock");
			} else {
				// Treated as a tap when no move event arrived, or no move passed dragStep, and
				// the release point is more than mR + 1 from the centre.
				if (((!sys_move) && Math.sqrt((event.getX() - centerX)
						* (event.getX() - centerX) + (event.getY() - centerY)
						* (event.getY() - centerY)) > (mR + 1))
						|| ((!isMove) && Math.sqrt((event.getX() - centerX)
								* (event.getX() - centerX)
								+ (event.getY() - centerY)
								* (event.getY() - centerY)) > (mR + 1))) {
					// 点击在中心圆形区域以外，按按下位置翻页
					if ((this.mFlag & ORIENTATION_MASK) == ORIENTATION_HORIZONTAL) {
						// The half is chosen from the down point, while the circle test used the
						// release point.
						if (mClickX < (mPageWidth / 2)) {
							// 表示前一页
							this.animationToPre();
						} else {
							this.animationToNext();
						}
					}
					if ((this.mFlag & ORIENTATION_MASK) == ORIENTATION_VERTICAL) {
						if (mClickY < (mPageHeight / 2)) {
							// 表示前一页
							this.animationToPre();
						} else {
							this.animationToNext();
						}
					}
					isPageMoving = false;
					isMove = false;
					ret = true;
				} else {// 需要设置结束标识
					isPageMoving = false;
					isMove = false;
					// Inside the centre circle movedx is 0 or under dragStep, so this slides back
					// a short way or starts nothing.
					snapToPage();
					if (DEBUG)
						System.out
								.println("BookPageInsert.onTouchEvent()-->isMove");
				}
			}
			break;
		}
		return ret;
	}

	/**
	 * Only the orientation bits change; values other than the two constants match neither branch
	 * in the drawing and touch code.
	 */
	public void setOrientation(int orientation) {
		this.setFlags(orientation, ORIENTATION_MASK);
	}

	public void toastAboutFinsh() {
		Toast.makeText(this.getContext(), "已经是最后一页咯，换本书看看吧！",
				Toast.LENGTH_SHORT).show();
	}

	public void toastAboutFirst() {
		Toast.makeText(this.getContext(), "已经是第一页咯，开始享受之旅吧！",
				Toast.LENGTH_SHORT).show();
	}

}
