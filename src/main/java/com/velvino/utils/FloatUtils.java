/*
 * Keeps two pieces of shared state, the current activity and its ball. The lifecycle tracker
 * updates both as activities resume or are destroyed, and showFloat and hideFloat act only on what
 * the tracker left. A ball is bound to the activity it was built in and is destroyed whenever that
 * activity stops being the tracked one.
 */
package com.velvino.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.velvino.constants.AppConfig;
import com.velvino.ui.view.FloatView;

/**
 * Owns the float ball (ui.view.FloatView) of the activity on top: it follows the resumed
 * activity of the Application (AppConfig.mApplication) and builds the ball there on first show.
 */
public class FloatUtils {
    private static FloatUtils instance;
    private Activity activity;
    private FloatView floatView;

    public static synchronized FloatUtils getInstance() {
        if (instance == null) {
            instance = new FloatUtils();
            // Registration happens only on the first call; if mApplication is still null then,
            // later calls do not retry, activity is never set, and showFloat returns without
            // showing anything.
            if (AppConfig.mApplication != null) {
                AppConfig.mApplication.registerActivityLifecycleCallbacks(instance.tracker);
            }
        }
        return instance;
    }

    /**
     * Does nothing until an activity has resumed since registration; the ball is built for that
     * activity once and reused while it stays on top.
     */
    public void showFloat() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (floatView == null) {
            floatView = new FloatView(activity);
        }
        floatView.show();
    }

    /**
     * The ball object is kept, so a later showFloat shows it again without rebuilding.
     */
    public void hideFloat() {
        if (floatView != null) {
            floatView.hide();
        }
    }

    public FloatView getFloatView() {
        return floatView;
    }

    private final Application.ActivityLifecycleCallbacks tracker = new Application.ActivityLifecycleCallbacks() {
        public void onActivityResumed(Activity a) {
            // When another activity resumes, the old ball is destroyed and dropped so the next
            // showFloat builds one there; the new activity gets no ball until showFloat is called.
            if (a != activity) {
                if (floatView != null) {
                    floatView.destroy();
                    floatView = null;
                }
                activity = a;
            }
        }

        public void onActivityDestroyed(Activity a) {
            // Only the tracked activity's destruction clears the state; other activities being
            // destroyed are ignored.
            if (a == activity) {
                if (floatView != null) {
                    floatView.destroy();
                    floatView = null;
                }
                activity = null;
            }
        }

        public void onActivityCreated(Activity a, Bundle b) {
        }

        public void onActivityStarted(Activity a) {
        }

        public void onActivityPaused(Activity a) {
        }

        public void onActivityStopped(Activity a) {
        }

        public void onActivitySaveInstanceState(Activity a, Bundle b) {
        }
    };
}
