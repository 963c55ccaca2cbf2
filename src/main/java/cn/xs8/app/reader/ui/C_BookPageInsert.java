/*
 * Draws a reader page and animates page turns, either from a finger drag or tap that slides the
 * neighbouring page over or off the current one, or from an automatic mode that reveals the next
 * page from the top down at a set rate. Drawing uses the currentPage, forePage and nextPage
 * bitmaps of the parent and reads the bit-packed mFlag for orientation, motion state and target
 * page. touchEvent, snapToPage and the animationTo methods set those bits and start the Scroller.
 * computeScroll copies the Scroller position into draw_x or draw_y and, when it finishes, resets
 * the flags and calls prePage or nextPage. The automatic mode runs because onDraw calls
 * drawGundong, which re-posts itself every mUserScrollTimeDx milliseconds until endGundong clears
 * isUserScroll.
 */
package cn.xs8.app.reader.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.Scroller;
import android.widget.Toast;

import cn.xs8.app.reader.comment.Constant;
import cn.xs8.app.reader.content.ChapterInfo;
import cn.xs8.app.reader.util.PpUtils;
import cn.xs8.app.reader.wrap.ReaderChapterProvider;

/**
 * 显示页面，通过添加触摸移动，实现翻页，和卷动效果
 *
 */
public class C_BookPageInsert extends C_BookPageContent
{
	private boolean DEBUG = false;

	/**flag*/
	public static int ORIENTATION_HORIZONTAL = 0x1000;
	public static int ORIENTATION_VERTICAL = 0x2000;
	/**
	 * Covers both orientation bits; orientation is always read as (mFlag & ORIENTATION_MASK)
	 * compared with one of the two values above.
	 */
	static int ORIENTATION_MASK = 0x3000;
	static int FLAG_FOREPAGE = 0x10;
	static int FLAG_NEXTPAGE = 0x20;
	static int FLAG_CURPAGE = 0X40;
	/**
	 * Mask over the three target-page bits, compared against FLAG_FOREPAGE, FLAG_NEXTPAGE or
	 * FLAG_CURPAGE.
	 */
	static int FLAG_TOPAGE_MASK = 0x70;
	static int FLAG_MOVING = 0x100;
	static int FLAG_NOMOVE = 0x200;
	/**
	 * FLAG_MOVE is the mask over FLAG_MOVING and FLAG_NOMOVE (0x100 | 0x200), not a state of its
	 * own; a finger drag leaves FLAG_NOMOVE set, and only Scroller animations set FLAG_MOVING.
	 */
	static int FLAG_MOVE = 0x300;

	/**
	 * isUserScroll makes onDraw use drawGundong instead of drawNomal; isPause keeps that loop
	 * redrawing without advancing.
	 */
	private boolean isUserScroll = false;
	private boolean isPause = false;

	/**
	 * Millisecond bounds on mUserScrollTime: starting from 16000 and moving in time_dx steps of
	 * 1000, it stays between 5000 and 36000.
	 */
	private float time_max = 36000;
	private float time_small = 1000 * 5;
	/**
	 * Milliseconds a full page takes to be revealed in the automatic mode; mUserScrollTimeDx is
	 * the delay in milliseconds between its frames.
	 */
	private float mUserScrollTime = 16 * 1000;
	private float time_dx = 1000;
	private int mUserScrollTimeDx = 20;
	/**
	 * Shadow gradient from partly opaque black to fully transparent, shared by both shadow strips.
	 */
	int[] mBackPageColors = new int[] { 0x60000000, 0x00000000 };
	// adjust params
	int centerX = 0;
	int centerY = 0;
	int draw_x = 0;
	int draw_y = 0;
	/**
	 * lastTime holds System.nanoTime() of the last advancing automatic frame; scrollDy is the
	 * revealed height in pixels, from 0 up to mPageHeight.
	 */
	float UserScrollTimePass = 0;
	long lastTime = 0;
	long old_TIme = 0;
	float scrollDy = 0;
	/**
	 * Touch-down position and the drag offsets from it; movedx and movedy stay set during a
	 * snap-back animation, so drawNomal and computeScroll can tell which side the page returns to.
	 */
	float mClickX = 0;
	float mClickY = 0;
	float movedx = 0;
	float movedy = 0;
	/**
	 * isAnimation is set by a touch-down during an animation and makes the rest of that gesture
	 * ignored until ACTION_UP; toast_show limits the boundary callback to once per gesture.
	 */
	boolean isAnimation = false;
	boolean toast_show = false;
	int mR;
	Paint mDrawBitmapPaint;
	GradientDrawable mPageShapeTB;
	GradientDrawable mPageShapeLR;

