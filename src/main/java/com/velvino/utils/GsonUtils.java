/*
 * One Gson, built at class load and shared by every caller.
 */
package com.velvino.utils;

import com.google.gson.Gson;

/** One shared Gson. */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }
}
