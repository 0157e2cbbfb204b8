/*
 * WebView client that keeps http and https navigation inside the page and sends any other scheme
 * to an installed app through ACTION_VIEW. It can also show SdkHelper's progress dialog from page
 * start to page finish.
 */
package com.daldara.game.sdk.view.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daldara.game.sdk.account.SdkHelper;

/**
 * 网页内 http(s) 链接留在本页；其它协议（weixin://、alipays://、tel: 等）交给能处理的应用
 */
public class BoRanWebViewClient extends WebViewClient {

    private final Activity activity;

    private final boolean showLoading;

    private final boolean toastMissingApp;

    /**
     * @param showLoading     show SdkHelper's progress dialog while a page loads
     * @param toastMissingApp tell the player when no installed app takes an outside link
     */
    public BoRanWebViewClient(Activity activity, boolean showLoading, boolean toastMissingApp) {
        this.activity = activity;
        this.showLoading = showLoading;
        this.toastMissingApp = toastMissingApp;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // false lets the WebView load the address itself.
            return false;
        }
        try {
            // For example, tel:123 goes to an app that handles it, and the WebView never loads it.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            if (toastMissingApp) {
                SdkHelper.getInstance().toast(activity, "未安装可打开此链接的应用");
            }
        }
        // true even when no app was found, so the WebView never tries to load the non-http
        // address.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
        // Skipped while the activity is finishing, to avoid showing a dialog on a closing
        // activity.
        if (showLoading && !activity.isFinishing()) {
            SdkHelper.getInstance().showProgress(activity, "加载中");
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Hidden whenever showLoading is set, even if the start call skipped showing it.
        if (showLoading) {
            SdkHelper.getInstance().hideProgress();
        }
    }
}
