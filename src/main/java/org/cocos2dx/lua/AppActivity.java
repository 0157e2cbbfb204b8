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

    public static AppActivity mInstance;

    // SDKManager has no wrapper (and throws) until YXSDKWrapper is in the build; see pom.xml.
    private static final boolean SDK = AppActivity.class.getClassLoader().getResource("com/ralvarex/game/YXSDKWrapper.class") != null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        // SDKManager needs the activity before any Lua call reaches it.
        if (SDK) SDKManager.getInstance().onCreate(this);
        PluginManager.getInstance().init(this);
        PluginManager.getInstance().onCreate(this);
        GoogleBilling.getInstance().init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (SDK) SDKManager.getInstance().onStart();
        PluginManager.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (SDK) SDKManager.getInstance().onRestart();
        PluginManager.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SDK) SDKManager.getInstance().onResume();
        PluginManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (SDK) SDKManager.getInstance().onPause();
        PluginManager.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (SDK) SDKManager.getInstance().onStop();
        PluginManager.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        if (SDK) SDKManager.getInstance().onDestroy();
        PluginManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (SDK) SDKManager.getInstance().onNewIntent(intent);
        PluginManager.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (SDK) SDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
        PluginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        if (SDK) SDKManager.getInstance().finish();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (SDK) SDKManager.getInstance().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (SDK) SDKManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (SDK) SDKManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (SDK) SDKManager.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (SDK) SDKManager.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (SDK) SDKManager.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return SDK && SDKManager.getInstance().dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return SDK && SDKManager.getInstance().dispatchTouchEvent(event) || super.dispatchTouchEvent(event);
    }
}
