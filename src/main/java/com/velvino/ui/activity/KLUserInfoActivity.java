/*
 * Shows one web page in an activity. The launcher packs the url and two flags into the Intent, and
 * onCreate reads them back, lays out yuex_activity_web through the base class, wires the close
 * view and loads the page with JavaScript on.
 */
package com.velvino.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvino.common.base.BaseActivity;

/**
 * A web page of the SDK (user centre, service, guides, agreements): the Intent's "url" in a web
 * view, with a close button (kl_web_close) unless "showClose" is false.
 */
public class KLUserInfoActivity extends BaseActivity {

    public static void startKLUserInfoActivity(Activity activity, String url, boolean showClose, boolean fullScreen) {
        Intent intent = new Intent(activity, KLUserInfoActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("showClose", showClose);
        intent.putExtra("fullScreen", fullScreen);
        activity.startActivity(intent);
    }

    @Override
    protected String layoutName() {
        return "yuex_activity_web";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is added before super.onCreate so the window has it before the
        // layout is set.
        if (getIntent().getBooleanExtra("fullScreen", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        View close = findViewById(resourceId("kl_web_close", "id"));
        // A missing showClose extra counts as true, so only an explicit false hides the close
        // view.
        close.setVisibility(getIntent().getBooleanExtra("showClose", true) ? View.VISIBLE : View.GONE);
        close.setOnClickListener(v -> finish());
        WebView web = findViewById(resourceId("kl_web", "id"));
        web.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links open inside this web view rather than in another app.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(getIntent().getStringExtra("url"));
    }
}
