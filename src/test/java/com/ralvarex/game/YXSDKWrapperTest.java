/*
 * Tests the game activity's calls that end in the channel SDK wrapper: customer service, the
 * channel name, a price query, the WeChat jump, init after the permission prompt, the exit flow
 * and the back key. Each test clears the Lua bridge queue and builds a fresh AppActivity, kept in
 * game. lua() polls the queue while idling the main looper, because the wrapper may post its
 * answers there. exitOf runs an action under a SecurityManager that turns System.exit into an
 * exception carrying the exit status. Init cannot succeed here, so the failure path is what gets
 * checked.
 */
package com.ralvarex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import com.android.billingclient.api.BillingClient;
import com.daldara.game.ads.AdsPlatformStandIn;
import com.velvino.constants.AppConstants;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** The game activity's calls that end in YXSDKWrapper, with no server reachable. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ralvarex.game.wrapper") // its own class loader: the SDKs' singletons start fresh
public class YXSDKWrapperTest {
    /**
     * The activity built for the current test; its started intents, key events and permission
     * results are what the tests act on.
     */
    private AppActivity game;

    @Before
    public void startGame() {
        Cocos2dxLuaJavaBridge.calls.clear();
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** The next Lua callback, waited for while the main looper runs. */
    private String lua() throws InterruptedException {
        // Unlike a blocking poll, each round idles the main looper, so answers posted there can be
        // sent; the wait gives up after ten seconds.
        long deadline = System.currentTimeMillis() + 10000;
        String call;
        while ((call = Cocos2dxLuaJavaBridge.calls.poll()) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no Lua callback", call != null);
        return call;
    }

    /** Runs action; the process exit it ends with is stopped and its status returned. */
    private static String exitOf(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        // Every other permission is allowed; checkExit throws, so System.exit comes back here as
        // an exception with its status.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            action.run();
            // If the action returns without exiting, fail throws an AssertionError, which is not a
            // SecurityException and so fails the test; the return only satisfies the compiler.
            fail("no exit");
            return null;
        } catch (SecurityException exited) {
            return exited.getMessage();
        } finally {
            // The earlier manager is restored in finally, so later tests can really exit again.
            System.setSecurityManager(before);
        }
    }

    @Test
    public void customerServiceOpensTheServicePageOnTheLoginsAddress() {
        // The address is set straight on AppConstants, so the page's "url" extra can be compared
        // with it.
        AppConstants.serviceUrl = "http://127.0.0.1:9/service";
        PlatformHandler.showCustomerServer();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(ServiceActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/service", page.getStringExtra("url"));
        // Opening it with a customer id also starts ServiceActivity.
        PlatformHandler.customerService("10001");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ServiceActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theGamesStartReachesTheChannelSdksPlugins() {
        // A second game activity is started after the events are cleared, so the onStart it
        // records comes from this start.
        AdsPlatformStandIn.events.clear();
        Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(AdsPlatformStandIn.events.toString(), AdsPlatformStandIn.events.contains("onStart"));
    }

    @Test
    public void getChannelAnswersTheWrappersChannel() throws Exception {
        PlatformHandler.getChannel(3);
        // The wrapper names its channel "yxsdk".
        assertEquals("3 yxsdk", lua());
    }

    @Test
    public void queryGooglePriceAnswersTheKnownProductAndFailsAnUnknownOne() throws Exception {
        // Registers gem6 as a USD product; the answer keeps "$0.99" in replacePrice, while the
        // unknown gem7 gets a fail with no info.
        BillingClient.putTestProduct("gem6", "$0.99", "USD");
        PlatformHandler.queryGooglePrice("{\"productID\":\"gem6\"}", 4);
        assertEquals("4 {\"result\":\"success\",\"info\":{\"productID\":\"gem6\",\"replacePrice\":\"$0.99\"},\"message\":\"\",\"trace\":\"\"}", lua());
        PlatformHandler.queryGooglePrice("{\"productID\":\"gem7\"}", 4);
        assertEquals("4 {\"result\":\"fail\",\"message\":\"\",\"trace\":\"\"}", lua());
    }

    @Test
    public void gotoWeChatSaysWhenWeChatIsNotInstalled() {
        PlatformHandler.gotoWeChat("gzh_account");
        assertEquals("not install wechat", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void initAfterThePermissionsAnswersTheFailureToLua() throws Exception {
        // Lua handler 5 receives the init answer.
        SDKManager.getInstance().setInitHandler(5);
        // READ_PHONE_NUMBERS may be refused; the gate then lets init run, which cannot reach the fusion server
        game.onRequestPermissionsResult(9527, new String[]{Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE}, new int[]{-1, 0});
        // Init fails, and the player also sees an alert with the failure message.
        assertEquals("5 {\"result\":\"fail\",\"message\":\"failed\",\"trace\":\"\"}", lua());
        assertEquals("游戏初始化失败！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void aRefusedPermissionEndsTheGame() {
        // A refused READ_PHONE_STATE brings up an alert that cannot be cancelled; its positive
        // button finishes the game and kills the process.
        game.onRequestPermissionsResult(9527, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{-1});
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(refused).isCancelable());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void askExitGameAnswersLuaThenEndsTheProcessOnTheChannelsExitCode() throws Exception {
        // The SDK is initialised first and its answer thrown away, so the next answer read is the
        // exit flow's.
        PlatformHandler.initSDK(7);
        lua();
        // The exit is stopped with status 0, and the success answer to handler 8 is then still on
        // the queue.
        assertEquals("exit 0", exitOf(() -> PlatformHandler.askExitGame(8)));
        assertEquals("8 {\"result\":\"success\",\"message\":\"success\",\"trace\":\"\"}", lua());
    }

    @Test
    public void theBackKeyGoesToTheExitFlowAndOtherKeysToTheActivity() throws Exception {
        PlatformHandler.initSDK(7);
        lua();
        // A volume key is not consumed by onKeyDown and goes on to the activity.
        assertFalse(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // The back key goes through dispatchKeyEvent into the exit flow, which finishes the game
        // and exits with status 0.
        assertEquals("exit 0", exitOf(() -> game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
        assertTrue(game.isFinishing());
    }
}
