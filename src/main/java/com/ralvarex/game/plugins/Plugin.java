package com.ralvarex.game.plugins;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.Vector;

/**
 * Base of the optional plugins that PluginManager loads by name: a plugin answers the functions
 * Lua calls through {@link #execute} and may follow the host's lifecycle.
 */
public abstract class Plugin {

    protected Activity mActivity;
    protected Application mApplication;

    public void init(Activity activity) {
        mActivity = activity;
    }

    public void init(Application application) {
        mApplication = application;
    }

    /** Runs the named function with the values Lua passed. */
    public abstract Object execute(String functionName, Vector params);

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }
}
