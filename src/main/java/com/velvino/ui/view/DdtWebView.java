package com.velvino.ui.view;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

/** The SDK's web view: X5 with JavaScript and DOM storage on. */
public class DdtWebView extends WebView {
    public DdtWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }
}
