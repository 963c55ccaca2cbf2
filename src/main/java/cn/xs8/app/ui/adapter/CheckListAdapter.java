/*
 * Base adapter that adds a two-mode checkbox layer to a ListView. Subclasses supply rows through
 * getItemView, and getView then shows or hides the checkbox whose id is checkBoxId. Check states
 * live in a SparseBooleanArray keyed by data position, not list position. The adapter registers
 * itself as the list's item click listener, toggles the clicked row in multi-select mode, then
 * forwards the click to onItemClicked.
 */
package cn.xs8.app.ui.adapter;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

public abstract class CheckListAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {
	public abstract View getItemView(int position, View convertView,
			ViewGroup parent);

	/**
	 * The mode values are only compared for equality, never combined.
	 */
	protected int current_mode = CHOICE_MODE_NONE;
	public static final int CHOICE_MODE_MULTIPLE = 0xf000001;
	public static final int CHOICE_MODE_NONE = 0xf000002;

	public abstract void onItemClicked(AdapterView<?> parent, View view,
			int position, long id);

	ListView mListView;
	SparseBooleanArray mCheckStates;
	int checkBoxId;

	/**
	 * This replaces any item click listener already set on the list.
	 */
	public CheckListAdapter(ListView mListView, int checkBoxId) {
		this.mListView = mListView;
		this.mListView.setOnItemClickListener(this);
		mCheckStates = new SparseBooleanArray();
		this.checkBoxId = checkBoxId;
	}

	public void setChecked(int position, boolean isChecked) {
		mCheckStates.put(position, isChecked);
	}

	/**
	 * Outside multi-select mode this always reports false, and a position that was never stored
	 * also reads as false.
	 */
	public boolean getCheck(int position) {
		boolean check = false;
		if (current_mode == CHOICE_MODE_MULTIPLE) {
			check = mCheckStates.get(position);
		}
		if (current_mode == CHOICE_MODE_NONE) {
		}
		return check;
	}

	/**
	 * Either mode resets entries 0 to getCount()-1 to false, so switching modes starts with
	 * nothing checked. Stored entries at or beyond the current count are left as they are.
	 */
	public void setChoseMode(int choice_mode) {
		this.current_mode = choice_mode;
		if (current_mode == CHOICE_MODE_MULTIPLE) {
			for (int i = 0; i < getCount(); i++) {
				mCheckStates.put(i, false);
			}
		}
		if (current_mode == CHOICE_MODE_NONE) {
			for (int i = 0; i < getCount(); i++) {
				mCheckStates.put(i, false);
			}
		}
		this.notifyDataSetInvalidated();
	}

	public SparseBooleanArray getCheckStates() {
		return mCheckStates;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = getItemView(position, convertView, parent);
		applyCheckState(position, view);
		return view;
	}

	/**
	 * Every row layout must contain a CheckBox with checkBoxId, or the cast result is null and the
	 * calls below throw.
	 */
	private void applyCheckState(int position, View view) {
		if (current_mode == CHOICE_MODE_NONE) {
			CheckBox mCheckBox = (CheckBox) view.findViewById(checkBoxId);
			mCheckBox.setVisibility(View.GONE);
			mCheckBox.setChecked(false);
		}
		if (current_mode == CHOICE_MODE_MULTIPLE) {
			CheckBox mCheckBox = (CheckBox) view.findViewById(checkBoxId);
			mCheckBox.setVisibility(View.VISIBLE);
			mCheckBox.setChecked(getCheck(position));
		}
	}

	public void allCheck() {
		for (int i = 0; i < getCount(); i++) {
			mCheckStates.put(i, true);
		}
		this.notifyDataSetInvalidated();
	}

	public void clearCheck() {
		for (int i = 0; i < getCount(); i++) {
			mCheckStates.put(i, false);
		}
		this.notifyDataSetInvalidated();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header views shift list positions, so the header count is subtracted. With one header, a
		// click at position 3 toggles data index 2.
		if (current_mode == CHOICE_MODE_MULTIPLE) {
			setChecked(position - mListView.getHeaderViewsCount(),
					!getCheck(position - mListView.getHeaderViewsCount()));
		}
		if (current_mode == CHOICE_MODE_NONE) {
		}
		// The subclass hook runs after the toggle and before the redraw.
		onItemClicked(parent, view, position, id);
		this.notifyDataSetInvalidated();
	}
}
