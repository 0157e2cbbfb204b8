/*
 * Static entry points called from Lua through the Cocos2d-x bridge. Most methods forward to
 * SDKManager, or to PluginManager by plugin and method name with the arguments in a Vector. Others
 * act directly on the running AppActivity for the app name, device id, Wi-Fi state, clipboard,
 * restart and exit. Methods that take an int cbFunc return their result by calling that Lua
 * function with a string, and voice recording goes through RecordControl into the folder set with
 * setPackStoragePath.
 */
package com.ralvarex.game;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台相关接口
 */

public class PlatformHandler {

    /**
     * Folder prefix for the recording file; it is joined to the file name without a separator, so
     * it must end with one.
     */
    private static String mPackStorage = "";

    public PlatformHandler(Activity ctx) {
    }

    public static void getChannel(int cbFunc){
        // Answers the Lua callback synchronously with the channel name from SDKManager.
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(cbFunc, SDKManager.getInstance().getChannelName());
    }

    public static void getAppName(int cbFunc){
        // Resolves the "app_name" string resource by name within the app's own package.
        final int resId = AppActivity.mInstance.getResources().getIdentifier("app_name", "string", AppActivity.mInstance.getPackageName());
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(cbFunc, AppActivity.mInstance.getString(resId));
    }

    public static void setPackStoragePath(String folder) {
        mPackStorage = folder;
    }

    public static void addPushNotification(int delay, String title, String msg, int msgId) {

    }

    public static void addPushNotification2(int delay, String title, String msg, int step, int notifID, int id, int channelId, String tag, String data) {

        // Only tag, msg, title and step are forwarded, in that order; delay, notifID, id,
        // channelId and data are not used.
        Vector<Object> params = new Vector<>();
        params.add(tag);
        params.add(msg);
        params.add(title);
        params.add(Integer.valueOf(step));
        PluginManager.getInstance().executePluginMethod("JPush", "localPush", params);

    }

    public static void startRecord() {
        // Any existing RecordControl state is released before a new recording starts.
        RecordControl.getInstance().releaseAll();

        // For example, folder "/sdcard/pack/" gives "/sdcard/pack/lastRecord.caf"; every recording
        // uses this same file name.
        String filePath = mPackStorage + "lastRecord.caf";
        RecordControl.getInstance().startRecord(filePath);
    }

    public static void stopRecord(int cbfunc) {
        // When nothing is recording, the callback is neither called nor released.
        if (!RecordControl.getInstance().isRecording()) {
            return;
        }

        long recordTime = RecordControl.getInstance().stopRecord();
        // The duration is reported in whole seconds by integer division, so 2500 ms is sent as
        // "2". The Lua function is released afterwards, so each callback id serves one stopRecord.
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(cbfunc, "" + (recordTime / 1000));
        Cocos2dxLuaJavaBridge.releaseLuaFunction(cbfunc);
    }

    public static void playRecord(String guid, int cbFunc) {
        RecordControl.getInstance().releaseAll();
        RecordControl.getInstance().playRecord(guid, cbFunc);
    }

    public static void exit() {
        AppActivity.mInstance.finish();
        // The process is killed right after the activity is asked to finish.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void restart() {
        Intent mStartActivity = AppActivity.mInstance.getPackageManager().getLaunchIntentForPackage(AppActivity.mInstance.getPackageName());
        //重启程序必须在退出程序之前，要不没有任何代码会执行了，什么也不会发生
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AppActivity.mInstance.startActivity(mStartActivity);
        AppActivity.mInstance.finish();
        // System.exit ends the current process after the new launch has been requested.
        System.exit(0);
    }

    public static void getPhoneNum(int cbFunc) {

    }

    public static void getDeviceID(int cbFunc) {
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(cbFunc, getUniqueId(AppActivity.mInstance));
    }

