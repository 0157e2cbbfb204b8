/*
 * Plain static fields shared across the SDK without locking. HttpRequestClient reads appId,
 * ver_id, appVer, Sessid and Token each time it builds a request, and AccountManager writes the
 * account and link fields on login and blanks them on logout.
 */
package com.velvino.constants;

/**
 * The SDK's global state: app keys from YXApplication, the session from FusionInit, the account
 * from the login answer (AccountManager), the links from sdkConfig.
 */
public class AppConstants {
    public static boolean alreadyLoadApplication = false;
    public static int appId;
    public static String appKey = "";
    public static String ver_id = "";
    public static String agent = "";
    /**
     * Sent as "appver" with every request unless it is changed first.
     */
    public static String appVer = "1.1.0";

    public static String Sessid = "";
    public static String Token = "";
    public static String qq = "";
    public static String phone = "";

    public static String uid = "";
    public static String time = "";
    public static String gametoken = "";
    public static String dologin_h5 = "";
    public static String H5LoginLink = "";
    public static String userUrl = "";
    public static String serviceUrl = "";
    public static String Strategy_site = "";
    public static String platformUrl = "";
    public static String float_img = "";
    /**
     * Kept when a login answer brings no non-empty color.
     */
    public static String colorPrimary = "#FF6A00";

    public static String agree1 = "";
    public static String useragree = "";
    public static boolean showPermission = false;

    public static String isnonage = "";
    public static String isbanlogin = "";

    /**
     * logout leaves userName as it was.
     */
    public static String userName = "";
    public static String pwd = "";
    public static String regType = "";
}
