/*
 * Loads a setting from the bundled asset haoyou.ini into the static field 配置. Blank lines and
 * lines starting with ";" are skipped. Every other line containing 配置 overwrites the field, so the
 * last match wins. Any read error is printed and swallowed, and the field keeps its earlier value.
 */
package com.daldara.game.sdk.platform.haoyou;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HaoYouData {
    public static String 配置;

    public static void initData(Context context) {
        InputStream in = null;
        BufferedReader br = null;

        try {
            in = context.getAssets().open("haoyou.ini");

            br = new BufferedReader(new InputStreamReader(in));

            String line;
            while ((line = br.readLine()) != null) {
                if (!TextUtils.isEmpty(line) && !line.startsWith(";"))
                    if (line.contains("配置")) {
                        // A line without "=" makes indexOf return -1, so substring(0) stores the
                        // whole line.
                        配置 = line.substring(line.indexOf("=") + 1);
                    }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            closeQuietly(br, in);
        }
    }

    /**
     * A null entry makes close() throw inside the try, which is swallowed. This happens when open
     * fails before br exists, and the remaining entries are still closed.
     */
    private static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            try {
                closeable.close();
            } catch (Throwable t) {
            }
        }
    }
}
