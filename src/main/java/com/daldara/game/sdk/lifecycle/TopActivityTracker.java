/*
 * Tracks the Activity most recently created or resumed in a static weak reference, which is
 * cleared when that Activity is destroyed. register must be called with the Application before any
 * updates arrive. getTopActivity returns null before the first callback, after that Activity is
 * destroyed, or once it has been garbage-collected.
 */
package com.daldara.game.sdk.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * 记录当前处于前台的 Activity
 */
public class TopActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static final TopActivityTracker tracker = new TopActivityTracker();

    private static WeakReference<Activity> top;

    public static void register(Application application) {
        // Unregistering first means a repeated register call does not add the tracker twice, which
        // would otherwise run every callback twice.
        application.unregisterActivityLifecycleCallbacks(tracker);
        application.registerActivityLifecycleCallbacks(tracker);
    }

    public static void unregister(Application application) {
        application.unregisterActivityLifecycleCallbacks(tracker);
    }

    public static Activity getTopActivity() {
        return top == null ? null : top.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        top = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        top = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed Activity is the tracked one, so destroying a background
        // Activity keeps the current top.
        if (getTopActivity() == activity) {
            top = null;
        }
    }
}