    public static void checkWifiConnected(int cbFunc) {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppActivity.mInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi network is checked; the callback gets "Yes" when it exists and is
        // connected, otherwise "No".
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null && wifiInfo.isConnected()) {
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(cbFunc, "Yes");
        } else {
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(cbFunc, "No");
        }
    }

    public static String getUniqueId(Context context) {
        final String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The Android ID followed by the build serial is hashed, so the same inputs always give
        // the same 32-character hex id; if MD5 is unavailable, the unhashed concatenation is
        // returned.
        String id = androidId + Build.SERIAL;

        try {
            id = toMD5(id);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return id;
    }

    private static String toMD5(String text) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // The string is hashed in the platform default charset.
        byte[] result = digest.digest(text.getBytes());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < result.length; i++) {
            String hexString = Integer.toHexString(0xFF & result[i]);
            // Integer.toHexString drops leading zeros, so a byte 0x0A gives "a" and is padded to
            // "0a"; every byte thus contributes two characters.
            if (hexString.length() < 2) {
                sb.append(0);
            }
            sb.append(hexString);
        }
        return sb.toString();
    }

    // 初始化sdk
    public static void initSDK(int cbFunc) {
        Log.e("PlatformHandler", "initSDK:" + cbFunc);
        SDKManager.getInstance().initSDK(cbFunc);
    }

    //登录
    public static void login(int cbFunc) {
        Log.e("PlatformHandler", "login:" + cbFunc);
        // The one-argument form passes index -1 to SDKManager.
        SDKManager.getInstance().login(cbFunc, -1);
    }

    //登录
    public static void login(int cbFunc, int index) {
        Log.e("PlatformHandler", "login:" + cbFunc);
        SDKManager.getInstance().login(cbFunc, index);
    }

    //登出
    public static void logout() {
        Log.e("PlatformHandler", "logout:");
        SDKManager.getInstance().logout();
    }

    //切换账号
    public static void switchAccount(int cbFunc) {
        SDKManager.getInstance().switchAccount(cbFunc);
    }

    public static void onAccountRegistered(String loginId) {

    }

    public static void onAccountLogined(String loginAcc) {

    }

    // 支付
    public static void pay(String payJson, int cbFunc) {
        Log.e("PlatformHandler", "pay:" + cbFunc);
        SDKManager.getInstance().pay(payJson, cbFunc);
    }

    public static void onPaymentStarted(String orderId, String accountName, String level, int price) {

    }

    public static void onPaymentSuccess(String orderId, String accountName, String level, int price) {

    }

    public static void onProfileModified(String info) {

    }

    public static void setSwitchAccountListener(int cbFunc) {
        Log.e("PlatformHandler", "setSwitchAccountListener:" + cbFunc);
        SDKManager.getInstance().setSwitchAccountHandler(cbFunc);
    }

    public static void setLogoutListener(int cbFunc) {
        Log.e("PlatformHandler", "setLogoutListener:" + cbFunc);
        SDKManager.getInstance().setLogoutHandler(cbFunc);
    }

    public static void setRoleData(String roleInfo) {
        Log.e("PlatformHandler", "setRoleData:" + roleInfo);
        SDKManager.getInstance().setGameRoleInfo(roleInfo);
    }

    public static void askExitGame(int cbFunc) {
        Log.e("PlatformHandler", "askExitGame:" + cbFunc);
        SDKManager.getInstance().exit(cbFunc);
    }

    public static void bindFB(int cbFunc) {
        Log.e("PlatformHandler", "bindFB:" + cbFunc);
        SDKManager.getInstance().bindFB(cbFunc);
    }

    public static void customerService(String uid) {
        Log.e("PlatformHandler", "customerService:" + uid);
        SDKManager.getInstance().customerService(uid);
    }

    public static void queryGooglePrice(String productIds, int cbFunc) {
        Log.e("PlatformHandler", "queryGooglePrice:" + cbFunc);
        SDKManager.getInstance().queryGooglePrice(productIds, cbFunc);
    }

    public static void inviteFriends(int titleId){
        Vector<Object> params = new Vector<>();
        params.add(Integer.valueOf(titleId));
        PluginManager.getInstance().executePluginMethod("GameRequestHelper", "inviteFriends", params);
    }

    public static void evaluation(String titleStr){
        Vector<Object> params = new Vector<>();
        params.add(titleStr);
        PluginManager.getInstance().executePluginMethod("GameRequestHelper", "evaluation", params);
    }

    public static void onCustomEvent(String eid, String jsonParams) {
        Map args = new HashMap();
        try {
            JSONObject params = new JSONObject(jsonParams);
            for (Iterator iter = params.keys(); iter.hasNext(); ) {
                String key = (String) iter.next();
                String value = params.getString(key);
                args.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onCollectTalkingDataInfo(String eid, String jsonParams) {
        Vector<Object> params = new Vector<>();
        params.add(eid);
        params.add(jsonParams);
        PluginManager.getInstance().executePluginMethod("Talking", "onCollectTalkingDataInfo", params);
    }

    public static void copyToClipboard(final String strContent) {
        // Clipboard work is posted to the UI thread, so this call returns before the copy happens.
        AppActivity.mInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) AppActivity.mInstance.getSystemService(
                        Context.CLIPBOARD_SERVICE);
                // Below Honeycomb the older text-only clipboard call is used; otherwise the text
                // is set as a plain-text ClipData.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    cm.setText(strContent);
                } else {
                    ClipData clip = ClipData.newPlainText("Label", strContent);
                    cm.setPrimaryClip(clip);
                }
            }

        });
    }

    public static void showUserCenter(){
        SDKManager.getInstance().showUserCenter();
    }

    public static void showCustomerServer(){
        SDKManager.getInstance().showCustomerService();
    }

    public static void share(String content){
        Vector<Object> params = new Vector<>();
        params.add(content);
        // The content is sent with the fixed target "moment".
        params.add("moment");
        PluginManager.getInstance().executePluginMethod("WechatShare", "shareToMomment", params);
    }

    public static void generateQRCode(String url, int size){
        Vector<Object> params = new Vector<>();
        params.add(url);
        // The size is boxed as an Integer so it can travel in the Object vector.
        params.add(Integer.valueOf(size));
        PluginManager.getInstance().executePluginMethod("QRCode", "generate", params);
    }

    public static void gotoWeChat(String accountId){
        SDKManager.getInstance().gotoWeChat(accountId);
    }

}
