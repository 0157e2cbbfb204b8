/*
 * Drives the launcher activity MHPerActivity through its first-run flow with a StubServer running:
 * consent dialog, runtime permission request, then the start of the game's AppActivity. launch
 * also checks that the app's launcher intent resolves to MHPerActivity, and nextStarted pumps the
 * main looper until an activity start is recorded. AppConstants.agree1 is cleared before each test
 * so the launch can be seen to set it. The second test launches twice to show that a declined
 * consent is remembered and the second launch goes straight to the game.
 */
package com.velvino.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.velvino.Await;
import com.velvino.constants.AppConstants;
import com.velvino.utils.PermissionUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MHPerActivityTest {
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = new StubServer();
        server.start();
        AppConstants.agree1 = "";
    }

    @After
    public void stop() {
        server.stop();
    }

    private MHPerActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails at once if the manifest's launcher entry names another activity.
        assertEquals(MHPerActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() takes the activity through create, start and resume before the test looks for
        // dialogs.
        return Robolectric.buildActivity(MHPerActivity.class, launcher).setup().get();
    }

    private Intent nextStarted() throws InterruptedException {
        // A one-slot array lets the lambda keep the Intent it polled, because
        // getNextStartedActivity removes it from the queue and a second call would not return it.
        Intent[] next = new Intent[1];
        Await.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private void click(Dialog dialog, String id) {
        // Resolves the view id from its resource name at run time, so the test needs no
        // compile-time reference to the app's R class.
        dialog.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName())).performClick();
    }

    @Test
    public void firstLaunchAsksConsentThenPermissionsThenStartsTheGame() throws Exception {
        MHPerActivity activity = launch();
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // By the time the dialog shows, agree1 has been set to a link ending in the privacy
        // agreement path.
        assertTrue(AppConstants.agree1.endsWith("agreement/privacy"));
        Dialog consent = ShadowDialog.getLatestDialog();
        // A full back press, key down then key up, must leave the consent dialog open.
        consent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        consent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue("back does not close the consent", consent.isShowing());

        click(consent, "dialog_per_sure");
        assertEquals(PermissionUtil.REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Robolectric records the system permission request as a started activity with this
        // action. Taking it here keeps it from being read as the game start below.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        // Answers by hand: phone state granted (0), storage denied (-1). The game still starts and
        // the activity finishes, so a denied permission does not block the launch.
        activity.onRequestPermissionsResult(PermissionUtil.REQUEST_CODE,
                new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0, -1});
        assertEquals("org.cocos2dx.lua.AppActivity", nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDeclinedConsentShowsTheTipThenTheGameAndIsNotAskedAgain() throws Exception {
        launch();
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Declining sets AppConstants.showPermission and shows a tip dialog instead of asking for
        // permissions.
        click(ShadowDialog.getLatestDialog(), "dialog_per_cancel");
        assertTrue(AppConstants.showPermission);
        Dialog tip = ShadowDialog.getLatestDialog();
        click(tip, "tip_sure");
        assertEquals("org.cocos2dx.lua.AppActivity", nextStarted().getComponent().getClassName());

        // Clears the recorded dialogs so the null check below sees only what the second launch
        // shows.
        ShadowDialog.reset();
        // The decline is still in effect for this relaunch, so both dialogs are skipped.
        launch();
        assertEquals("org.cocos2dx.lua.AppActivity", nextStarted().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
