package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Stand-in for the Cocos2d-x engine's activity: no GL surface and no renderer. The "GL thread" is one
 * plain background thread, so code posted with runOnGLThread runs off the UI thread as in the engine.
 */
public class Cocos2dxActivity extends Activity {

    private static Handler sGLHandler;

    public void runOnGLThread(Runnable runnable) {
        synchronized (Cocos2dxActivity.class) {
            if (sGLHandler == null) {
                HandlerThread thread = new HandlerThread("GLThread");
                thread.start();
                sGLHandler = new Handler(thread.getLooper());
            }
        }
        sGLHandler.post(runnable);
    }
}
