/*
 * Holds two public, mutable static log tags; DEFAULTTAG equals LogUtils.TAG.
 */
package com.velvino.log;

public class LogTag {
    public static String ADTAG = "yxylsdk_ad_log";
    public static String DEFAULTTAG = "yxylsdk_debug_log";
}
