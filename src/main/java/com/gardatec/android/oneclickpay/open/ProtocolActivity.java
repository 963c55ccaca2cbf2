/*
 * Builds a title-less screen from the host's layout and wires the back button and the WebView
 * client. It shows a progress dialog, then loads the agreement's HTML, read by name from a string
 * resource.
 */
package com.gardatec.android.oneclickpay.open;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.gardatec.android.oneclickpay.open.image.ResourceUtil;

/**
 * Shows the card quick-pay agreement (the string com_gardatec_android_protocol) in a WebView.
 */
public class ProtocolActivity extends Activity {
    WebView webView;
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is looked up by name in the host package, so the host app must ship one of
        // that name.
        setContentView(ResourceUtil.getLayout(this, "com_gardatec_android_protocol"));
        findViewById(ResourceUtil.getId(this, "tenpay_protocol_back_btn")).setOnClickListener(new ProtocolCloseListener(this));
        webView = (WebView) findViewById(ResourceUtil.getId(this, "tenpay_webview"));
        webView.setWebViewClient(new ProtocolWebViewClient(this));
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载，请稍候...");
        progressDialog.setOnCancelListener(new ProtocolCancelListener(this));
        progressDialog.show();
        // getIdentifier returns 0 for a missing string, and getString(0) throws
        // Resources.NotFoundException.
        String text = getString(getResources().getIdentifier("com_gardatec_android_protocol", "string", getPackageName()));
        webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
    }
}
