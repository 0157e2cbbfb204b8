/*
 * Shows a web page whose address arrives as the "url" intent extra, with an up arrow in the action
 * bar that closes the activity.
 */
package com.ralvarex.game;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.game.yxyl.R;

import java.util.Objects;

/**
 * 客服页面
 */
public class ServiceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);

        initData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void initData() {
        String url = getIntent().getStringExtra("url");
        // requireNonNull throws during onCreate if the activity's theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        WebView webView = findViewById(R.id.customerService);
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
    }
}
