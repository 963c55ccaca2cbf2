/*
 * Keeps at most one Xs8_ReaderCheckbox checked among the group's descendants, in the same way as
 * the platform RadioGroup but built on a LinearLayout. A hierarchy listener installed at
 * construction attaches one shared tracker to each checkbox added directly to the group.
 * onFinishInflate walks nested layouts to hook the rest. A user tap reaches CheckedStateTracker,
 * which unchecks the previous id and records the new one, and check(int) does the same from code.
 * Both paths end in setCheckedId, which notifies the group listener, while
 * mProtectFromCheckedChange stops the tracker reacting to the group's own setChecked calls.
 */
package cn.xs8.app.reader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * xs8的RadioGroup,子项为Xs8_ReaderCheckbox
 * 
 * @see android.widget.RadioGroup
 */
public class Xs8_ReaderRadioGroup extends LinearLayout {
	// holds the checked id; the selection is empty by default
	private int mCheckedId = -1;
	// tracks children radio buttons checked state
	private CompoundButton.OnCheckedChangeListener mChildOnCheckedChangeListener;
	// when true, mOnCheckedChangeListener discards events
	private boolean mProtectFromCheckedChange = false;
	/**
	 * Group-level callback, given the new id (or -1) every time setCheckedId runs; null means
	 * nobody is told.
	 */
	private OnCheckedChangeListener mOnCheckedChangeListener;
	/**
	 * Kept as a field because setListener calls its onChildViewAdded directly to hook checkboxes
	 * found inside nested layouts.
	 */
	private PassThroughHierarchyChangeListener mPassThroughListener;

	// /////////////////////////////////////////////////////////////////////////
	// LinearLayout methods
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * 构造器1
	 * 
	 * @param context
	 */
	public Xs8_ReaderRadioGroup(Context context) {
		super(context);
		// Runs after super so the hierarchy listener is in place before inflation adds any
		// children.
		init();
	}

	/**
	 * 构造器2
	 * 
	 * @param context
	 * @param attrs
	 */
	public Xs8_ReaderRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 设置监听
	 */
	private void init() {
		mChildOnCheckedChangeListener = new CheckedStateTracker();
		mPassThroughListener = new PassThroughHierarchyChangeListener();
		// Goes through super so that checkboxes added straight to the group are routed through the
		// pass-through listener and get the tracker.
		super.setOnHierarchyChangeListener(mPassThroughListener);
	}

	// 为布局中已有的Checkbox(包括嵌套布局里的)设置监听
	private ViewGroup setListener(ViewGroup parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (parent.getChildAt(i) instanceof Xs8_ReaderCheckbox) {
				// Passes the group itself as parent because onChildViewAdded only hooks children
				// whose parent is this group; a box inside a sub-layout would otherwise be
				// ignored.
				mPassThroughListener.onChildViewAdded(this, parent.getChildAt(i));
			} else if (ViewGroup.class.isAssignableFrom(parent.getChildAt(i).getClass())) {
				// Any other ViewGroup is searched recursively, so boxes at any depth are hooked.
				setListener((ViewGroup) parent.getChildAt(i));
			}
		}

