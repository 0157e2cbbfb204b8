/*
 * Reads SDK settings for the host app: a channel string taken from an entry name inside the
 * installed APK, and keyed values from assets/velvino.properties. getAgent ties the two sources
 * together, trying the cached AppConstants.agent first, then getChannel, then the properties file,
 * and storing whatever it finds back into AppConstants.agent. Every other getter reads one key
 * from the properties file on its own and shares no state. Read failures are printed or logged
 * rather than thrown, so callers must handle empty or null results.
 */
package com.velvino.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.widget.TextView;

import com.velvino.constants.AppConstants;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Static helpers that read SDK settings from the installed APK and from assets/velvino.properties.
 * Each getter opens and parses the properties file again on every call; only the agent is cached.
 */
public class Utils {
    /**
     * 获取中心渠道agent
     * 1.获取本地缓存的agent
     * 2.读取渠道zip压缩文件获得agent
     * 3.如果上面两步都没有，再读取assets文件夹下的yuexsdk.properties文件
     */
    public static String getAgent(Context mContext){
        // A null or empty cache falls through, so a lookup that found nothing is retried on the
        // next call.
        if (!TextUtils.isEmpty(AppConstants.agent)){
            return AppConstants.agent;
        }

        // getChannel returns "" rather than null when no channel entry exists, so the cache holds
        // "" until the properties step below overwrites it.
        AppConstants.agent = getChannel(mContext);
        if (!TextUtils.isEmpty(AppConstants.agent)){
            return AppConstants.agent;
        }

        Properties properties = new Properties();
        try (InputStream in = mContext.getAssets().open("velvino.properties")) {
            properties.load(in);
            // getProperty yields null when the key is absent, so this method can return null even
            // though the APK was scanned.
            AppConstants.agent = properties.getProperty("agent");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return AppConstants.agent;
    }
    /**
     * 获得mainClass
     */
    public static String getMainClass(Context mContext){
        // The "" default only survives an open or parse failure; a file without a mainclass key
        // makes getProperty return null.
        String mainClass = "";
        Properties properties = new Properties();
        try (InputStream in = mContext.getAssets().open("velvino.properties")) {
            properties.load(in);
            mainClass = properties.getProperty("mainclass");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mainClass;
    }

    /**
     * 获取multiChannel多渠道打包的渠道号
     */
    public static String getChannel(Context context) {
        // 从apk包中获取
        ApplicationInfo appinfo = context.getApplicationInfo();
        // sourceDir is the path of the installed APK, which is a zip archive and can be opened
        // with ZipFile.
        String sourceDir = appinfo.sourceDir;
        SdkLog.debug("utils--getChannel---sourceDir:" + sourceDir);
        String ret = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // The index must be strictly greater than 0, so a name that starts with the marker
                // is skipped, while a name like META-INF/YXchannel_abc (index 9) matches. Only the
                // first matching entry in enumeration order is used.
                if (entryName.indexOf("YXchannel") >0) {
                    ret = entryName;
                    SdkLog.debug("==>" + ret);
                    break;
                }
            }
        } catch (IOException e) {
            SdkLog.error("utils--getChannel---e:" + e.getMessage());
            e.printStackTrace();
        }finally {
            // Closed in finally because an IOException thrown while iterating would otherwise
            // leave the archive open.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Keeps everything after the first underscore. For example, META-INF/YXchannel_abc_1
        // splits into three parts, and the substring starts at 18 + 1 = 19, giving abc_1. With no
        // match, ret is "", the split has one part, and the result is "".
        String[] split = ret.split("_");
        if(split!=null&&split.length>=2){
            ret = ret.substring(split[0].length()+1);
        }else{
            ret="";
        }
        return ret;
    }

    /**
     * 获得yuex_appid
     */
    public static String getQmAppid(Context mContext) {
        // Null is returned both on read failure and when the key is missing.
        String yuex_appid = null;
        Properties properties = new Properties();
        try (InputStream in = mContext.getAssets().open("velvino.properties")) {
            properties.load(in);
            yuex_appid = properties.getProperty("yuex_appid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return yuex_appid;
    }

    /**
     * 获得yuex_appkey
     */
    public static String getQmAppkey(Context mContext) {
        String yuex_appkey = null;
        Properties properties = new Properties();
        try (InputStream in = mContext.getAssets().open("velvino.properties")) {
            properties.load(in);
            yuex_appkey = properties.getProperty("yuex_appkey");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return yuex_appkey;
    }

    /**
     * 获得包名
     */
    public static String getPackageName(Context context) {
        String packName = "";
        try {
            // Any exception here leaves the "" default, so callers never receive null from this
            // method.
            packName = context.getPackageName();
            SdkLog.debug("getPackageName:"+packName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packName;
    }
    public static String getWeChatAppId(Context mContext) {
        // The weChat key is read with that exact casing; Properties keys are case-sensitive.
        String weChatAppId = "";
        Properties properties = new Properties();
        try (InputStream in = mContext.getAssets().open("velvino.properties")) {
            properties.load(in);
            weChatAppId = properties.getProperty("weChat");
        } catch (Exception e) {
            SdkLog.error("getWxAppId error."+e.getMessage());
            e.printStackTrace();
        }
        return weChatAppId;
    }

    public static String getIsH5Game(Context mContext) {
        // The value is returned as the raw string from the file and is not parsed into a boolean,
        // so callers must compare the text themselves.
        String isH5Game = "";
        Properties properties = new Properties();
        try (InputStream in = mContext.getAssets().open("velvino.properties")) {
            properties.load(in);
            isH5Game = properties.getProperty("isH5Game");
        } catch (Exception e) {
            SdkLog.error("getIsH5Game error."+e.getMessage());
            e.printStackTrace();
        }
        return isH5Game;
    }

    //sx_appid
    public static String getSxAppid(Context mContext) {
        // As with the yuex pair, missing keys and read failures both return null.
        String sx_appid = null;
        Properties properties = new Properties();
        try (InputStream in = mContext.getAssets().open("velvino.properties")) {
            properties.load(in);
            sx_appid = properties.getProperty("sx_appid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sx_appid;
    }

    //sx_appkey
    public static String getSxAppKey(Context mContext) {
        String sx_appkey = null;
        Properties properties = new Properties();
        try (InputStream in = mContext.getAssets().open("velvino.properties")) {
            properties.load(in);
            sx_appkey = properties.getProperty("sx_appkey");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sx_appkey;
    }

    /**
     * 在TextView中显示oaid
     */
    public static void showOaid(TextView tvShowOaid){
        // Whatever getOaid returns is concatenated as is, so a null shows as the text "null".
        tvShowOaid.setText("oaid: "+ UtilForOaid.getOaid());
    }
}
