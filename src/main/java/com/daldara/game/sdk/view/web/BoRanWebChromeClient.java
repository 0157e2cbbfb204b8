/*
 * Connects a page's file input to the system chooser. onShowFileChooser keeps the WebView's
 * callback and starts the chooser, and the host activity must forward its onActivityResult here to
 * deliver the picked files. At most one callback is pending at a time.
 */
package com.daldara.game.sdk.view.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页的文件选择：打开系统选择器，结果由宿主 Activity 的 onActivityResult 转回
 */
public class BoRanWebChromeClient extends WebChromeClient {

    /**
     * Request code the host passes back; results with any other code are ignored.
     */
    public static final int REQUEST_FILE_CHOOSER = 0x4252;

    private final Activity activity;

    private ValueCallback<Uri[]> filePathCallback;

    public BoRanWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        if (filePathCallback != null) {
            // An earlier pending request is answered with null before it is replaced.
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        activity.startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
        // true tells the WebView that the chooser is handled here.
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_FILE_CHOOSER || filePathCallback == null) {
            return;
        }
        // parseResult gives null when the player backs out, which closes the request with nothing
        // chosen.
        filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, intent));
        // Cleared so that a later result cannot answer the same request twice.
        filePathCallback = null;
    }
}
