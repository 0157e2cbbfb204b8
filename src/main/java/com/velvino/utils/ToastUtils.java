package com.velvino.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/** A short toast; an empty text shows nothing. */
public class ToastUtils {
    public static void showShort(Context context, String text) {
        if (context != null && !TextUtils.isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
