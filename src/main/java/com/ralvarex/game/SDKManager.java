/*
 * Forwards game-side requests and Android activity events to one platform SDK wrapper chosen at
 * runtime by class name. One shared instance from getInstance loads the wrapper in its
 * constructor. onCreate then supplies the AppActivity, which the request methods need to post
 * their work to the UI thread. Each request that takes an int handler first gives that Lua
 * function id to the wrapper, before the posted call runs. Lifecycle, input and result methods
 * pass straight through and return whatever the wrapper returns; gotoWeChat adds its own steps
 * around the launch.
 */
package com.ralvarex.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.ralvarex.game.util.FileUtil;

import org.cocos2dx.lua.AppActivity;

public class SDKManager {

    private static SDKManager instance = null;

    /**
     * Set only by onCreate; every method that posts to the UI thread, and gotoWeChat, needs
     * onCreate to have run first.
     */
    private AppActivity mActivity = null;
    private SDKWrapper mSDKWrapper = null;

    public SDKManager() {
        try {
            // The wrapper class is found by name at run time and must have a public no-arg
            // constructor and be an SDKWrapper. On failure the exception is only printed and
            // mSDKWrapper stays null, and every delegating method below then throws
            // NullPointerException.
            mSDKWrapper = (SDKWrapper)Class.forName("com.ralvarex.game.YXSDKWrapper").newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }
        return instance;
    }

    public String getChannelName() {
        return mSDKWrapper.getChannelName();
    }

    public Boolean isSplashScreen() {
        return mSDKWrapper.isSplashScreen();
    }

    public void initSDK(int handler)
    {
        // The handler is stored on the calling thread before the post, so the wrapper already
        // holds it when init runs on the UI thread.
        mSDKWrapper.setInitHandler(handler);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSDKWrapper.init();
            }
        });
    }

    public void login(int handler, int index)
    {
        setLoginHandler(handler);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSDKWrapper.login();
            }
        });
    }

    public void logout()
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSDKWrapper.logout();
            }
        });
    }

    public void switchAccount(int handler)
    {
        // Only records the handler; no wrapper call is made here.
        setSwitchAccountHandler(handler);
    }

    /**
     * Declared final because the anonymous Runnable captures it; pay, customerService and
     * queryGooglePrice capture parameters that are effectively final instead.
     */
    public void setGameRoleInfo(final String strJsonContent)
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSDKWrapper.setGameRoleInfo(strJsonContent);
            }
        });
    }

    public void exit(int handler)
    {
        setExitHandler(handler);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSDKWrapper.exit();
            }
        });
    }

    public void pay(String orderInfoJsonContent, int handler)
    {
        // Same order as login: the pay handler is set first, then the pay call is posted to the UI
        // thread.
        setPayHandler(handler);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSDKWrapper.pay(orderInfoJsonContent);
            }
        });
    }

    public void customerService(String args)
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSDKWrapper.customerService(args);
            }
        });
    }

    public void queryGooglePrice(String googleProductIdJsonContent, int handler)
    {
        setQueryGooglePriceHandler(handler);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSDKWrapper.queryGooglePrice(googleProductIdJsonContent);
            }
        });
    }

    public void setLoginHandler(int luaFunctionId)
    {
        mSDKWrapper.setLoginHandler(luaFunctionId);
    }

    public void setLogoutHandler(int luaFunctionId)
    {
        mSDKWrapper.setLogoutHandler(luaFunctionId);
    }

    public void setInitHandler(int luaFunctionId)
    {
        mSDKWrapper.setInitHandler(luaFunctionId);
    }

    public void setSwitchAccountHandler(int luaFunctionId)
    {
        mSDKWrapper.setSwitchAccountHandler(luaFunctionId);
    }

    public void setExitHandler(int luaFunctionId)
    {
        mSDKWrapper.setExitHandler(luaFunctionId);
    }

    public void setPayHandler(int luaFunctionId)
    {
        mSDKWrapper.setPayHandler(luaFunctionId);
    }

    public void setQueryGooglePriceHandler(int luaFunctionId)
    {
        mSDKWrapper.setQueryGooglePriceHandler(luaFunctionId);
    }

    /**
     * Unlike the request methods, this does not switch to the UI thread, so the wrapper runs it on
     * the caller's thread.
     */
    public void onQueryGooglePriceResult(String result, String message, String trace, String info)
    {
        mSDKWrapper.onQueryGooglePriceResult(result, message, trace, info);
    }

    public void onCreate(AppActivity activity)
    {
        // Must run before any request method, since those call mActivity.runOnUiThread.
        mActivity = activity;
        mSDKWrapper.onCreate(activity);
    }

    public void onStart()
    {
        mSDKWrapper.onStart();
    }

    public void onRestart()
    {
        mSDKWrapper.onRestart();
    }

    public void onPause()
    {
        mSDKWrapper.onPause();
    }

    public void onResume()
    {
        mSDKWrapper.onResume();
    }

    public void onStop()
    {
        mSDKWrapper.onStop();
    }

    public void onDestroy()
    {
        mSDKWrapper.onDestroy();
    }

    public void onNewIntent(Intent intent)
    {
        mSDKWrapper.onNewIntent(intent);
    }

    /**
     * Returns the wrapper's boolean unchanged; dispatchKeyEvent, onKeyDown and dispatchTouchEvent
     * below do the same.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return mSDKWrapper.onActivityResult(requestCode, resultCode, data);
    }

    public void finish()
    {
        mSDKWrapper.finish();
    }

    public void onBackPressed()
    {
        mSDKWrapper.onBackPressed();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        mSDKWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        mSDKWrapper.onConfigurationChanged(newConfig);
    }

    public void onSaveInstanceState(Bundle outState)
    {
        mSDKWrapper.onSaveInstanceState(outState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        mSDKWrapper.onRestoreInstanceState(savedInstanceState);
    }

    public void onWindowFocusChanged(boolean hasFocus)
    {
        mSDKWrapper.onWindowFocusChanged(hasFocus);
    }

    public boolean dispatchKeyEvent(KeyEvent event)
    {
        return mSDKWrapper.dispatchKeyEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return mSDKWrapper.onKeyDown(keyCode, event);
    }

    public boolean dispatchTouchEvent(MotionEvent event)
    {
        return mSDKWrapper.dispatchTouchEvent(event);
    }

    public void bindFB(int luaFunctionId)
    {
        mSDKWrapper.bindFB(luaFunctionId);
    }

    public void showUserCenter()
    {
        mSDKWrapper.showUserCenter();
    }

    public void showCustomerService()
    {
       mSDKWrapper.showCustomerService();
    }

    public  void gotoWeChat(String imgPath)
    {
        try
        {
            // The image at imgPath is saved through FileUtil before WeChat is opened by its
            // package name.
            FileUtil.saveImageToGallery(mActivity,imgPath);
            // getLaunchIntentForPackage returns null when no app with that package is installed;
            // startActivity then throws, and the catch shows the toast.
            Intent intent= mActivity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            mActivity.startActivity(intent);
        }
        catch(Exception ex)
        {
            // Any exception in the try, including one from saving the image, shows this same
            // message.
            Toast.makeText(mActivity, "not install wechat", Toast.LENGTH_SHORT).show();
        }
    }

}
