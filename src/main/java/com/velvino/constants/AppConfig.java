/*
 * Process-wide flags and counters kept in plain static fields with no locking, so any thread may
 * read or change them. resourceId resolves a resource by name in the app's own package.
 */
package com.velvino.constants;

import android.app.Application;
import android.content.Context;

public class AppConfig {
    public static boolean testMode = false;
    public static boolean debugMode = false;

    public static Boolean firstLaunch = false;
    public static Boolean switchingAccount = false;

    public static boolean hasInitialized = false;
    public static boolean loggedIn = false;
    public static boolean stopped = false;
    public static boolean paused = false;
    public static boolean active = true;
    public static boolean logEnabled = true;
    public static boolean reportEnabled = true;
    public static boolean uploadEnabled = true;

    public static int initState = 0;
    // The app's YXApplication, set by its onCreate.
    public static Application mApplication = null;
    public static boolean isLogining = false;
    public static boolean isShow = false;
    public static int currentRequest = -1;
    public static String gameTimeKey = "GAME_TIME";

    /**
     * Returns 0 when no resource of that name and type exists, as getIdentifier does.
     */
    public static int resourceId(Context context, String name,String defType){
        return context.getResources().getIdentifier(name,defType,context.getPackageName());
    }

}
