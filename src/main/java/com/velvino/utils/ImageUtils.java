package com.velvino.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Images for the SDK's views: a bundled drawable, or one loaded from a link in the background
 * (a GIF shows its first frame), and icons tinted in the theme colour.
 */
public class ImageUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void loadGit(ImageView view, int resId) {
        view.setImageResource(resId);
    }

    public static void loadGit(ImageView view, String url) {
        loadImage(view, url, 0);
    }

    /** Shows placeholderRes (if any) until the link's image arrives, and keeps it if it fails. */
    public static void loadImage(final ImageView view, final String url, int placeholderRes) {
        if (placeholderRes != 0) {
            view.setImageResource(placeholderRes);
        }
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    MAIN.post(() -> view.setImageBitmap(bitmap));
                }
            } catch (Exception e) {
                SdkLog.error("loadImage " + url + ": " + e);
            }
        }).start();
    }

    public static Drawable tintDrawable(Context context, String drawableName, String colorHex) {
        int id = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        Drawable drawable = context.getResources().getDrawable(id).mutate();
        drawable.setTint(Color.parseColor(colorHex));
        return drawable;
    }
}
