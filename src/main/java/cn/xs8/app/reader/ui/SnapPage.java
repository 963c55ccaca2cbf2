/*
 * Swipeable pager whose children sit side by side, each as wide as the view. Finger drags scroll
 * the content directly, and releasing snaps it to a neighbouring page with a Scroller animation.
 * mFlag is a bit field changed only through setFlags: bits 0x300 hold the moving/still state and
 * bits 0x70 the target page. Pages are numbered from 1. While the state is moving, new touch downs
 * are refused and snapToPage returns early. computeScroll returns the state to still once the
 * animation ends.
 */
package cn.xs8.app.reader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class SnapPage extends FrameLayout {

	static int FLAG_FOREPAGE = 0x10;
	static int FLAG_NEXTPAGE = 0x20;
	static int FLAG_CURPAGE = 0x40;
	static int FLAG_TOPAGE_MASK = 0x70;//目标页
	static int FLAG_MOVING = 0x100;
	static int FLAG_NOMOVE = 0x200;
	static int FLAG_MOVE_MASK = 0x300;//移动状态
	
	private boolean DEBUG = false;
	final int mScrollerDur = 250;
	/**页面状态标识*/
	int mFlag = 0x0;
	int currentPage = 1;
	Scroller scroller;
	
	float mClickX = 0;
	float mMoveX = 0;
	float movedx = 0;
	/**
	 * Net finger travel since the down event, negative for a leftward drag. snapToPage adds it
	 * back, so the snap lands on a page boundary.
	 */
	float moveXWidth = 0;
	
	public SnapPage(Context context) {
		super(context);
		scroller = new Scroller(getContext());
		// Starts in the still state, so the first touch down is accepted.
		setFlags(FLAG_NOMOVE,FLAG_MOVE_MASK);
		setFlags(FLAG_CURPAGE,FLAG_TOPAGE_MASK);
	}

	public SnapPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(getContext());
		setFlags(FLAG_NOMOVE,FLAG_MOVE_MASK);
		setFlags(FLAG_CURPAGE,FLAG_TOPAGE_MASK);
	}
	
	@Override
	public void computeScroll() {
		if((mFlag & FLAG_MOVE_MASK)==FLAG_MOVING){//如果是移动状态则允许页面滚动
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
				postInvalidate();
			} else {
				mClickX = 0;
				mMoveX = 0;
				// Must be cleared here, or the next snapToPage would add a stale drag offset.
				moveXWidth = 0;
				postInvalidate();
				setFlags(FLAG_NOMOVE,FLAG_MOVE_MASK);
			}
		}

	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int left = 0;
		//放置children
		for(int i = 0;i<count;i++){
			View child = getChildAt(i);
			child.layout(left,getPaddingTop(),(r-l+left),b-t+getPaddingTop());
			left+=child.getWidth();
		}
	}
	
	public void onSnapToLeft(){
		snapToPage(currentPage-1);
	}
	
	public void onSnapToRight(){
		snapToPage(currentPage+1);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		int pageCount = getChildCount();
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			if(DEBUG){
				System.out.println("C_BookPageInsert.touchEvent()-->ACTION_DOWN");
			}
			// Returning false while moving means the rest of that gesture is not delivered to this
			// view.
			if((mFlag & FLAG_MOVE_MASK)!=FLAG_MOVING){//不在移动状态，则允许移动处理
				mClickX = event.getX();
				mMoveX = mClickX;
				result = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Previous x minus current x. A finger moving from 200 to 180 gives 20, and
			// scrollBy(20) moves the content left with the finger.
			movedx = mMoveX - event.getX();
			moveXWidth = event.getX() - mClickX;
			mMoveX = event.getX();
			if(currentPage<=pageCount){
				if(currentPage<1){
				}
			}
			// Dragging is not limited at the first or last page; snapToPage brings the content
			// back on release.
			scrollBy((int)(movedx), 0);
			result = true;
			break;
		case MotionEvent.ACTION_CANCEL:
			// A gesture taken away mid-drag springs back to the current page.
			snapToPage(currentPage);
			result = true;
			break;
		case MotionEvent.ACTION_UP:
			// A net drag to the right goes to the previous page. Anything else, including a tap
			// with no movement, goes to the next page; past the first or last page it springs back.
			if(mMoveX-mClickX>0){//左拉动
				onSnapToLeft();
			}else{//右拉动
				onSnapToRight();
			}
			result = true;
			break;
		}
		return result;
	}
	
	public void setFlags(int flags,int mask){
		// Clears the masked bits, then sets the masked part of flags. For example, mFlag 0x240
		// with setFlags(0x100, 0x300) becomes 0x140, and the target-page bits are kept.
		mFlag = ( mFlag & ~mask)|(flags&mask);
	}
	
	public void snapToPage(int page){
		int pageCount = getChildCount();
		if((mFlag & FLAG_MOVE_MASK)==FLAG_MOVING){
			return;
		}
		// An out-of-range page becomes the current page, which turns the snap into a spring back.
		if (page > pageCount || page < 1) {
			page = currentPage;
		}
		// Nothing needs to animate only when the page is unchanged and there was no drag.
		if (!(page == currentPage && moveXWidth == 0)) {
			
			int deltaPage = page - currentPage;
			int width = getWidth();
			// With a width of 600 on page 1, a 150-pixel leftward drag leaves scrollX at 150 and
			// moveXWidth at -150. Snapping to page 2 then scrolls 450 to reach 600. A spring back
			// has a deltaPage of 0, so its duration is 0.
			scroller.startScroll(getScrollX(), getScrollY(), width*deltaPage+(int)moveXWidth, 0, Math.abs(deltaPage*mScrollerDur));
			currentPage = page;
			postInvalidate();
			System.out.println("SnapPage.snapToPage()-->"+getScrollX()+";;"+(width*deltaPage+(int)moveXWidth)+";;"+getMeasuredWidth());
			// Set last, after currentPage is updated; computeScroll only animates while this state
			// is set.
			setFlags(FLAG_MOVING,FLAG_MOVE_MASK);
		}
	}
	

}
