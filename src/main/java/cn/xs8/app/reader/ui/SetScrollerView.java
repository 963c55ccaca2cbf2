/*
 * Horizontal pager that places its children side by side, each as wide as the view, and animates
 * between them one view-width per page. Over the top it draws a thin bar split into one segment
 * per child, with the current page's segment highlighted. Pages are numbered from 1. Each snap
 * call starts a Scroller animation and updates currentPage at once. computeScroll then drives the
 * animation until it ends and clears isScroller and isSnapRight. While isScroller is true, all
 * three snap methods return without doing anything.
 */
package cn.xs8.app.reader.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class SetScrollerView extends FrameLayout {

	final int mScrollerDur = 250;
	boolean isScroller = false;
	boolean isSnapRight = false;
	/**
	 * 1-based, and already set to the target page while the animation to it is still running.
	 */
	int currentPage = 1;
	Scroller scroller;
	//背景
	Paint scrollerBarBgPaint;
	//前景
	Paint scrollerBarFgPaint;
	
	private boolean DEBUG = false;
	/**
	 * ARGB colours, used only when the paints are created in the constructors.
	 */
	int scrollerBarFg = 0xff25dfff;
	int scrollerBarBg = 0xff1f1f1f;
	int paddingTop = 2;
	int paddingLeft = 6;
	int paddingRight = 6;
	int scrollerBarHeight = 3;
	public SetScrollerView(Context context) {
		super(context);
		scroller = new Scroller(context);
		scrollerBarBgPaint = new Paint();
		scrollerBarBgPaint.setAntiAlias(true);
		scrollerBarBgPaint.setColor(scrollerBarBg);
		
		scrollerBarFgPaint = new Paint();
		scrollerBarFgPaint.setAntiAlias(true);
		scrollerBarFgPaint.setColor(scrollerBarFg);

		// Only this constructor reads the top padding; the other constructors keep paddingTop at
		// 2.
		paddingTop = getPaddingTop();
		paddingLeft = getPaddingLeft();
		paddingRight = getPaddingRight();
	}

	public SetScrollerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}
	
	public SetScrollerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		
		scrollerBarBgPaint = new Paint();
		scrollerBarBgPaint.setAntiAlias(true);
		scrollerBarBgPaint.setColor(scrollerBarBg);
		
		scrollerBarFgPaint = new Paint();
		scrollerBarFgPaint.setAntiAlias(true);
		scrollerBarFgPaint.setColor(scrollerBarFg);
		
		paddingLeft = getPaddingLeft();
		paddingRight = getPaddingRight();
	}

	@Override
	public void computeScroll() {
		// Returns early when no snap is running, so computeScroll leaves the scroll position
		// alone.
		if (!isScroller) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			if(DEBUG)
			System.out.println("SetScrollerView.computeScroll()-->"+scroller.getCurrX());
			postInvalidate();
			
		} else {
			// The final invalidate redraws the bar after isScroller is cleared, so it is drawn
			// from currentPage.
			postInvalidate();
			isScroller = false;
			isSnapRight = false;
		}
		
	}

	/**
	 * 画出进度条
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int count = getChildCount();
		int width = getWidth();
		//画出底部
		canvas.drawRect(paddingLeft+getScrollX(),paddingTop,width-paddingRight+getScrollX(),paddingTop+scrollerBarHeight,scrollerBarBgPaint);
		//画出进度
		if (count == 0) {
			return;
		}
		// Integer division. For example, a width of 600, paddings of 6 and 3 children give
		// (600-12)/3 = 196 per segment. Every x below adds getScrollX so the bar stays fixed on
		// screen while the content scrolls.
		int segmentWidth = (width-paddingLeft - paddingRight)/count;
		int right = 0;
		if (isSnapRight){
			if (isScroller) {
				// The segment follows the scroll: one segment width per page width scrolled, from the
				// page it started on, however many pages the snap covers.
				right = paddingLeft + getScrollX() * segmentWidth / width + segmentWidth + getScrollX();
			} else {
				// At rest, page 2 gives right = 6 + 2*196 = 398 on screen, so the highlight spans
				// 202..398.
				right = paddingLeft + currentPage * segmentWidth + getScrollX();
			}
		} else {
			if (isScroller) {
				// Maps the scroll to bar travel. For example, with scrollX 300, a width of 600 and
				// a segment of 196, the offset is 98, so right = 6 + 98 + 196 = 300 on screen.
				right = paddingLeft + getScrollX() * segmentWidth / width + segmentWidth + getScrollX();
			} else {
				right = paddingLeft + currentPage * segmentWidth + getScrollX();
			}
		}
		int left = right - segmentWidth;
		// Page p rests at scrollX (p-1)*width. Once the scroll reaches currentPage's position
		// while still flagged, the highlight is placed exactly on that page's segment.
		if (isScroller && getScrollX() == (currentPage - 1) * width) {//已滚动到目标页
			left = paddingLeft + currentPage * segmentWidth + getScrollX() - segmentWidth;
			right = left + segmentWidth;
		}
		canvas.drawRect(left, paddingTop, right, paddingTop + scrollerBarHeight, scrollerBarFgPaint);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int left = 0;
		//放置children
		for(int i = 0;i<count;i++){
			View child = getChildAt(i);
			// Child i starts at the widths of the children before it.
			child.layout(left,getPaddingTop(),(r-l+left),b-t+getPaddingTop());
			// After layout, each child's width is r-l, so page i starts at i view-widths.
			left+=child.getWidth();
		}
	}

	public void onSnapToLeft() {
		int pageCount = getChildCount();
		if(DEBUG)
		System.out.println("SetScrollerView.onSnapToLeft()--isScroller:"+isScroller+",,currentPage:"+currentPage+",,pageConunt:"+pageCount);
		if (isScroller){
			return;
		}
		if(currentPage>1){
			int width = getWidth();
			if(DEBUG)
			System.out.println("SetScrollerView.onSnapToLeft()-->width"+width+"getScrollX()"+getScrollX());
			// Scrolls one view-width back from wherever the scroll currently is. Unlike
			// onSnapToRight, this leaves isSnapRight false.
			scroller.startScroll(getScrollX(), getScrollY(), -width, 0,mScrollerDur);
			isScroller = true;
			postInvalidate();
			// Updated when the animation starts, not when it ends.
			currentPage--;
		}
	}
	public void onSnapToRight() {
		int pageCount = getChildCount();
		if(DEBUG)
		System.out.println("SetScrollerView.onSnapToRight()--isScroller:"+isScroller+",,currentPage:"+currentPage+",,pageConunt:"+pageCount);
		if (isScroller){
			return;
		}
		// The page can't move past the last child.
		if(currentPage<pageCount){
			int width = getWidth();
			if(DEBUG)
			System.out.println("SetScrollerView.onSnapToRight()-->width"+width+"getScrollX()"+getScrollX());
			scroller.startScroll(getScrollX(), getScrollY(), width, 0, mScrollerDur);
			isScroller = true;
			isSnapRight = true;
			postInvalidate();
			currentPage++;
		}
	}
	
	public void snapToPage(int page){
		int pageCount = getChildCount();
		// Ignores the request while a scroll runs, when the page is outside 1..child count, or
		// when it is already the current page.
		if (!isScroller && page <= pageCount && page >= 1
				&& page != currentPage) {
			System.out.println("SetScrollerView.snapToPage()--> currentPage"+currentPage+",page"+page);
			int deltaPage = page - currentPage;
			int width = getWidth();
			// The distance is counted from the current scroll position, and the duration grows
			// with it: two pages take 500 ms.
			scroller.startScroll(getScrollX(), getScrollY(), width*deltaPage, 0, Math.abs(deltaPage*mScrollerDur));
			isScroller = true;
			currentPage = page;
			// Only forward moves set isSnapRight.
			if (deltaPage > 0){
				isSnapRight = true;
			}
			postInvalidate();
		}
	}
}
