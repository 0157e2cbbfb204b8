/*
 * Relays the Cocos2d-x activity's lifecycle, result, permission, configuration and input callbacks
 * to the SDKManager singleton, and for the main lifecycle calls to the PluginManager singleton as
 * well. Setup calls reach the managers after the base class has run, while onDestroy and finish
 * reach the managers before the base class. Key and touch events go to SDKManager first and fall
 * through to the default handling only when it returns false. mInstance is assigned in onCreate so
 * that static code can reach the running activity.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ralvarex.game.GoogleBilling;
import com.ralvarex.game.PluginManager;
import com.ralvarex.game.SDKManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launcher activity: hosts the Lua game and hands every lifecycle and input call on to
 * the SDK (SDKManager) and the plugins (PluginManager).
 */
public class AppActivity extends Cocos2dxActivity {

    /**
     * Assigned in onCreate; nothing in this class clears it.
     */
    public static AppActivity mInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class is set up before any manager is given the activity.
        super.onCreate(savedInstanceState);
        mInstance = this;
        // SDKManager needs the activity before any Lua call reaches it.
        SDKManager.getInstance().onCreate(this);
        // PluginManager is initialised before its onCreate runs, and GoogleBilling is set up last,
        // after both managers.
        PluginManager.getInstance().init(this);
        PluginManager.getInstance().onCreate(this);
        GoogleBilling.getInstance().init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKManager.getInstance().onStart();
        PluginManager.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKManager.getInstance().onRestart();
        PluginManager.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKManager.getInstance().onResume();
        PluginManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKManager.getInstance().onPause();
        PluginManager.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKManager.getInstance().onStop();
        PluginManager.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs in the reverse order of onCreate: the managers are told first, then the
        // base class destroys the activity.
        SDKManager.getInstance().onDestroy();
        PluginManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKManager.getInstance().onNewIntent(intent);
        PluginManager.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
        PluginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // As in onDestroy, SDKManager hears of finish before the activity actually finishes.
        SDKManager.getInstance().finish();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // SDKManager cannot veto the back press here, because super.onBackPressed runs whatever it
        // does.
        SDKManager.getInstance().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results, configuration changes, saved state and window focus go only to
        // SDKManager; PluginManager is not told of them.
        SDKManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SDKManager.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        SDKManager.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SDKManager.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Short-circuit OR: if SDKManager returns true, the event counts as consumed and
        // super.dispatchKeyEvent is never called. onKeyDown and dispatchTouchEvent below follow
        // the same rule.
        return SDKManager.getInstance().dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return SDKManager.getInstance().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return SDKManager.getInstance().dispatchTouchEvent(event) || super.dispatchTouchEvent(event);
    }
}
