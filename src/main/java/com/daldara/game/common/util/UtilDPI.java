/*
 * Rounds dp times display density to the nearest pixel: 3 dp at density 1.5 gives (int) (4.5 +
 * 0.5) = 5.
 */
package com.daldara.game.common.util;

import android.content.Context;

/**
 * dp 换算为像素
 */
public class UtilDPI {

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
