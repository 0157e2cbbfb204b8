/*
 * Reads sizes from an activity: the status bar height from the platform's status_bar_height
 * dimension, 0 when that resource is absent, and the default display's width and height in pixels.
 */
package com.velvino.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/** Display metrics of an activity. */
public class ScreenUtils {
    public static int getStatusHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : activity.getResources().getDimensionPixelSize(id);
    }

    public static int getScreenWidth(Activity activity) {
        return metrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return metrics(activity).heightPixels;
    }

    /**
     * A fresh DisplayMetrics is filled on each call, so the values follow rotation.
     */
    private static DisplayMetrics metrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
