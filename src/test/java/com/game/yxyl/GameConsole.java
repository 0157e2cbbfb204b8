/*
 * Runs the game interactively under Robolectric: main runs the single play test through JUnit,
 * which launches the app's launcher activity and then reads commands from standard input, each a
 * permission answer, a js call on the top web view, or Lua for LuaConsole. Between commands the
 * class keeps a stack of ActivityControllers in running, launching screens the app starts,
 * removing finished ones and resuming the one below, firing due alarms, starting services and
 * printing toasts and notifications. The app's clock moves only as play and settle idle the main
 * looper, catching up with the wall time the player took. An empty stack ends the loop as the game
 * exiting.
 */
package com.game.yxyl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.cocos2dx.lib.LuaConsole;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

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
        // Exit status 0 only if the play test passed, so a failed run shows in the process result.
        System.exit(new JUnitCore().run(GameConsole.class).wasSuccessful() ? 0 : 1);
    }

    /**
     * The activity stack as controllers, top last; launch pushes, settle removes finished ones,
     * and an empty list means the game has exited.
     */
    final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    /**
     * Filled and emptied by the lifecycle callbacks registered in play, and passed to LuaConsole,
     * so it also holds activities built outside launch.
     */
    private final List<Activity> activities = new ArrayList<>();
    /** What the app handed to other apps (a browser page, a download), in order. */
    final List<Intent> outside = new ArrayList<>();

    private static StubServer server;

    /** Before the Application: PayApp.onCreate already calls the pay server. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        // Prints the address start returns, where the local server listens.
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
        // Media data sources are checked against the host's file system through playable.
        ShadowMediaPlayer.setMediaInfoProvider(GameConsole::playable);
        // The launcher intent from the manifest starts the first screen; show then settles the app
        // and prints what is on top.
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        View top = show(console, null);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        long waitingSince = System.nanoTime(); // not the app's clock, which moves only as the console lets it
        for (String line; (line = in.readLine()) != null; waitingSince = System.nanoTime()) {
            if (line.isBlank()) continue;
            // the app's clock catches up with the time the player took: timers, alarms and the replies in between
            for (long left = (System.nanoTime() - waitingSince) / 1_000_000; left > 0; left -= 100) {
                // Advances in steps of at most 100 ms so hostWork can handle alarms and services
                // near their time; e.g. 350 ms of waiting gives steps of 100, 100, 100 and 50.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.min(100, left)));
                hostWork();
                Thread.sleep(2);
            }
            System.out.println("> " + line);
            try {
                // allow and deny answer the pending permission request, js lines call the web
                // page's bridge, and any other line is run as Lua.
                if (line.equals("allow") || line.equals("deny")) answerPermissions(line.equals("allow"));
                else if (line.startsWith("js ")) js(console, line.substring(3).trim());
                else console.exec(line);
            } catch (Exception e) {
                // The error is printed, one cause level unwrapped so a reflective call shows the
                // app's exception, and the console keeps reading.
                System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
            }
            top = show(console, top);
            if (running.isEmpty()) break; // the game has exited
        }
        System.out.println(running.isEmpty() ? "(the game has exited)" : "(end of input)");
        server.stop();
    }

    void launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        // The current top is paused and stopped before the new screen is set up, as when one
        // activity covers another.
        if (!running.isEmpty()) running.get(running.size() - 1).pause().stop();
        running.add(controller);
        controller.setup();
    }

    /** The host's media player: a file that exists plays for half a second, a missing one fails as on a device. */
    private static ShadowMediaPlayer.MediaInfo playable(DataSource source) {
        try {
            // The path is read from DataSource's private dataSource field; a missing file throws
            // FileNotFoundException, while an existing one gets a 500 ms duration and no
            // preparation delay.
            java.lang.reflect.Field path = DataSource.class.getDeclaredField("dataSource");
            path.setAccessible(true);
            if (!new java.io.File((String) path.get(source)).isFile()) throw new java.io.FileNotFoundException((String) path.get(source));
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        } catch (Exception e) {
            // sneaky rethrows the checked exception as it is, since the provider's signature
            // cannot declare it.
            throw GameConsole.<RuntimeException>sneaky(e); // setDataSource's IOException
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneaky(Throwable e) throws T {
        // The cast to T is erased at run time, so any Throwable is thrown unchanged while the
        // caller's declared type stays unchecked.
        throw (T) e;
    }

    /** What a web page's button does: calls a method of the JavaScript interface the top web view registered. */
    private void js(LuaConsole console, String line) throws Exception {
        // Searches the top window's view tree; without a web view there is no page to call.
        WebView web = webView(LuaConsole.topWindow());
        if (web == null) throw new IllegalStateException("no web page on top");
        java.lang.reflect.Field registered = ShadowWebView.class.getDeclaredField("javascriptInterfaces");
        registered.setAccessible(true);
        // The first word is the method name and the rest, possibly empty, the argument text; e.g.
        // "js pay 6" calls pay with "6".
        String[] words = line.split("\\s+", 2);
        // The registered interfaces are read reflectively from ShadowWebView's private map, and
        // the call goes to each bridge found.
        for (Object bridge : ((java.util.Map<?, ?>) registered.get(shadowOf(web))).values()) { // one a page here
            console.call(bridge.getClass(), bridge, words[0], words.length > 1 ? words[1] : "");
        }
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        // Depth first: returns the first web view found, or null when a non-group view is not one.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The request last answered, compared by identity, so the same request is neither answered
     * twice nor announced again by show.
     */
    private Object answered;

    /** The player's answer to the system's permission request of the activity on top. */
    private void answerPermissions(boolean allow) {
        Activity last = running.get(running.size() - 1).get();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(last).getLastRequestedPermission();
        if (request == null || request == answered) throw new IllegalStateException("no permission request");
        answered = request;
        // Granting before the callback lets a permission check made inside
        // onRequestPermissionsResult see the grant; each result is 0 for granted or -1 for denied,
        // PackageManager's values.
        if (allow) shadowOf(last.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, allow ? 0 : -1);
        last.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Runs the main looper until the app is quiet; starts and ends activities as the app asks. */
    void settle() throws Exception {
        // Loops until 400 ms of wall time pass with nothing to do, capped at 15 s; a task on the
        // app's clock due within about a second counts as busy, so short timers run before the
        // prompt returns.
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 15000;
        long soon = SystemClock.uptimeMillis() + 1000; // the app's timers due within about a second run too
        while (System.currentTimeMillis() - quietSince < 400 && System.currentTimeMillis() < deadline) {
            java.time.Duration due = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || (!due.isZero() && due.toMillis() <= soon);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); // the app's timers follow the clock
            busy |= hostWork();
            // An intent with a component is one of the app's own screens and is launched; any
            // other, except the permission request, leaves the app and is only recorded and
            // printed.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                launch(next);
                busy = true;
            } else if (next != null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                outside.add(next);
                System.out.println("opens outside the app: " + next.getAction() + " " + next.getDataString());
            }
            // Scanned from the top so removing an entry does not shift the ones still to visit;
            // when the removed one was the top, the one below is restarted and resumed.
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

    private int toasts;
    /**
     * Identity-based, so each posted Notification object is printed once even when equal to
     * another.
     */
    private final java.util.Set<Notification> notified = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /** The system's part: fires the alarms that fall due, runs the services started, prints new toasts and notifications. */
    private boolean hostWork() {
        Application app = RuntimeEnvironment.getApplication();
        boolean busy = false;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // RTC alarms are compared with wall time, the others with the elapsed-realtime clock
            // that idling the looper moves.
            boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            if (alarm.triggerAtTime <= (wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
                alarms.fireAlarm(alarm);
                busy = true;
            }
        }
        // Each started service is built, created and given one start command with start id 1;
        // every service handled counts as work.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; busy = true) {
            try {
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                System.out.println("no service " + service.getComponent());
            }
        }
        // If several toasts appeared since the last call, only the latest text is printed, once,
        // as the count jumps straight to the new total.
        for (; toasts < ShadowToast.shownToastCount(); toasts = ShadowToast.shownToastCount()) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.service.notification.StatusBarNotification posted : shadowOf(manager).getActiveNotifications()) {
            if (notified.add(posted.getNotification())) {
                System.out.println("notification " + posted.getId() + ": " + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        return busy;
    }

    /** Settles, then prints a permission request and a new window on top. */
    private View show(LuaConsole console, View shown) throws Exception {
        settle();
        if (running.isEmpty()) return null;
        Activity last = running.get(running.size() - 1).get();
        // A request already answered by answerPermissions is not announced again.
        if (shadowOf(last).getLastRequestedPermission() != null && shadowOf(last).getLastRequestedPermission() != answered) {
            System.out.println("system asks for " + String.join(", ", shadowOf(last).getLastRequestedPermission().requestedPermissions) + " (allow / deny)");
        }
        View top = LuaConsole.topWindow();
        // A window is described only when it differs from the one printed after the previous
        // command.
        if (top != shown && top != null) System.out.println(console.describe(top));
        return top;
    }
}
