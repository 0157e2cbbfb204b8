package com.game.yxyl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import org.cocos2dx.lib.LuaConsole;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

/**
 * The program's start: the stand-in servers, the Application from the manifest, the launcher, then
 * the Lua console on standard input (see LuaConsole). Under Robolectric, the Android host here.
 */
@RunWith(RobolectricTestRunner.class)
public class GameConsole {

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(GameConsole.class).wasSuccessful() ? 0 : 1);
    }

    final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    private final List<Activity> activities = new ArrayList<>();
    /** What the app handed to other apps (a browser page, a download), in order. */
    final List<Intent> outside = new ArrayList<>();

    private static StubServer server;

    /** Before the Application: PayApp.onCreate already calls the pay server. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        System.out.println("stand-in server at " + server.start());
    }

    @Test
    public void play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { activities.add(a); System.out.println("screen opens: " + a.getClass().getName()); }
            public void onActivityDestroyed(Activity a) { activities.remove(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        });
        LuaConsole console = new LuaConsole(activities);
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        View top = show(console, null);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            try {
                if (line.equals("allow") || line.equals("deny")) answerPermissions(line.equals("allow"));
                else console.exec(line);
            } catch (Exception e) {
                System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
            }
            top = show(console, top);
        }
        System.out.println("(end of input)");
        server.stop();
    }

    void launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        if (!running.isEmpty()) running.get(running.size() - 1).pause().stop();
        running.add(controller);
        controller.setup();
    }

    private Object answered;

    /** The player's answer to the system's permission request of the activity on top. */
    private void answerPermissions(boolean allow) {
        Activity last = running.get(running.size() - 1).get();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(last).getLastRequestedPermission();
        if (request == null || request == answered) throw new IllegalStateException("no permission request");
        answered = request;
        if (allow) shadowOf(last.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, allow ? 0 : -1);
        last.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Runs the main looper until the app is quiet; starts and ends activities as the app asks. */
    void settle() throws Exception {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 15000;
        while (System.currentTimeMillis() - quietSince < 400 && System.currentTimeMillis() < deadline) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); // the app's timers follow the clock
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                launch(next);
                busy = true;
            } else if (next != null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                outside.add(next);
                System.out.println("opens outside the app: " + next.getAction() + " " + next.getDataString());
            }
            for (int i = running.size() - 1; i >= 0; i--) {
                if (running.get(i).get().isFinishing()) {
                    running.remove(i).pause().stop().destroy();
                    if (i == running.size() && i > 0) running.get(i - 1).restart().resume();
                    busy = true;
                }
            }
            if (busy) quietSince = System.currentTimeMillis();
            Thread.sleep(20);
        }
    }

    /** Settles, then prints a permission request and a new window on top. */
    private View show(LuaConsole console, View shown) throws Exception {
        settle();
        Activity last = running.get(running.size() - 1).get();
        if (shadowOf(last).getLastRequestedPermission() != null && shadowOf(last).getLastRequestedPermission() != answered) {
            System.out.println("system asks for " + String.join(", ", shadowOf(last).getLastRequestedPermission().requestedPermissions) + " (allow / deny)");
        }
        View top = LuaConsole.topWindow();
        if (top != shown && top != null) System.out.println(console.describe(top));
        return top;
    }
}