		return this;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Hierarchy events raised during inflation report the sub-layout as parent for nested
		// boxes, so this full walk is what hooks them.
		setListener(this);
	}

	/**
	 * 工具方法
	 */
	private void setCheckedId(int id) {
		mCheckedId = id;
		if (mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
		}
	}

	/**
	 * 工具方法2,根据ViewId设置Checkbox的Check状态
	 * 
	 * @param viewId
	 * @param checked
	 */
	private void setCheckedStateForView(int viewId, boolean checked) {
		View checkedView = findViewById(viewId);
		if (checkedView != null && checkedView instanceof Xs8_ReaderCheckbox) {
			// The flag makes the tracker's onCheckedChanged return early, so a box changed by the
			// group is not treated as a user tap.
			mProtectFromCheckedChange = true;
			((Xs8_ReaderCheckbox) checkedView).setChecked(checked);
			mProtectFromCheckedChange = false;
		}
	}

	/**
	 * 设置选中的 <code>checkedId</code> .Sets the id to -1 , when the
	 * selection is empty.
	 * 
	 * @param id
	 *            the unique id of the radio button to select in this group
	 */
	public void check(int id) {
		// 如果id,和id一致就返回
		// don't even bother
		if (id != -1 && (id == mCheckedId)) {
			// Re-checking the current id does nothing and fires no callback. check(-1) never stops
			// here, so clearing an empty selection still notifies with -1.
			return;
		}

		// 如果不为-1
		if (mCheckedId != -1) {
			// The old box is unchecked first. For example, with 5 current, check(7) unchecks box
			// 5, checks box 7, then reports 7.
			setCheckedStateForView(mCheckedId, false);
		}

		if (id != -1) {
			setCheckedStateForView(id, true);
		}

		setCheckedId(id);
	}

	/**
	 * <p>
	 * This set a listener whose callback will be invoked when the current
	 * radio button selection changes.
	 * </p>
	 * 
	 * @param listener
	 *            the callback to call on checked state change
	 */
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	// /////////////////////////////////////////////////////////////////////////
	// inner classes
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * <p>
	 * This set of listener needs to be implemented by any physical changes in
	 * the underlying Buttons.
	 * </p>
	 */
	private class CheckedStateTracker implements CompoundButton.OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// prevents from infinite recursion
			if (mProtectFromCheckedChange) {
				return;
			}

			// setCheckedStateForView also sets and clears the flag itself, so the reset below only
			// restores a state it has already restored.
			mProtectFromCheckedChange = true;
			if (mCheckedId != -1) {
				setCheckedStateForView(mCheckedId, false);
			}
			mProtectFromCheckedChange = false;

			// onChildViewAdded gave every hooked box an id other than NO_ID, so this is a usable
			// id.
			int id = buttonView.getId();
			setCheckedId(id);
		}
	}

	/**
	 * <p>
	 * A pass-through listener acts upon the events and dispatches them to
	 * another listener.
	 * </p>
	 */
	private class PassThroughHierarchyChangeListener implements OnHierarchyChangeListener {
		private OnHierarchyChangeListener mOnHierarchyChangeListener;

		/**
		 * {@inheritDoc}
		 */
		public void onChildViewAdded(View parent, View child) {
			if (parent == Xs8_ReaderRadioGroup.this && child instanceof Xs8_ReaderCheckbox) {
				int id = child.getId();
				// generates an id if it's missing
				if (id == View.NO_ID) {
					// The hashCode becomes the id, and setId stores it so findViewById can find
					// this box later in setCheckedStateForView.
					id = child.hashCode();
					child.setId(id);
				}

				((Xs8_ReaderCheckbox) child).setOnCheckedChangeListener(mChildOnCheckedChangeListener);
			}

			if (mOnHierarchyChangeListener != null) {
				mOnHierarchyChangeListener.onChildViewAdded(parent, child);
			}
		}

		/**
		 * {@inheritDoc}
		 */
		public void onChildViewRemoved(View parent, View child) {
			// Detaching the tracker stops a removed box from changing the selection; mCheckedId is
			// not cleared here.
			if (parent == Xs8_ReaderRadioGroup.this && child instanceof Xs8_ReaderCheckbox) {
				((Xs8_ReaderCheckbox) child).setOnCheckedChangeListener(null);
			}

			if (mOnHierarchyChangeListener != null) {
				mOnHierarchyChangeListener.onChildViewRemoved(parent, child);
			}
		}
	}

	/**
	 * <p>
	 * Interface definition for a callback to be invoked when the checked radio
	 * button changed in this group.
	 * </p>
	 */
	public interface OnCheckedChangeListener {

		/**
		 * <p>
		 * Called when the checked radio button has changed. When the selection
		 * is cleared, checkedId is -1.
		 * </p>
		 * 
		 * @param group
		 *            the group in which the checked radio button has changed
		 * @param checkedId
		 *            the unique identifier of the newly checked radio button
		 */
		public void onCheckedChanged(Xs8_ReaderRadioGroup group, int checkedId);
	}
}