	VelocityTracker mVelocityTracker = VelocityTracker.obtain();
	Scroller mScroller = new Scroller(getContext());

	public C_BookPageInsert(Context context, ChapterInfo chapter, ReaderChapterProvider chapterProvider)
	{
		super(context, chapter, chapterProvider);
		mDrawBitmapPaint = new Paint();
		mDrawBitmapPaint.setTextSize(36);
		mDrawBitmapPaint.setAntiAlias(true);
		centerX = mPageWidth / 2;
		centerY = mPageHeight / 2;
		mR = mPageWidth / 6;

		// Initial state: not moving, showing the current page, horizontal paging.
		setFlags(FLAG_NOMOVE, FLAG_MOVE);
		setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
		setFlags(ORIENTATION_HORIZONTAL, ORIENTATION_MASK);
		// Bounds of both strips are set in onLayout.
		mPageShapeTB = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, mBackPageColors);
		mPageShapeTB.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		mPageShapeLR = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, mBackPageColors);
		mPageShapeLR.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	}

	/**
	 * 
	 * 卷动画面
	 * 
	 * @param canvas
	 */
	private void drawGundong(Canvas canvas)
	{
		// Checked before any timing work, so reaching the last page stops the automatic mode on
		// the next draw.
		if (this.isLastPage())
		{
			canvas.drawBitmap(currentPage, 0, 0, mDrawBitmapPaint);
			endGundong();
			Toast.makeText(getContext(), "本章阅读结束", Toast.LENGTH_SHORT).show();
			return;
		} else if (isPause)
		{
			onDrawGundong(canvas);
			postInvalidateDelayed(mUserScrollTimeDx);
			// Moving lastTime forward on every paused frame means time spent paused is never
			// counted as elapsed once the pause ends.
			old_TIme = lastTime;
			lastTime = System.nanoTime();
		} else if ((System.nanoTime() - lastTime) / 1000000 < mUserScrollTimeDx - 2)
		{
			// Too soon to advance; the next frame is still asked for.
			onDrawGundong(canvas);
			postInvalidateDelayed(mUserScrollTimeDx);
		} else
		{
			// Whole milliseconds elapsed since the last advancing frame; the long division
			// truncates before the value becomes a float.
			float elapsedMs = (System.nanoTime() - lastTime) / 1000000;
			UserScrollTimePass = elapsedMs + UserScrollTimePass;
			// Advances so one page takes mUserScrollTime ms: 20 ms elapsed with mUserScrollTime
			// 16000 and mPageHeight 1600 adds 20 / 16000 * 1600 = 2 px.
			scrollDy = elapsedMs / mUserScrollTime * mPageHeight + scrollDy;
			if (scrollDy == 0)
			{
				canvas.drawBitmap(currentPage, 0, 0, mDrawBitmapPaint);
				UserScrollTimePass = UserScrollTimePass + mUserScrollTimeDx;
				postInvalidateDelayed(mUserScrollTimeDx);
				return;
			}
			// Once the reveal reaches the bottom, this frame shows the whole current bitmap
			// instead of the clipped split.
			if (scrollDy >= mPageHeight)
			{
				canvas.drawBitmap(currentPage, 0, 0, mDrawBitmapPaint);
			} else
			{
				onDrawGundong(canvas);
			}
			// At the end of a page the offsets restart from zero and the page advances; on the
			// last page the no-next-chapter callback runs and the automatic mode stops instead.
			if (scrollDy >= mPageHeight)
			{
				UserScrollTimePass = 0;
				scrollDy = 0;
				if (isLastPage())
				{
					onReaderNotNextChapter(mCurChapter);
					endGundong();
					return;
				}
				nextPage();
			}
			// Timestamps change only on advancing frames, so the short-frame branch above lets
			// elapsed time build up until it reaches mUserScrollTimeDx - 2 = 18 ms.
			old_TIme = lastTime;
			lastTime = System.nanoTime();
			postInvalidateDelayed(mUserScrollTimeDx);
		}
	}

	/**
	 * 
	 * 正常画面
	 * 
	 * @param canvas
	 */
	private void drawNomal(Canvas canvas)
	{
		// The current page is drawn first as the base in every state; each block below paints over
		// it.
		if ((mFlag & ORIENTATION_MASK) == ORIENTATION_HORIZONTAL)
		{
			canvas.drawBitmap(currentPage, 0, 0, mDrawBitmapPaint);
			// Finger drag: movedx > 0 slides forePage in from the left, its left edge at
			// -mPageWidth + movedx, with the shadow at its right edge; movedx < 0 lays nextPage
			// underneath and pulls currentPage left, with the shadow at currentPage's right edge,
			// mPageWidth + movedx.
			if ((mFlag & FLAG_MOVE) == FLAG_NOMOVE && (mFlag & FLAG_TOPAGE_MASK) == FLAG_CURPAGE)
			{
				canvas.drawBitmap(currentPage, 0, 0, mDrawBitmapPaint);
				if (movedx != 0)
				{
					if (movedx > 0)
					{
						canvas.drawBitmap(forePage, -mPageWidth + movedx, 0, mDrawBitmapPaint);
						canvas.save();
						canvas.translate(movedx, 0);
						mPageShapeLR.draw(canvas);
						canvas.restore();
					}
					if (movedx < 0)
					{
						canvas.drawBitmap(nextPage, 0, 0, mDrawBitmapPaint);
						canvas.drawBitmap(currentPage, movedx, 0, mDrawBitmapPaint);
						canvas.save();
						canvas.translate(mPageWidth + movedx, 0);
						mPageShapeLR.draw(canvas);
						canvas.restore();
					}
				}
			}
			// Turn to the previous page: forePage is drawn at the Scroller position draw_x, which
			// moves toward 0.
			if ((mFlag & FLAG_MOVE) == FLAG_MOVING && (mFlag & FLAG_TOPAGE_MASK) == FLAG_FOREPAGE)
			{
				canvas.drawBitmap(currentPage, 0, 0, mDrawBitmapPaint);
				canvas.drawBitmap(forePage, draw_x, 0, mDrawBitmapPaint);
			}
			// Turn to the next page: currentPage is drawn at draw_x, moving toward -mPageWidth and
			// uncovering nextPage beneath.
			if ((mFlag & FLAG_MOVE) == FLAG_MOVING && (mFlag & FLAG_TOPAGE_MASK) == FLAG_NEXTPAGE)
			{
				canvas.drawBitmap(nextPage, 0, 0, mDrawBitmapPaint);
				canvas.drawBitmap(currentPage, draw_x, 0, mDrawBitmapPaint);
			}
			// Snap-back: the sign of movedx, still kept from the drag, chooses whether forePage
			// slides back out to the left or currentPage slides back to 0 over nextPage.
			if ((mFlag & FLAG_MOVE) == FLAG_MOVING && (mFlag & FLAG_TOPAGE_MASK) == FLAG_CURPAGE)
			{
				if (movedx > 0)
				{
					canvas.drawBitmap(forePage, draw_x, 0, mDrawBitmapPaint);
				}
				if (movedx < 0)
				{
					canvas.drawBitmap(nextPage, 0, 0, mDrawBitmapPaint);
					canvas.drawBitmap(currentPage, draw_x, 0, mDrawBitmapPaint);
				}
			}
		}
		// Same drawing as the horizontal branch on the y axis, using draw_y, movedy and the
		// top-to-bottom shadow strip.
		if ((mFlag & ORIENTATION_MASK) == ORIENTATION_VERTICAL)
		{
			canvas.drawBitmap(currentPage, 0, 0, mDrawBitmapPaint);
			if ((mFlag & FLAG_MOVE) == FLAG_NOMOVE && (mFlag & FLAG_TOPAGE_MASK) == FLAG_CURPAGE)
			{
				canvas.drawBitmap(currentPage, 0, 0, mDrawBitmapPaint);
				if (movedy != 0)
				{
					if (movedy > 0)
					{
						canvas.drawBitmap(forePage, 0, -mPageHeight + movedy, mDrawBitmapPaint);
						canvas.save();
						canvas.translate(0, movedy);
						mPageShapeTB.draw(canvas);
						canvas.restore();
					}
					if (movedy < 0)
					{
						canvas.drawBitmap(nextPage, 0, 0, mDrawBitmapPaint);
						canvas.drawBitmap(currentPage, 0, movedy, mDrawBitmapPaint);
						canvas.save();
						canvas.translate(0, mPageHeight + movedy);
						mPageShapeTB.draw(canvas);
						canvas.restore();
					}
				}
			}
			if ((mFlag & FLAG_MOVE) == FLAG_MOVING && (mFlag & FLAG_TOPAGE_MASK) == FLAG_FOREPAGE)
			{
				canvas.drawBitmap(currentPage, 0, 0, mDrawBitmapPaint);
				canvas.drawBitmap(forePage, 0, draw_y, mDrawBitmapPaint);
			}
			if ((mFlag & FLAG_MOVE) == FLAG_MOVING && (mFlag & FLAG_TOPAGE_MASK) == FLAG_NEXTPAGE)
			{

				canvas.drawBitmap(nextPage, 0, 0, mDrawBitmapPaint);
				canvas.drawBitmap(currentPage, 0, draw_y, mDrawBitmapPaint);
			}
			if ((mFlag & FLAG_MOVE) == FLAG_MOVING && (mFlag & FLAG_TOPAGE_MASK) == FLAG_CURPAGE)
			{
				if (movedy > 0)
				{
					canvas.drawBitmap(forePage, 0, draw_y, mDrawBitmapPaint);
				}
				if (movedy < 0)
				{
					canvas.drawBitmap(nextPage, 0, 0, mDrawBitmapPaint);
					canvas.drawBitmap(currentPage, 0, draw_y, mDrawBitmapPaint);
				}
			}
		}
	}

	/**
	 * 
	 * 卷动内容
	 * 
	 * @param canvas
	 */
	private void onDrawGundong(Canvas canvas)
	{
		// The band from 0 to scrollDy shows nextPage and the rest shows currentPage in place, so
		// the next page seems to grow downward over the current one.
		canvas.save();
		canvas.clipRect(0, 0, mPageWidth, scrollDy, Region.Op.INTERSECT);
		canvas.drawBitmap(nextPage, 0, 0, mDrawBitmapPaint);
		canvas.restore();

		canvas.save();
		canvas.clipRect(0, scrollDy, mPageWidth, mPageHeight, Region.Op.INTERSECT);
		canvas.drawBitmap(currentPage, 0, 0, mDrawBitmapPaint);
		canvas.restore();

		// Shadow strip drawn with its top edge on the boundary line.
		canvas.save();
		canvas.translate(0, scrollDy);
		mPageShapeTB.draw(canvas);
		canvas.restore();
	}

	/**
	 * One Toast is kept for the class, so repeated calls change its text instead of making a new
	 * toast each time.
	 */
	private static Toast mToast;

	public static void showToast(Context context, String message, int duration)
	{
		if (mToast == null)
		{
			mToast = Toast.makeText(context, message, duration);
		} else
		{
			mToast.setText(message);
		}
		mToast.show();
	}

	/**
	 * 
	 * 松手后翻到目标页或回弹到当前页
	 * 
	 */
	private void snapToPage()
	{
		// A drag of more than a third of the page turns it; less snaps back. With width 1080 the
		// threshold is 360: 400 right calls animationToPre, while 200 right starts forePage at
		// -880 and scrolls it by -200 to -1080, off screen.
		if ((mFlag & ORIENTATION_MASK) == ORIENTATION_HORIZONTAL)
		{
			if (movedx > 0)
			{
				if (movedx > mPageWidth / 3)
				{
					animationToPre();
				} else
				{
					setFlags(FLAG_MOVING, FLAG_MOVE);
					setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
					this.mScroller.startScroll(-mPageWidth + (int) movedx, 0, -(int) movedx, 0, Constant.PAGE_ANIMATION_TIME);
					postInvalidate();
				}
			}
			if (movedx < 0)
			{
				if (-movedx > mPageWidth / 3)
				{
					animationToNext();
				} else
				{
					setFlags(FLAG_MOVING, FLAG_MOVE);
					setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
					// A drag of -200 starts currentPage at -200 and scrolls it by +200 back to 0.
					this.mScroller.startScroll((int) movedx, 0, -(int) movedx, 0, Constant.PAGE_ANIMATION_TIME);
					postInvalidate();
				}
			}
		}
		// Same thresholds and arithmetic as the horizontal branch, using mPageHeight and movedy.
		if ((mFlag & ORIENTATION_MASK) == ORIENTATION_VERTICAL)
		{
			if (movedy > 0)
			{
				if (movedy > mPageHeight / 3)
				{
					animationToPre();
				} else
				{
					setFlags(FLAG_MOVING, FLAG_MOVE);
					setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
					this.mScroller.startScroll(0, -mPageHeight + (int) movedy, 0, -(int) movedy, Constant.PAGE_ANIMATION_TIME);
					postInvalidate();
				}
			}
			if (movedy < 0)
			{
				if (-movedy > mPageHeight / 3)
				{
					animationToNext();
				} else
				{
					setFlags(FLAG_MOVING, FLAG_MOVE);
					setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
					this.mScroller.startScroll(0, (int) movedy, 0, -(int) movedy, Constant.PAGE_ANIMATION_TIME);
					postInvalidate();
				}
			}
		}
	}

	/***************************************************************************
	 * Public=============================
	 ***************************************************************************/

	public void addGunDongTime()
	{
		// A larger mUserScrollTime slows the reveal; the toast shows the rate from getGundongTIme.
		if (mUserScrollTime < time_max)
		{
			mUserScrollTime = mUserScrollTime + time_dx;
			showToast(getContext(), "当前速度" + this.getGundongTIme(), 20);
		} else
		{
			showToast(getContext(), "已达到最小速度" + this.getGundongTIme(), 20);

		}
	}

	public void animationToNext()
	{
		// On the last page no animation starts; only the callback runs.
		if (isLastPage())
		{
			onReaderNotNextChapter(mCurChapter);
		} else
		{
			if ((mFlag & ORIENTATION_MASK) == ORIENTATION_HORIZONTAL)
			{
				setFlags(FLAG_MOVING, FLAG_MOVE);
				setFlags(FLAG_NEXTPAGE, FLAG_TOPAGE_MASK);
				// Always ends at -mPageWidth wherever the drag left the page: width 1080 with
				// movedx -400 starts at -400 and scrolls by -680; a tap with movedx 0 scrolls the
				// full -1080.
				this.mScroller.startScroll((int) movedx, 0, -mPageWidth - (int) movedx, 0, Constant.PAGE_ANIMATION_TIME);
				postInvalidate();
			}
			if ((mFlag & ORIENTATION_MASK) == ORIENTATION_VERTICAL)
			{
				setFlags(FLAG_MOVING, FLAG_MOVE);
				setFlags(FLAG_NEXTPAGE, FLAG_TOPAGE_MASK);
				this.mScroller.startScroll(0, (int) movedy, 0, -mPageHeight - (int) movedy, Constant.PAGE_ANIMATION_TIME);
				postInvalidate();
			}
		}
	}

	public void animationToPre()
	{
		if (isFirstPage())
		{
			onReaderNotPreChapter(mCurChapter);
		} else
		{
			if ((mFlag & ORIENTATION_MASK) == ORIENTATION_HORIZONTAL)
			{
				setFlags(FLAG_MOVING, FLAG_MOVE);
				setFlags(FLAG_FOREPAGE, FLAG_TOPAGE_MASK);
				// Starts forePage where the drag left it and always ends at 0: movedx 400 with
				// width 1080 starts at -680 and scrolls by 680.
				this.mScroller.startScroll(-mPageWidth + (int) movedx, 0, mPageWidth - (int) movedx, 0, Constant.PAGE_ANIMATION_TIME);
				postInvalidate();
			}
			if ((mFlag & ORIENTATION_MASK) == ORIENTATION_VERTICAL)
			{
				setFlags(FLAG_MOVING, FLAG_MOVE);
				setFlags(FLAG_FOREPAGE, FLAG_TOPAGE_MASK);
				this.mScroller.startScroll(0, -mPageHeight + (int) movedy, 0, mPageHeight - (int) movedy, Constant.PAGE_ANIMATION_TIME);
				postInvalidate();
			}
		}
	}

	@Override
	public void computeScroll()
	{
		// Each block copies the running Scroller's x into draw_x and invalidates to get another
		// frame; when the Scroller finishes, the flags return to NOMOVE and CURPAGE, the offsets
		// are zeroed, and the page changes for the FOREPAGE and NEXTPAGE targets.
		if ((mFlag & ORIENTATION_MASK) == ORIENTATION_HORIZONTAL)
		{
			if ((mFlag & FLAG_MOVE) == FLAG_MOVING && (mFlag & FLAG_TOPAGE_MASK) == FLAG_FOREPAGE)
			{
				if (this.mScroller.computeScrollOffset())
				{
					this.draw_x = this.mScroller.getCurrX();
					postInvalidate();
				} else
				{
					// Flags are reset before prePage, so the redraw that follows shows the new
					// current page flat.
					setFlags(FLAG_NOMOVE, FLAG_MOVE);
					setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
					mClickX = 0;
					movedx = 0;
					draw_x = 0;
					prePage();
					postInvalidate();
				}
			}
			// The snap-back blocks rely on movedx still holding the drag sign; zeroing it on
			// completion keeps them from matching again.
			if (movedx > 0 && (mFlag & FLAG_MOVE) == FLAG_MOVING && (mFlag & FLAG_TOPAGE_MASK) == FLAG_CURPAGE)
			{
				if (this.mScroller.computeScrollOffset())
				{
					this.draw_x = this.mScroller.getCurrX();
					postInvalidate();
				} else
				{
					setFlags(FLAG_NOMOVE, FLAG_MOVE);
					setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
					mClickX = 0;
					movedx = 0;
					draw_x = 0;
					postInvalidate();
				}
			}

			if ((mFlag & FLAG_MOVE) == FLAG_MOVING && (mFlag & FLAG_TOPAGE_MASK) == FLAG_NEXTPAGE)
			{
				if (this.mScroller.computeScrollOffset())
				{
					this.draw_x = this.mScroller.getCurrX();
					postInvalidate();
				} else
				{
					setFlags(FLAG_NOMOVE, FLAG_MOVE);
					setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
					mClickX = 0;
					movedx = 0;
					draw_x = 0;
					nextPage();
					postInvalidate();
				}
			}

			if (movedx < 0 && (mFlag & FLAG_MOVE) == FLAG_MOVING && (mFlag & FLAG_TOPAGE_MASK) == FLAG_CURPAGE)
			{
				if (this.mScroller.computeScrollOffset())
				{
					this.draw_x = this.mScroller.getCurrX();
					postInvalidate();
				} else
				{
					setFlags(FLAG_NOMOVE, FLAG_MOVE);
					setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
					mClickX = 0;
					movedx = 0;
					draw_x = 0;
					postInvalidate();
				}
			}
		}
		// Vertical mirror of the branch above, using getCurrY, draw_y, movedy and mClickY.
		if ((mFlag & ORIENTATION_MASK) == ORIENTATION_VERTICAL)
		{
			if ((mFlag & FLAG_MOVE) == FLAG_MOVING && (mFlag & FLAG_TOPAGE_MASK) == FLAG_FOREPAGE)
			{
				if (this.mScroller.computeScrollOffset())
				{
					this.draw_y = this.mScroller.getCurrY();
					postInvalidate();
				} else
				{
					setFlags(FLAG_NOMOVE, FLAG_MOVE);
					setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
					mClickY = 0;
					movedy = 0;
					draw_y = 0;
					prePage();
					postInvalidate();
				}
			}
			if (movedy > 0 && (mFlag & FLAG_MOVE) == FLAG_MOVING && (mFlag & FLAG_TOPAGE_MASK) == FLAG_CURPAGE)
			{
				if (this.mScroller.computeScrollOffset())
				{
					this.draw_y = this.mScroller.getCurrY();
					postInvalidate();
				} else
				{
					setFlags(FLAG_NOMOVE, FLAG_MOVE);
					setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
					mClickY = 0;
					movedy = 0;
					draw_y = 0;
					postInvalidate();
				}
			}
			if ((mFlag & FLAG_MOVE) == FLAG_MOVING && (mFlag & FLAG_TOPAGE_MASK) == FLAG_NEXTPAGE)
			{
				if (this.mScroller.computeScrollOffset())
				{
					this.draw_y = this.mScroller.getCurrY();
					postInvalidate();
				} else
				{
					setFlags(FLAG_NOMOVE, FLAG_MOVE);
					setFlags(FLAG_CURPAGE, FLAG_TOPAGE_MASK);
					mClickY = 0;
					movedy = 0;
					draw_y = 0;
					nextPage();
					postInvalidate();
				}
			}
			if (movedy < 0 && (mFlag & FLAG_MOVE) == FLAG_MOVING && (mFlag & FLAG_TOPAGE_MASK) == FLAG_CURPAGE)
			{
				if (this.mScroller.computeScrollOffset())
				{
					this.draw_y = this.mScroller.getCurrY();
					postInvalidate();
				} else
				{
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

	public void delGundongTime()
	{
		// A smaller mUserScrollTime speeds up the reveal, down to time_small.
		if (mUserScrollTime > time_small)
		{
			mUserScrollTime = mUserScrollTime - time_dx;
			showToast(getContext(), "当前速度" + this.getGundongTIme(), 20);
		} else
		{
			showToast(getContext(), "已达到最大速度" + this.getGundongTIme(), 20);
		}
	}

	/**
	 * Clears the automatic state and posts a redraw, so the next onDraw goes through drawNomal;
	 * isPause is left unchanged.
	 */
	public void endGundong()
	{
		isUserScroll = false;
		UserScrollTimePass = 0;
		lastTime = 0;
		old_TIme = 0;
		scrollDy = 0;
		postInvalidate();
	}

	public int getGundongTIme()
	{

		// Pixels revealed per second: mPageHeight 1600 with mUserScrollTime 16000 gives 1600 /
		// 16000 * 1000 = 100.
		return (int) (mPageHeight / mUserScrollTime * 1000);
	}

	public int getOrientation()
	{
		// Any state other than horizontal is reported as vertical.
		return (mFlag & ORIENTATION_MASK) == ORIENTATION_HORIZONTAL ? ORIENTATION_HORIZONTAL : ORIENTATION_VERTICAL;
	}

	public void gundongPause()
	{
		// Only sets the flag; the frame loop keeps running every mUserScrollTimeDx ms, but
		// drawGundong stops advancing.
		isPause = true;
	}

	public boolean isGundong()
	{
		return isUserScroll;
	}

	public boolean isGundongPause()
	{
		return isPause;
	}

	public boolean isMoveing()
	{
		// True only while a Scroller animation runs, since a finger drag leaves FLAG_NOMOVE set.
		return (mFlag & FLAG_MOVE) == FLAG_MOVING;
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		if (!isUserScroll)
		{
			drawNomal(canvas);
		} else
		{
			drawGundong(canvas);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// Shadow strips are 10 dp thick and span the page width or height; the drawing code
		// translates them to the moving edge.
		mPageShapeTB.setBounds(0, 0, mPageWidth, PpUtils.dip2px(getContext(), 10));
		mPageShapeLR.setBounds(0, 0, PpUtils.dip2px(getContext(), 10), mPageHeight);
	}

	public void setGundongTime(int time)
	{

	}

	public void setOrientation(int orientation)
	{
		// Offsets are cleared so a drag or animation position along one axis is not drawn along
		// the other after the switch.
		this.movedx = 0;
		this.movedy = 0;
		this.draw_x = 0;
		this.draw_y = 0;
		setFlags(orientation, ORIENTATION_MASK);
	}

	public void startGundong()
	{
		// Resuming resets lastTime so the paused interval is not counted; if the mode was not
		// running it starts, and the first frame is scheduled, after which drawGundong re-posts
		// itself.
		if (isPause)
		{
			isPause = false;
			lastTime = System.nanoTime();
		}
		if (!isUserScroll)
		{
			isUserScroll = true;
			lastTime = System.nanoTime();
			postInvalidateDelayed(mUserScrollTimeDx);
		}
	}

	public void touchEvent(MotionEvent event, boolean isCircle, long dTime)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				if (DEBUG)
				{
					System.out.println("C_BookPageInsert.touchEvent()-->ACTION_DOWN");
				}
				// A touch-down during an animation leaves it undisturbed and marks the gesture so
				// MOVE and UP skip it.
				if ((mFlag & FLAG_MOVE) == FLAG_MOVING)
				{
					isAnimation = true;
					return;
				}
				mClickX = event.getX();
				mClickY = event.getY();
				toast_show = false;
				setFlags(FLAG_NOMOVE, FLAG_MOVE);
				if (DEBUG)
				{
					System.out.println("C_BookPageInsert.touchEvent()-->mClickX" + mClickX + ",,mClickY" + mClickY);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (isAnimation || isGundong())
					break;
				// Offsets are always measured from the touch-down point, not from the previous
				// move.
				movedx = event.getX() - mClickX;
				movedy = event.getY() - mClickY;
				if ((mFlag & ORIENTATION_MASK) == ORIENTATION_HORIZONTAL)
				{
					// Dragging toward a page that does not exist clamps the offset to 0 so nothing
					// slides; the boundary callback fires at most once per gesture and only when
					// dTime is at least 120.
					if (movedx < -0.5f && isLastPage())
					{
						setFlags(FLAG_NOMOVE, FLAG_MOVE);
						movedx = 0;
						if (!toast_show && dTime >= 120)
						{
							onReaderNotNextChapter(mCurChapter);
							toast_show = true;
						}
					}
					if (movedx > 0.5f && isFirstPage())
					{
						setFlags(FLAG_NOMOVE, FLAG_MOVE);
						movedx = 0;
						if (!toast_show && dTime >= 120)
						{
							onReaderNotPreChapter(mCurChapter);
							toast_show = true;
						}
						// This break leaves the switch, skipping the invalidate below.
						break;
					}
					// Offsets within 0.5 px of zero do not trigger a redraw.
					if (Math.abs(movedx) > 0.5f)
					{
						postInvalidate();
					}
				}
				if ((mFlag & ORIENTATION_MASK) == ORIENTATION_VERTICAL)
				{
					if (movedy < -0.5f && isLastPage())
					{
						setFlags(FLAG_NOMOVE, FLAG_MOVE);
						movedy = 0;
						if (!toast_show && dTime >= 120)
						{
							onReaderNotNextChapter(mCurChapter);
							toast_show = true;
						}
					}
					if (movedy > 0.5f && isFirstPage())
					{
						setFlags(FLAG_NOMOVE, FLAG_MOVE);
						movedy = 0;
						if (!toast_show && dTime >= 120)
						{
							onReaderNotPreChapter(mCurChapter);
							toast_show = true;
						}
					}
					if (Math.abs(movedy) > 0.5f)
					{
						postInvalidate();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (DEBUG)
				{
					System.out.println("C_BookPageInsert.touchEvent()-->ACTION_UP isCirle" + isCircle + "dTime < CLICK_TIME_MAX"
							+ (dTime < Constant.CLICK_TIME_MAX));
				}
				if (isAnimation)
				{
					isAnimation = false;
					break;
				}
				// A short gesture with isCircle true ends like a drag release.
				if (isCircle && dTime < Constant.CLICK_TIME_MAX)
				{

					snapToPage();
					break;
				}
				// A short gesture without isCircle is a tap: in normal mode the touched half of
				// the page picks the direction.
				if (!isCircle && dTime < Constant.CLICK_TIME_MAX)
				{
					if (!isGundong())
					{
						if ((mFlag & ORIENTATION_MASK) == ORIENTATION_HORIZONTAL)
						{
							if (mClickX < mPageWidth / 2)
							{
								animationToPre();
							} else
							{
								animationToNext();
							}
							if (DEBUG)
							{
								System.out.println("C_BookPageInsert.touchEvent()-->" + (mClickX < mPageWidth / 2 ? "left" : "right") + "mClickX:"
										+ mClickX);

							}
						}
						if ((mFlag & ORIENTATION_MASK) == ORIENTATION_VERTICAL)
						{
							if (mClickY < mPageHeight / 2)
							{
								animationToPre();
							} else
							{
								animationToNext();
							}
							if (DEBUG)
							{
								System.out.println("C_BookPageInsert.touchEvent()-->" + (mClickY < mPageHeight / 2 ? "top" : "bottom") + "mClickY:"
										+ mClickY);
							}
						}
					} else
					{
						// In the automatic mode, tapping the lower half calls delGundongTime for a
						// faster reveal, and the upper half calls addGunDongTime for a slower one.
						if (mClickY > mPageHeight / 2)
						{
							delGundongTime();
						} else
						{
							addGunDongTime();
						}
						break;
					}
				} else
				{
					// Gestures lasting at least CLICK_TIME_MAX end like a drag release, whatever
					// isCircle is.
					snapToPage();
					if (DEBUG)
					{
						System.out.println("C_BookPageInsert.touchEvent()-->movedx" + movedx);
					}
					break;
				}
		}
	}

}
