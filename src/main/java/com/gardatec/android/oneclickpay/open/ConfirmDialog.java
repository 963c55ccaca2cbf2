/*
 * Confirm dialog built from a packaged layout; the caller sets its title, message and callbacks
 * before calling show. Each button's listener reads the matching callback field when clicked, runs
 * it if it is set, and then dismisses the dialog.
 */
package com.gardatec.android.oneclickpay.open;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gardatec.android.oneclickpay.open.image.ResourceUtil;

public class ConfirmDialog extends Dialog {
    /**
     * Package-visible so the click listeners can read them; a null callback means the button only
     * dismisses the dialog.
     */
    ActionCallback okCallback;
    CancelCallback cancelCallback;
    private Button cancelButton;
    private Context context;
    private Button okButton;
    private TextView titleView;
    private TextView messageView;

    public ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The views are bound in the constructor, so the setters can be called as soon as the
        // dialog is built.
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        setContentView(ResourceUtil.getLayoutId(this.context, "com_gardatec_android_custom_dialog"));
        this.titleView = (TextView) findViewById(ResourceUtil.getId(this.context, "com_gardatec_android_dialog_title"));
        this.messageView = (TextView) findViewById(ResourceUtil.getId(this.context, "com_gardatec_android_dialog_msg"));
        this.cancelButton = (Button) findViewById(ResourceUtil.getId(this.context, "com_gardatec_android_cancel_btn"));
        this.okButton = (Button) findViewById(ResourceUtil.getId(this.context, "com_gardatec_android_ok_btn"));
        this.cancelButton.setOnClickListener(new CancelClickListener(this));
        // A dialog with no cancel callback shows only the OK button.
        this.cancelButton.setVisibility(View.GONE);
        this.okButton.setOnClickListener(new OkClickListener(this));
    }

    public void setCancelCallback(CancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
        // Setting a cancel callback is the only shown way to show the cancel button that initViews
        // hides.
        this.cancelButton.setVisibility(View.VISIBLE);
    }

    public void setOkCallback(ActionCallback actionCallback) {
        this.okCallback = actionCallback;
        // Also makes the OK button visible.
        this.okButton.setVisibility(View.VISIBLE);
    }

    /**
     * Writes to the title view from the custom layout rather than to the dialog window's own
     * title.
     */
    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setMessage(String message) {
        this.messageView.setText(message);
    }
}
