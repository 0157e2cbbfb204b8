package com.velvino.platform;

import android.content.Context;
import android.content.Intent;

import com.velvino.ui.activity.KLUserInfoActivity;

/** The platform's own page, opened from the float ball when the login gave a platform link. */
public class PlatformWebViewActivity extends KLUserInfoActivity {

    public static void startThisActivity(Context context, String url) {
        Intent intent = new Intent(context, PlatformWebViewActivity.class);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
