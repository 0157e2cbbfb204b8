/*
 * Hands every WebView download to whichever app handles ACTION_VIEW for its address; the user
 * agent, MIME type and size are not used.
 */
package com.daldara.game.sdk.view.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * 网页中的下载交给浏览器
 */
public class BoRanWebViewDownLoadListener implements DownloadListener {

    private final Activity activity;

    public BoRanWebViewDownLoadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // With no such app the stack trace is printed and the player sees nothing.
            e.printStackTrace();
        }
    }
}
