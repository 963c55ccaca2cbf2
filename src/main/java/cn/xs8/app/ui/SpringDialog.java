/*
 * Shows a dialog as a full-width drop-down directly below an anchor view. setLayout stores the
 * window manager and the anchor. show reads the anchor's screen position each time it opens, so
 * the menu follows the anchor if it has moved. Without an anchor, the dialog opens wherever its
 * theme puts it.
 */
package cn.xs8.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 从锚点视图下方弹出的下拉菜单对话框。
 */
public class SpringDialog extends Dialog {

	private WindowManager windowManager;
	private View anchor;

	public SpringDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 记下位置依据；真正的位置在显示时按锚点当时的屏幕坐标计算。
	 */
	public void setLayout(WindowManager windowManager, Window parent, View content, View anchor) {
		// Only the window manager and the anchor are kept. Both must be set before show for the
		// positioning to run.
		this.windowManager = windowManager;
		this.anchor = anchor;
	}

	@Override
	public void show() {
		if (anchor != null) {
			int[] location = new int[2];
			anchor.getLocationOnScreen(location);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Top-left gravity makes x and y offsets from the screen's top-left corner. Example:
			// an anchor at screen y 200 with height 48 puts the dialog's top at y 248, spanning
			// the display's width.
			lp.gravity = Gravity.TOP | Gravity.LEFT;
			lp.x = 0;
			lp.y = location[1] + anchor.getHeight();
			lp.width = windowManager.getDefaultDisplay().getWidth();
			getWindow().setAttributes(lp);
		}
		super.show();
	}
}
