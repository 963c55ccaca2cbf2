package com.gardatec.android.oneclickpay.open;

import android.text.Html;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ProtocolWebViewClient extends WebViewClient {

    final ProtocolActivity activity;

    ProtocolWebViewClient(ProtocolActivity protocolActivity) {
        this.activity = protocolActivity;
    }

    /**
     * Dismissing and clearing the field makes later page finishes do nothing.
     */
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.dismiss();
            this.activity.progressDialog = null;
        }
    }

    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // fromHtml turns entities in the link, such as "&amp;", back into plain characters before
        // loading.
        webView.loadUrl(Html.fromHtml(url).toString());
        // the dialog is released once the first page has finished loading
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.show();
        }
        // Returning true keeps the WebView from loading the raw URL itself.
        return true;
    }
}
