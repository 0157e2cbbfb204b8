/*
 * Joins the server base, taken from the channel.server system property or else the built-in
 * address, with a path. One slash is dropped when both sides carry it.
 */
package com.daldara.game.sdk.account;

/**
 * 拼接渠道服务器的请求地址。服务器地址取系统属性 channel.server，未设置时用正式地址
 */
public class SignUtils {

    public static boolean debugMode;

    private static final String BASE_URL = "https://sdk.daldara.example/";

    public static String toUrl(String path) {
        String base = System.getProperty("channel.server", BASE_URL);
        if (base.endsWith("/") && path.startsWith("/")) {
            path = path.substring(1);
        }
        return base + path;
    }
}
