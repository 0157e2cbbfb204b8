/*
 * Keeps a single process-wide floating view and ties it to a host window. addView wraps the given
 * View in a FloatView, and attachToWindow gets the WindowManager on first use and adds each
 * wrapped view under the supplied window token. detach and removeAllViews take the views off
 * again. The attached flag is shared state that gates attachView, so a view added before
 * attachToWindow stays off screen until that call. A configuration-change receiver, registered
 * with the first view and unregistered in removeAllViews, pushes the current orientation to every
 * view.
 */
package app.floatwindow;

import app.core.DeviceInfo;
import app.core.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

public class FloatManager {

    /**
     * Holds at most one entry, since addView returns once the list is non-empty.
     */
    public ArrayList<FloatView> views = new ArrayList<FloatView>();

    public WindowManager windowManager;

    /**
     * Set by attachToWindow and cleared by detach; attachView does nothing while it is false.
     */
    public boolean attached;

    public BroadcastReceiver configReceiver;

    public static volatile FloatManager instance;

    public void updateOrientation() {
        int orientation = DeviceInfo.getOrientation();

        for (FloatView view : views) {
            view.setOrientation(orientation);
        }
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from both creating one.
     */
    public static FloatManager getInstance() {
        if (null == instance) {
            synchronized (FloatManager.class) {
                if (null == instance) {
                    instance = new FloatManager();
                }
            }
        }

        return instance;
    }

    private void attachView(FloatView view, IBinder token) {
        if (null == windowManager || !attached) {
            return;
        }

        view.attach(windowManager, token);
    }

    public void attachToWindow(IBinder token) {

        Logger.logError("attachToWindow");

        // Fetched on the first attach; if the service lookup yields null, attached stays false and
        // nothing is added.
        if (null == windowManager) {
            windowManager = (WindowManager) DeviceInfo.getContext().getSystemService(Context.WINDOW_SERVICE);
            if (null == windowManager) {
                return;
            }
        }

        attached = true;

        for (FloatView view : views) {
            attachView(view, token);
        }
    }

    public void addView(View view) {
        // Only the first view is accepted; later calls return without wrapping or attaching
        // anything.
        if (!views.isEmpty()) {
            return;
        }

        FloatView floatView = new FloatView(view, DeviceInfo.getOrientation());

        views.add(floatView);

        // FloatView.attach returns on a null token, so the view appears only when attachToWindow
        // later passes a real one.
        attachView(floatView, null);

        // The null check keeps the receiver registered once, even if views are added again after
        // removal.
        if (null == configReceiver) {
            configReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateOrientation();
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            DeviceInfo.getContext().registerReceiver(configReceiver, filter);
        }
    }

    public void detach() {
        Logger.logError("detach");

        attached = false;

        for (FloatView view : views) {
            view.detach();
        }
    }

    public void removeView(View target) {

        for (int i = 0; i < views.size(); ++i) {
            FloatView view = views.get(i);

            if (view.getView() == target) {
                view.detach();
                views.remove(i);
                break;
            }
        }
    }

    public void removeAllViews() {
        Logger.logError("removeAllViews");

        // detach runs before clear so each view is removed from the WindowManager while it is
        // still referenced.
        detach();
        views.clear();

        if (null != configReceiver) {
            DeviceInfo.getContext().unregisterReceiver(configReceiver);
            configReceiver = null;
        }
    }
}
