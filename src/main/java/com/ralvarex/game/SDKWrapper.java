/*
 * Base for channel SDK adapters that sit between the Android activity and the game's Lua scripts.
 * Lua registers callbacks through the set...Handler methods, each of which stores a retained Lua
 * function id. When a subclass's SDK reports init, login, logout, account switch, payment, price
 * query or exit, the matching on...Result method packs result, message, trace and any info into
 * one JSON string and calls the stored handler on the GL thread. onCreate must run first, because
 * every dialog and thread hop goes through mActivity. The lifecycle and UI hooks default to doing
 * nothing, so subclasses override only the ones they need.
 */
package com.ralvarex.game;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SDKWrapper {
    /**
     * Handler fields hold Lua function ids from the Lua-Java bridge, and 0 means none is
     * registered. Each forwarding task checks its handler inside run, so a 0 handler means the
     * result is dropped after logging.
     */
    protected int mInitHandler = 0;
    protected int mLoginHandler = 0;
    protected int mLogoutHandler = 0;
    protected int mSwitchAccountHandler = 0;
    protected int mExitHandler = 0;
    protected int mPayHandler = 0;
    protected int mLastLevel = 0;
    protected int mRequestPermissionsCount = 0;
    protected int mQueryGooglePriceHandler = 0;

    /**
     * When mInitResult is non-empty, YXSDKWrapper.init replays it through onInitResult instead of
     * initialising the SDK again.
     */
    protected String mLoginUID = "";
    protected String mInitResult = "";
    protected String mInitMessage = "";
    protected String mInitTrace = "";
    protected String mOppoSource = "";
    protected String mUserName = "";
    /**
     * Holds the info JSON string of the most recent successful login. Failed logins leave it
     * unchanged.
     */
    protected String mLastLoginedInfo = "";
    /**
     * Holds the last role JSON passed to setGameRoleInfo by a subclass.
     */
    protected String mLastRoleInfo = "";

    protected boolean mIsLogined = false;
    protected boolean mIsLogouted = false;
    protected boolean mIsIniting = false;
    protected boolean mIsInited = false;

    /**
     * Set by onCreate. Dialogs, runOnUiThread and runOnGLThread all dereference it, so any of
     * those paths throws a NullPointerException if it runs before onCreate.
     */
    protected AppActivity mActivity = null;

    /**
     * The constructor is package-private, so only classes in this package can create wrappers.
     */
    SDKWrapper() {}

    /**
     * This is the exit used when a subclass does not override it. It shows a cancelable dialog
     * whose positive button only closes it and whose neutral button leaves through
     * PlatformHandler.exit. Unlike onInitResult, it builds the dialog on the calling thread
     * without hopping to the UI thread.
     */
    public void exit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("退出确认");
        builder.setMessage("现在还早，要不要再玩一会？");
        builder.setCancelable(true);
        // The listener is empty, so clicking closes the dialog and the game keeps running.
        builder.setPositiveButton("好吧", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNeutralButton("一会再玩", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PlatformHandler.exit();
            }
        });
        builder.show();
    }

    /**
     * Subclasses may override this; YXSDKWrapper returns false.
     */
    public Boolean isSplashScreen() {
        return true;
    }

    /**
     * Only starts the query. Nothing is returned here, and Lua hears of a price only through a
     * later callback.
     */
    public void queryGooglePrice(String productId) {
        GoogleBilling.getInstance().getCurrencyPrice(productId);
    }

    /**
     * The handler setters all use the same swap. Any previously retained Lua function is released
     * before its id is overwritten. The new one is then retained, so the bridge keeps it alive
     * until it is replaced.
     */
    public void setLoginHandler(int loginHandler) {
        if (mLoginHandler != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mLoginHandler);
        }
        mLoginHandler = loginHandler;
        Cocos2dxLuaJavaBridge.retainLuaFunction(mLoginHandler);
    }

    /**
     * Same release-then-retain swap as setLoginHandler.
     */
    public void setLogoutHandler(int logoutHandler) {
        if (mLogoutHandler != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mLogoutHandler);
        }
        mLogoutHandler = logoutHandler;
        Cocos2dxLuaJavaBridge.retainLuaFunction(mLogoutHandler);
    }

    /**
     * Same swap; the init handler is read by onInitResult.
     */
    public void setInitHandler(int initHandler) {
        if (mInitHandler != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mInitHandler);
        }
        mInitHandler = initHandler;
        Cocos2dxLuaJavaBridge.retainLuaFunction(mInitHandler);
    }

    /**
     * Same swap; the switch-account handler is read by onSwitchAccountResult.
     */
    public void setSwitchAccountHandler(int switchAccountHandler) {
        if (mSwitchAccountHandler != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mSwitchAccountHandler);
        }
        mSwitchAccountHandler = switchAccountHandler;
        Cocos2dxLuaJavaBridge.retainLuaFunction(mSwitchAccountHandler);
    }

    /**
     * Same swap; the exit handler is read by onExitResult.
     */
    public void setExitHandler(int exitHandler) {
        if (mExitHandler != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mExitHandler);
        }
        mExitHandler = exitHandler;
        Cocos2dxLuaJavaBridge.retainLuaFunction(mExitHandler);
    }

    /**
     * Same swap; the pay handler is read by onPayResult.
     */
    public void setPayHandler(int payHandler) {
        if (mPayHandler != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mPayHandler);
        }
        mPayHandler = payHandler;
        Cocos2dxLuaJavaBridge.retainLuaFunction(mPayHandler);
    }

    /**
     * Same swap; this handler is read by onQueryGooglePriceResult.
     */
    public void setQueryGooglePriceHandler(int queryGooglePriceHandler) {
        if (mQueryGooglePriceHandler != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mQueryGooglePriceHandler);
        }
        mQueryGooglePriceHandler = queryGooglePriceHandler;
        Cocos2dxLuaJavaBridge.retainLuaFunction(mQueryGooglePriceHandler);
    }

    /**
     * result must be non-null, because the equals check below would throw on null. A fail result
     * shows an alert on the UI thread. Whatever the outcome, result, message and trace then go as
     * JSON to the init handler on the GL thread.
     */
    public void onInitResult(final String result, final String message, final String trace) {
        // Both flags flip even on failure, so mIsInited means init has answered, not that it
        // succeeded.
        mIsIniting = false;
        mIsInited = true;

        Log.e("SDKManager", "onInitResult -- result: " + result + "  message: " + message + "  trace: " + trace + "_____" + mInitHandler);

        // The alert is built inside runOnUiThread, so this method may be called from any thread.
        // Its button has an empty listener, so clicking it just closes the dialog.
        if (result.equals("fail")) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(mActivity)
                            .setTitle("初始化")
                            .setMessage("游戏初始化失败！")
                            .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
            });
        }
        // Returning early avoids queueing a GL-thread task when no Lua function is registered. The
        // check is repeated inside run because a setter can replace the handler before the task
        // executes.
        if (mInitHandler == 0) {
            return;
        }

        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (mInitHandler != 0) {
                    try {
                        // For example, onInitResult("fail", "timeout", "") sends an object with
                        // result "fail", message "timeout" and an empty trace to Lua.
                        JSONObject ret = new JSONObject();
                        ret.put("result", result);
                        ret.put("message", message);
                        ret.put("trace", trace);
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mInitHandler, ret.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Posts result, info, message and trace to the login handler on the GL thread. info must be an
     * empty string or a JSON object string. An empty string omits the info key; anything that does
     * not parse as an object makes new JSONObject throw, so Lua is not called at all.
     */
    public void onLoginResult(final String result, final String message, final String trace, final String info) {
        Log.e("SDKManager", "onLoginResult -- result: " + result + "  message: " + message + "  trace: " + trace + "  info: " + info + "_____" + mLoginHandler);
        // Only successful logins overwrite mLastLoginedInfo, so a failed attempt keeps the
        // previous account's info.
        if (result.equals("success")) {
            mLastLoginedInfo = info;
        }
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (mLoginHandler != 0) {
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("result", result);
                        // info is nested as an object, not a string. For example, info
                        // {"uid":"42"} reaches Lua as "info":{"uid":"42"}.
                        if (!info.equals("")){
                            ret.put("info", new JSONObject(info));
                        }
                        ret.put("message", message);
                        ret.put("trace", trace);
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLoginHandler, ret.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Uses the same GL-thread JSON forwarding as onInitResult, but with no state change and no
     * dialog. There is no early return, so a task is always posted and the handler is checked
     * inside it.
     */
    public void onLogoutResult(final String result, final String message, final String trace) {
        Log.e("SDKManager", "onLogoutResult -- result: " + result + "  message: " + message + "  trace: " + trace + "_____" + mLogoutHandler);
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (mLogoutHandler != 0) {
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("result", result);
                        ret.put("message", message);
                        ret.put("trace", trace);
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLogoutHandler, ret.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Forwards like onLoginResult, including the nested info rule, but leaves mLastLoginedInfo
     * untouched.
     */
    public void onSwitchAccountResult(final String result, final String message, final String trace, final String info) {
        Log.e("SDKManager", "onSwitchAccountResult -- result: " + result + "  message: " + message + "  trace: " + trace + "  info: " + info + "_____" + mSwitchAccountHandler);
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (mSwitchAccountHandler != 0) {
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("result", result);
                        if (!info.equals("")){
                            ret.put("info", new JSONObject(info));
                        }
                        ret.put("message", message);
                        ret.put("trace", trace);
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mSwitchAccountHandler, ret.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same shape as onSwitchAccountResult. The assembled JSON is also logged just before Lua
     * receives it.
     */
    public void onPayResult(final String result, final String message, final String trace, final String info) {
        Log.e("SDKManager", "onPayResult -- result: " + result + "  message: " + message + "  trace: " + trace + "  info: " + info + "_____" + mPayHandler);
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (mPayHandler != 0) {
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("result", result);
                        if (!info.equals("")){
                            ret.put("info", new JSONObject(info));
                        }
                        ret.put("message", message);
                        ret.put("trace", trace);
                        Log.e("SDKManager", ret.toString());
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mPayHandler, ret.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same forwarding as onPayResult, to the price-query handler. A non-empty info must parse as a
     * JSON object or Lua is not called.
     */
    public void onQueryGooglePriceResult(final String result, final String message, final String trace, final String info) {
        Log.e("SDKManager", "onQueryGooglePriceResult -- result: " + result + "  message: " + message + "  trace: " + trace + "  info: " + info + "_____" + mQueryGooglePriceHandler);
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (mQueryGooglePriceHandler != 0) {
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("result", result);
                        if (!info.equals("")){
                            ret.put("info", new JSONObject(info));
                        }
                        ret.put("message", message);
                        ret.put("trace", trace);
                        Log.e("SDKManager", ret.toString());
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mQueryGooglePriceHandler, ret.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * A fail result is only logged and never reaches Lua. Any other result is forwarded to the
     * exit handler on the GL thread.
     */
    public void onExitResult(final String result, final String message, final String trace) {
        Log.e("SDKManager", "onExitResult -- result: " + result + "  message: " + message + "  trace: " + trace + "_____" + mExitHandler);
        if (result.equals("fail")) {
            return;
        }
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (mExitHandler != 0) {
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("result", result);
                        ret.put("message", message);
                        ret.put("trace", trace);
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mExitHandler, ret.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * This must be the first call on a wrapper, because it supplies the activity every other
     * method uses. Overrides call super to keep mActivity set.
     */
    public void onCreate(AppActivity activity) {
        mActivity = activity;

    }
    /**
     * The lifecycle and UI hooks from here on default to no-ops, so a subclass overrides only
     * those its SDK needs.
     */
    public void onRestart() {

    }

    public void onStart() {

    }

    public void onPause() {

    }

    public void onResume() {

    }

    /**
     * The default returns true. YXSDKWrapper's override returns false after passing the result to
     * its SDK.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }

    public void onNewIntent(Intent intent) {

    }

    public void onWindowFocusChanged(boolean hasFocus) {

    }

    public void onBackPressed() {

    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    public void onSaveInstanceState(Bundle outState) {

    }

    public void onStop() {

    }

    public void onDestroy() {

    }

    public void customerService(String extraInfo) {

    }

    public void showCustomerService() {

    }

    public void showUserCenter() {

    }

    public void bindFB(int bindHandler) {
    }

    public void finish() {

    }

    /**
     * Both dispatch hooks report false unless a subclass overrides them.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Every channel supplies these. init is also called from onRequestPermissionsResult once the
     * required permissions are granted, so it can run again after a deferred start.
     */
    public abstract void init();
    public abstract void login();
    public abstract void pay(String paymentInfo);
    public abstract void logout();
    public abstract void setGameRoleInfo(String roleInfo);
    public abstract String getChannelName();
    public abstract boolean onKeyDown(int keyCode, KeyEvent event);

    /**
     * This request code is matched in onRequestPermissionsResult; results under any other code are
     * ignored by this class.
     */
    private static final int CODE_FOR_WRITE_PERMISSION = 9527;

    /**
     * Only acts on CODE_FOR_WRITE_PERMISSION results. It retries init when the permissions are
     * granted, and otherwise blocks the game with an exit-only dialog.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CODE_FOR_WRITE_PERMISSION) {
            // READ_PHONE_NUMBERS is optional; every other permission must be granted
            boolean check = true;
            // permissions and grantResults are parallel arrays. For example, READ_PHONE_NUMBERS
            // denied with storage granted passes, while storage denied fails at the first denial
            // and stops the loop. An empty array leaves check true, so init runs.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.READ_PHONE_NUMBERS)) {
                    continue;
                }
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    check = false;
                    break;
                }
            }
            if (check) {
                init();
            } else {
                // setCancelable(false) stops back presses and outside taps from dismissing the
                // dialog, so its exit button is the only way on.
                new AlertDialog.Builder(mActivity)
                        .setTitle("系统提示").setMessage("游戏缺少必要的权限，无法正常进入游戏，点击确定退出游戏.")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PlatformHandler.exit();
                            }
                        }).setCancelable(false).show();
            }
        }
    }

    /**
     * The default reports permissions as already granted, so init proceeds at once. A false return
     * makes YXSDKWrapper.init stop early, and init then runs again from
     * onRequestPermissionsResult.
     */
    public boolean checkAndRequestPermission() {
        return true;
    }
}
