package com.velvino.config;

import android.content.Context;

import com.velvino.QMApplication;

public class AppConfig2 {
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
    public static QMApplication application = null;
    public static int currentRequest = -1;
    public static String gameTimeKey = "GAME_TIME";

    public static int getResourceId(Context context, String name,String defType){
        return context.getResources().getIdentifier(name,defType,context.getPackageName());
    }

}
