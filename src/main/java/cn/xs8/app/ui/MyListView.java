/*
 * Adds pull-to-refresh to a ListView by placing a header row above the items. Touches drive a
 * small state machine of DONE, PULL, RELEASE and REFRESHING, and setState redraws the header for
 * each state. A pull is tracked only while the first visible row is the header. Every event still
 * reaches ListView, so normal scrolling keeps working. Once refreshing starts, pull handling is
 * skipped until the owner calls onRefreshComplete.
 */
package cn.xs8.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.comment.R;

/**
 * 可下拉刷新的列表：列表在顶部时下拉超过提示栏的高度再松开，即调用 OnRefreshListener。
 */
public class MyListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	/**
	 * header is the whole row; content is its inner part, whose fixed height sets how far the user
	 * must pull.
	 */
	private View header;
	private View content;
	private TextView tips;
	private ProgressBar progress;
	private int headerHeight;
	private int state = DONE;
	/**
	 * The finger's Y position where the pull started, or -1 when no pull is being tracked.
	 */
	private float startY = -1;
	/**
	 * False until a listener is set; while it is false, touches go straight to ListView.
	 */
	private boolean refreshable;
	private OnRefreshListener refreshListener;

	public MyListView(Context context) {
		this(context, null);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = LayoutInflater.from(context).inflate(R.layout.xs8_bookself_listupdate_header, this, false);
		content = header.findViewById(R.id.head_contentLayout);
		tips = (TextView) header.findViewById(R.id.head_tipsTextView);
		progress = (ProgressBar) header.findViewById(R.id.head_progressBar);
		// Read from the layout params, so the header layout must give head_contentLayout a fixed
		// height. A wrap_content value would be negative here.
		headerHeight = content.getLayoutParams().height;
		// Added as a non-selectable header, so it stays at position 0 above the adapter's items.
		addHeaderView(header, null, false);
		setState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshable && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull can only start with the header row in view; otherwise -1 means nothing is
				// tracked.
				startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// If the gesture began lower in the list, tracking starts once scrolling brings
				// the header into view.
				if (startY < 0 && getFirstVisiblePosition() == 0) {
					startY = ev.getY();
				}
				// Only half the finger distance counts. Example with headerHeight 60: a 150 px
				// drag gives pull 75, top padding 15 and RELEASE. An 80 px drag gives pull 40,
				// padding 0 and PULL.
				int pull = startY < 0 ? 0 : (int) ((ev.getY() - startY) / 2);
				// Moving back above the start point changes nothing, so PULL or RELEASE stays
				// until the finger lifts.
				if (pull > 0) {
					header.setPadding(0, Math.max(0, pull - headerHeight), 0, 0);
					setState(pull >= headerHeight ? RELEASE : PULL);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A release past the threshold starts a refresh, and a short pull just collapses.
				// Cancel is handled the same as lift.
				if (state == RELEASE) {
					setState(REFRESHING);
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				} else if (state == PULL) {
					setState(DONE);
				}
				startY = -1;
				break;
			}
		}
		// The event always reaches ListView as well, so the list keeps scrolling during and after
		// a pull.
		return super.onTouchEvent(ev);
	}

	private void setState(int newState) {
		state = newState;
		progress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		// 收起时头部不占位置，下拉时显示提示并随手指下移
		content.setVisibility(state == DONE ? View.GONE : View.VISIBLE);
		// The padding from the drag is dropped when collapsing or refreshing, so the header sits
		// at its own height.
		if (state == DONE || state == REFRESHING) {
			header.setPadding(0, 0, 0, 0);
		}
		if (state == RELEASE) {
			tips.setText("松开即可同步书架");
		} else if (state == REFRESHING) {
			tips.setText("正在同步书架...");
		} else {
			tips.setText(R.string.bookself_updata_by_dropdown);
		}
	}

	/** 设置刷新监听，并允许下拉刷新 */
	public void setonRefreshListener(OnRefreshListener listener) {
		// Setting a listener also turns pulling on, overriding an earlier
		// setnotRefreshable(false).
		refreshListener = listener;
		refreshable = true;
	}

	/** 刷新结束，收起头部 */
	public void onRefreshComplete() {
		// Must be called after each onRefresh; until then the state stays REFRESHING and new pulls
		// are ignored.
		setState(DONE);
	}

	/** false：不允许下拉刷新 */
	public void setnotRefreshable(boolean refreshable) {
		// Sets refreshable exactly as given, so passing true turns pulling back on.
		this.refreshable = refreshable;
	}
}
