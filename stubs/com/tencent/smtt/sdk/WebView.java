package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * Stand-in for Tencent X5's WebView: the system android.webkit.WebView, taking an X5-style
 * WebViewClient.
 */
public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
    }

    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client.asSystemClient(this));
    }
}
