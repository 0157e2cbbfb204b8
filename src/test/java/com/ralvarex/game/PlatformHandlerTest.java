/*
 * Tests PlatformHandler's static entry points, which the Lua side of the Cocos2d-x game calls,
 * against an AppActivity built by Robolectric. Each answer arrives on Cocos2dxLuaJavaBridge.calls
 * as an "id value" string, or shows as an Android effect: a started intent, the clipboard, an
 * alarm, a notification, a toast or a written file. Before each test the queue is cleared and a
 * fresh AppActivity is set up; the handler reaches it through AppActivity.mInstance. Some answers
 * come from other threads, so nextLuaCall blocks on the queue, while effects posted to the main
 * looper need it idled first. RecordControl, PushService, ServiceActivity, QRCode output and
 * GoogleBilling's price rewrite are also covered.
 */
package com.ralvarex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.view.MenuItem;
import android.webkit.WebView;

import com.game.yxyl.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralvarex.game.plugins.QRCode;
import com.tendcloud.tenddata.TalkingDataGA;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.security.Permission;
import java.time.Duration;
import java.util.Collections;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PlatformHandlerTest {

    @Before
    public void startGame() throws Exception {
        // The queue is static and outlives a test, so it is cleared to keep a leftover answer from
        // being read as this test's.
        Cocos2dxLuaJavaBridge.calls.clear();
        // The game activity, which the launcher (MHPerActivity) starts after its consent.
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** Waits for the next Lua callback, as "id value". */
    static String nextLuaCall() throws InterruptedException {
        // Waits up to five seconds; poll returns null on timeout, and the assertion below turns
        // that into a failure.
        String call = Cocos2dxLuaJavaBridge.calls.poll(5, TimeUnit.SECONDS);
        assertTrue("no Lua callback", call != null);
        return call;
    }

    @Test
    public void getDeviceIdAnswersTheMd5OfTheDevice() throws Exception {
        PlatformHandler.getDeviceID(7);
        String call = nextLuaCall();
        // The answer must be exactly getUniqueId for this activity; the next line checks its form,
        // 32 lowercase hex digits, which is the hex length of an MD5 digest.
        assertEquals("7 " + PlatformHandler.getUniqueId(AppActivity.mInstance), call);
        assertTrue(call.matches("7 [0-9a-f]{32}"));
    }

    private static Intent nextStarted() {
        // Activity starts posted to the main looper only happen once it is idled, so the intent is
        // read after that.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("nothing started", started != null);
        return started;
    }

    @Test
    public void getAppNameAnswersTheAppName() throws Exception {
        PlatformHandler.getAppName(3);
        assertEquals("3 YXYL", nextLuaCall());
    }

    @Test
    public void checkWifiConnectedAnswersNoThenYes() throws Exception {
        // Robolectric's connectivity has no connected Wi-Fi by default, so the first answer is
        // "No"; the shadow then reports a connected Wi-Fi network and the same call answers "Yes".
        PlatformHandler.checkWifiConnected(4);
        assertEquals("4 No", nextLuaCall());
        ConnectivityManager cm = (ConnectivityManager) AppActivity.mInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        PlatformHandler.checkWifiConnected(4);
        assertEquals("4 Yes", nextLuaCall());
    }

    @Test
    public void copyToClipboardCopiesOnTheUiThread() {
        PlatformHandler.copyToClipboard("room 42");
        // The copy is posted to the UI thread, so the clipboard is read only after the main looper
        // runs it.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager cm = (ClipboardManager) AppActivity.mInstance.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room 42", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void voiceClipIsRecordedAndItsSecondsGoToLuaOnce() throws Exception {
        // The path ends in "/", so file names can be appended to it directly.
        PlatformHandler.setPackStoragePath(AppActivity.mInstance.getFilesDir() + "/");
        // RecordControl is a singleton and may still be recording from an earlier test, so a stop
        // runs first; it must send no answer, or the read below would take it.
        PlatformHandler.stopRecord(5);
        PlatformHandler.startRecord();
        assertTrue(RecordControl.getInstance().isRecording());
        // Sleeping 1.1 s gives a clip of just over one second, and the answer "5 1" shows the
        // length is sent as whole seconds.
        Thread.sleep(1100);
        PlatformHandler.stopRecord(5);
        assertEquals("5 1", nextLuaCall());
        PlatformHandler.stopRecord(5);
        assertFalse(RecordControl.getInstance().isRecording());
        // A plain poll returns at once, so this checks that no answer is already queued, without
        // waiting.
        assertNull("a stop without a recording answers nothing", Cocos2dxLuaJavaBridge.calls.poll());
    }

    @Test
    public void playRecordAnswersOkOrError() throws Exception {
        String clip = AppActivity.mInstance.getFilesDir() + "/lastRecord.caf";
        // The shadow player treats this path as a 500 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(500, 0));
        PlatformHandler.playRecord(clip, 6);
        // Running the looper one second ahead lets the 500 ms clip finish, and its completion
        // sends "ok".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("6 ok", nextLuaCall());

        // setDataSource throws for this path, and the "error" answer arrives without the looper
        // being idled.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/missing.caf"), new IOException("no file"));
        PlatformHandler.playRecord("/missing.caf", 6);
        assertEquals("6 error", nextLuaCall());

        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(500, 0);
        // The clip fails 100 ms into playback; the error answer is expected, and the final poll
        // checks that no completion answer follows it.
        broken.scheduleErrorAtOffset(100, 1, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/broken.caf"), broken);
        PlatformHandler.playRecord("/broken.caf", 6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("6 error", nextLuaCall());
        assertNull("one answer per clip", Cocos2dxLuaJavaBridge.calls.poll());
    }

    @Test
    public void aClipThatCannotBeReadLeavesThePlayerFreeForTheNext() throws Exception {
        // Releases the player first, so the test starts from a fresh one; two failing clips in a
        // row both answering shows that the first failure does not leave the player busy.
        RecordControl.getInstance().releaseAll();
        ShadowMediaPlayer.addException(DataSource.toDataSource("/missing.caf"), new IOException("no file"));
        RecordControl.getInstance().playRecord("/missing.caf", 6);
        assertEquals("6 error", nextLuaCall());
        RecordControl.getInstance().playRecord("/missing.caf", 7);
        assertEquals("7 error", nextLuaCall());
    }

    @Test
    public void exitFinishesTheGameAndEndsTheProcess() {
        // ShadowProcess records killProcess, so the test can check that the game's own pid was
        // killed.
        PlatformHandler.exit();
        assertTrue(AppActivity.mInstance.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void restartLaunchesTheGameAgainThenExits() {
        SecurityManager before = System.getSecurityManager();
        // Every permission is allowed, so only System.exit is stopped; checkExit throws, and the
        // exit unwinds to the catch below with its status instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            PlatformHandler.restart();
            // restart must end in System.exit, so returning normally fails the test.
            fail("restart returned");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The launcher intent was started before the exit and is still queued, so it can be read
        // after the exit is stopped.
        Intent started = nextStarted();
        assertEquals("com.velvino.ui.activity.MHPerActivity", started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(AppActivity.mInstance.isFinishing());
    }

    @Test
    public void addPushNotification2PostsTheLocalPushWhenItsTimeComes() {
        long now = System.currentTimeMillis();
        // The line below expects the alarm 60 to 70 seconds after now, so 60 is a delay in
        // seconds; "101" becomes the id of the posted notification.
        PlatformHandler.addPushNotification2(0, "Energy", "Your energy is full", 60, 1, 2, 3, "101", "");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) AppActivity.mInstance.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The upper bound leaves up to ten seconds for the time the call itself takes.
        assertTrue(alarm.getTriggerAtMs() >= now + 60000 && alarm.getTriggerAtMs() < now + 70000);
        // Firing the alarm starts its service intent, but Robolectric does not run the service, so
        // the intent is taken and delivered to PushService by hand.
        alarms.fireAlarm(alarm);
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(PushService.class, push).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) AppActivity.mInstance.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getNotification(101);
        assertEquals("Energy", shadowOf(posted).getContentTitle().toString());
        assertEquals("Your energy is full", shadowOf(posted).getContentText().toString());

        // An intent with a title and content but no "Key" leaves the count at the one notification
        // from before.
        Robolectric.buildService(PushService.class, new Intent().putExtra("Title", "t").putExtra("Content", "c")).create().startCommand(0, 2);
        assertEquals("an intent without Key posts nothing", 1, shadowOf(nm).size());
        // A running task with AppActivity on top makes the game look as if it is on screen.
        ActivityManager.RunningTaskInfo onScreen = new ActivityManager.RunningTaskInfo();
        onScreen.topActivity = new ComponentName(AppActivity.mInstance, AppActivity.class);
        shadowOf((ActivityManager) AppActivity.mInstance.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(onScreen));
        // A copy of the real push with a new key, so only the on-screen check can keep it from
        // being posted.
        Robolectric.buildService(PushService.class, new Intent(push).putExtra("Key", "102")).create().startCommand(0, 3);
        assertEquals("nothing is posted while the game is on screen", 1, shadowOf(nm).size());
    }

    @Test
    public void inviteFriendsSendsAGameRequestWithTheTitleId() {
        PlatformHandler.inviteFriends(3);
        // The started intent carries the game request under EXTRA_INTENT; the request holds the
        // app name as its text and the id as a string.
        Intent request = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("YXYL", request.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("3", request.getStringExtra(com.facebook.share.widget.GameRequestDialog.EXTRA_DATA));
    }

    @Test
    public void evaluationOpensTheStorePage() {
        PlatformHandler.evaluation("Rate us");
        Intent chooser = nextStarted();
        assertEquals("Rate us", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser takes the given title and wraps a market "details" intent for the app's
        // package.
        Intent market = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("market://details?id=com.game.yxyl", market.getDataString());
    }

    @Test
    public void onCollectTalkingDataInfoReportsTheEvent() {
        // events is a static list, so it is cleared to leave only this call's event.
        TalkingDataGA.events.clear();
        PlatformHandler.onCollectTalkingDataInfo("level_up", "{\"level\":7}");
        // The JSON string is parsed into a map, which prints as {level=7} next to the event name.
        assertEquals("[level_up {level=7}]", TalkingDataGA.events.toString());
    }

    @Test
    public void shareWithoutWeChatSaysItIsNotInstalled() {
        PlatformHandler.share("Come and play");
        // No WeChat app is installed under Robolectric, so sharing only shows this toast.
        assertEquals("not install wechat", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void generateQRCodeWritesTheCodeOfTheUrl() throws Exception {
        File qr = new File(AppActivity.mInstance.getFilesDir(), QRCode.FILE_NAME);
        // The old file is deleted first, so the file read below must be the one this call wrote.
        qr.delete();
        PlatformHandler.generateQRCode("https://example.com/invite?uid=7", 128);
        BufferedImage image = ImageIO.read(qr);
        assertEquals(128, image.getWidth());
        // The written pixels are decoded back with zxing, which checks the encoded text, not just
        // the image size.
        int[] pixels = image.getRGB(0, 0, 128, 128, null, 0, 128);
        BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(128, 128, pixels)));
        assertEquals("https://example.com/invite?uid=7", new QRCodeReader().decode(bits).getText());
    }

    @Test
    public void unknownPluginThrows() {
        try {
            // No "Facebook" plugin is registered, and the call ends in NullPointerException, which
            // the test expects.
            PluginManager.getInstance().executePluginMethod("Facebook", "login", new Vector<>());
            fail("an unknown plugin ran");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void customerServicePageShowsTheUrlAndClosesOnUp() {
        Intent open = new Intent(AppActivity.mInstance, ServiceActivity.class).putExtra("url", "https://help.example/chat");
        // The page is built with a "url" extra, and its WebView must load that address.
        ServiceActivity page = Robolectric.buildActivity(ServiceActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.customerService);
        assertEquals("https://help.example/chat", shadowOf(web).getLastLoadedUrl());
        assertTrue((page.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // A menu item with android.R.id.home stands for a tap on the action bar's up arrow.
        MenuItem up = new org.robolectric.fakes.RoboMenuItem(android.R.id.home);
        page.onOptionsItemSelected(up);
        assertTrue(page.isFinishing());
    }

    @Test
    public void googlePriceRewritesOnlyDollarPrices() {
        GoogleBilling billing = GoogleBilling.getInstance();
        // Traced cases: "$0.99" with symbol "RM" becomes "RM0.99"; when the symbol equals the
        // currency code, the code is put before the "$"; a USD price is unchanged; a price without
        // "$" is returned as given.
        assertEquals("RM0.99", billing.replaceCurrencySymbol("$0.99", "MYR", "RM"));
        assertEquals("MYR$0.99", billing.replaceCurrencySymbol("$0.99", "MYR", "MYR"));
        assertEquals("$0.99", billing.replaceCurrencySymbol("$0.99", "USD", "$"));
        assertEquals("€0,99", billing.replaceCurrencySymbol("€0,99", "EUR", "€"));
    }

}
