package com.game.yxyl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.daldara.game.sdk.DaldaRaSdkManager;
import com.ralvarex.game.PlatformHandler;
import com.ralvador.pay.TestPayApp;
import com.velvino.VelviNo;
import com.velvino.YXApplication;
import com.velvino.constants.AppConstants;
import com.velvino.listener.IDdtListener;
import com.velvino.model.data.LoginMessageInfo;
import com.velvino.model.protocol.bean.ResCertificate;
import com.velvino.utils.FloatUtils;
import com.velvino.utils.SecurityUtils;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.user.UserManager;
import stub.ChannelServer;
import stub.FusionServer;
import stub.PayServer;
import stub.StubServer;

/** The program from its start, as the player and the Lua side drive it, down to the stand-in servers and back. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.game.yxyl.flow") // its own class loader, so the program starts as in a fresh process
public class GameFlowTest {
    private static StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /** The start's own host: it starts the activities the app asks for and ends the finished ones. */
    private final GameConsole host = new GameConsole();

    /** Before the Application, which already calls the pay server. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void stopWorker() throws InterruptedException {
        System.clearProperty("fusion.update");
        TestPayApp.stopWorker();
    }

    @Test
    public void aSessionFromTheStartToLogout() throws Exception {
        Cocos2dxLuaJavaBridge.calls.clear();
        // start-up: the application chain, the consent splash, then the game activity
        assertTrue(app instanceof YXApplication);
        assertTrue(AppConstants.alreadyLoadApplication);
        host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        host.settle();
        Dialog consent = ShadowDialog.getLatestDialog();
        click(consent.findViewById(id("dialog_per_sure")));
        ShadowActivity.PermissionsRequest asked = shadowOf(top()).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        host.settle();
        assertTrue(top() instanceof AppActivity);

        PlatformHandler.initSDK(1);
        assertTrue(lua(1).contains("\"result\":\"success\""));

        // login: HaoYou opens the pay SDK's login screen; the fusion login answers the uid; an update is offered
        PayServer.addAccount("player01", "secret01", null);
        System.setProperty("fusion.update", "9.0.0,0");
        PlatformHandler.login(2);
        host.settle();
        assertEquals("com.ralvador.pay.LoginActivity", top().getClass().getName());
        ((TextView) top().findViewById(id("et_account"))).setText("player01");
        ((TextView) top().findViewById(id("et_password"))).setText("secret01");
        click(top().findViewById(id("btn_submit")));
        String login = lua(2);
        assertTrue(login, login.contains("\"uid\":\"" + AppConstants.uid + "\""));
        assertFalse(AppConstants.uid.isEmpty());
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        click(update.findViewById(id("next_button_updata")));
        assertFalse(update.isShowing());
        assertEquals("com.ralvador.pay.BindPhoneActivity", top().getClass().getName());
        click(top().findViewById(id("ic_close")));
        assertEquals(AppActivity.class, top().getClass());
        assertTrue("the float ball", FloatUtils.getInstance().getFloatView() != null);

        // roles: each type reaches the fusion server (the second after its retry) and the channel server
        String role = "{\"roleID\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":\"%s\",\"serverID\":\"s1\",\"serverName\":\"S1\",\"Balance\":\"0\","
                + "\"roleVip\":\"0\",\"rolePartyName\":\"\",\"roleCreateTime\":\"0\",\"roleUpLevelTime\":\"0\",\"type\":\"%s\"}";
        PlatformHandler.setRoleData(String.format(role, "1", "1"));
        String fusion = System.getProperty("fusion.server");
        System.setProperty("fusion.server", "http://127.0.0.1:9/");
        PlatformHandler.setRoleData(String.format(role, "2", "2"));
        host.settle();
        System.setProperty("fusion.server", fusion);
        PlatformHandler.setRoleData(String.format(role, "3", "3"));
        long deadline = System.currentTimeMillis() + 15000;
        while (FusionServer.roles().size() < 3 && System.currentTimeMillis() < deadline) {
            host.settle();
        }
        List<String> scenes = new ArrayList<>();
        for (Map<String, String> reported : FusionServer.roles()) {
            scenes.add(reported.get("Scene_Id") + " " + reported.get("rolelevel"));
        }
        assertEquals("[createRole 1, levelUp 3, enterServer 2]", scenes.toString());
        assertTrue(ChannelServer.roles.containsValue("3"));

        // the real-name query, for a caller of the public call
        ResCertificate[] certificate = new ResCertificate[1];
        VelviNo.getInstance().getCertificateData(top(), new IDdtListener<ResCertificate>() {
            public void onSuccess(ResCertificate data) {
                certificate[0] = data;
            }
        });
        while (certificate[0] == null) {
            host.settle();
        }
        assertFalse("no real-name record yet", certificate[0].isResult());

        // pay: the fusion order, the channel hands it to the pay SDK's pay screen; closing it answers Lua
        PlatformHandler.pay("{\"productPrice\":6,\"orderID\":\"o1\",\"roleID\":\"r1\",\"roleName\":\"n\",\"roleLevel\":\"1\",\"serverID\":\"s1\"}", 3);
        host.settle();
        assertEquals("com.ralvador.pay.PayDetailActivity", top().getClass().getName());
        top().onBackPressed();
        assertEquals("3 {\"result\":\"close\",\"message\":\"\",\"trace\":\"\"}", "3 " + lua(3));
        // the pay link: a FusionPay answer whose payself is not "0" opens the order's page outside the app, Lua hears nothing
        System.setProperty("fusion.payself", "1");
        PlatformHandler.pay("{\"productPrice\":6,\"orderID\":\"o2\",\"roleID\":\"r1\",\"roleName\":\"n\",\"roleLevel\":\"1\",\"serverID\":\"s1\"}", 3);
        host.settle();
        System.clearProperty("fusion.payself");
        android.net.Uri link = host.outside.get(host.outside.size() - 1).getData();
        assertEquals("o2", FusionServer.order(link.getQueryParameter("orderid")).get("billno"));
        assertTrue(link.toString().startsWith(System.getProperty("fusion.server")));
        assertNull(Cocos2dxLuaJavaBridge.calls.poll());

        // the pay SDK saves the account on its worker thread (the next login screen is filled from it)
        long saved = System.currentTimeMillis() + 10000;
        while (UserManager.getInstance().findCurrentUser() == null && System.currentTimeMillis() < saved) {
            host.settle();
        }

        // logout: told once, and the fusion session is logged out; the channel's own logout switches the account
        PlatformHandler.setLogoutListener(4);
        PlatformHandler.switchAccount(5);
        PlatformHandler.logout();
        assertTrue(lua(4).contains("success"));
        assertEquals("", AppConstants.uid);
        host.settle();
        assertNull("one logout answer", Cocos2dxLuaJavaBridge.calls.poll());
        DaldaRaSdkManager.getInstance().getLogoutCallback().onResult(215, "注销成功");
        assertEquals("{\"result\":\"success\",\"message\":\"switchAccount\",\"trace\":\"\"}", lua(5));
        assertTrue(lua(4).contains("success"));

        // a forced update after the next login cannot be put aside, and its button opens the download
        System.setProperty("fusion.update", "9.1.0,1");
        PlatformHandler.login(6);
        host.settle();
        assertEquals("com.ralvador.pay.LoginActivity", top().getClass().getName());
        click(top().findViewById(id("btn_submit")));
        assertTrue(lua(6).contains("\"uid\""));
        Dialog forced = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(forced).isCancelable());
        forced.findViewById(id("button_updata")).performClick();
        assertEquals(System.getProperty("fusion.server") + "download/game-9.1.0.apk", shadowOf(app).getNextStartedActivity().getDataString());

        // the H5 login link, for a caller of the public call: after its login, its listener gets the signed link
        String[] h5 = new String[2];
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // the login throttle
        VelviNo.getInstance().login(top(), new IDdtListener<LoginMessageInfo>() {
            public void onSuccess(LoginMessageInfo data) {
                VelviNo.getInstance().onLoadH5Url();
            }

            public void onLoadH5Url(String url, String type) {
                h5[0] = url;
                h5[1] = type;
            }
        });
        for (long end = System.currentTimeMillis() + 10000; h5[1] == null && System.currentTimeMillis() < end; ) {
            host.settle(); // the pay SDK logs the saved account in by itself
        }
        String base = System.getProperty("fusion.server");
        assertEquals(base + "h5/login", h5[0]);
        assertEquals(base + "h5/game?from=fusion&ddtType=1&ddt_appid=1001&ddt_callback_url=&ddt_extInfo=&ddt_invited_role_id=&ddt_openid="
                + "&ddt_platform=dadatu&ddt_sid=&ddt_time=" + AppConstants.time + "&ddt_uid=" + AppConstants.uid + "&ddt_sign="
                + SecurityUtils.getMD5Str("11001dadatu" + AppConstants.time + AppConstants.uid + "velvino-demo-key"), h5[1]);
    }

    /** The fusion server's refusals reach Lua as failures: an app id it does not know, a channel token it did not issue, an amount of 0. */
    @Test
    @Config(instrumentedPackages = "com.game.yxyl.refused") // a fresh program of its own, whichever test ran before
    public void theFusionServersRefusalsReachLuaAsFailures() throws Exception {
        Cocos2dxLuaJavaBridge.calls.clear();
        host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        host.settle();
        click(ShadowDialog.getLatestDialog().findViewById(id("dialog_per_sure")));
        ShadowActivity.PermissionsRequest asked = shadowOf(top()).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        host.settle();

        AppConstants.appId = 1002;
        PlatformHandler.initSDK(1);
        assertEquals("{\"result\":\"fail\",\"message\":\"appid unknown\",\"trace\":\"\"}", lua(1));
        AppConstants.appId = 1001;
        PlatformHandler.initSDK(1);
        assertTrue(lua(1).contains("\"result\":\"success\""));

        PayServer.addAccount("player02", "secret02", null);
        PlatformHandler.login(2);
        host.settle();
        DaldaRaSdkManager.getInstance().getLoginCallback().onResult(210, "{\"token\":\"not-issued\"}");
        assertEquals("{\"result\":\"fail\",\"message\":\"channel token invalid\",\"trace\":\"\"}", lua(2));
        ((TextView) top().findViewById(id("et_account"))).setText("player02");
        ((TextView) top().findViewById(id("et_password"))).setText("secret02");
        click(top().findViewById(id("btn_submit")));
        assertTrue(lua(2).contains("\"result\":\"success\""));

        PlatformHandler.pay("{\"productPrice\":0,\"orderID\":\"o1\",\"roleID\":\"r1\",\"roleName\":\"n\",\"roleLevel\":\"1\",\"serverID\":\"s1\"}", 3);
        assertEquals("{\"result\":\"fail\",\"message\":\"\",\"trace\":\"\"}", lua(3));
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private void click(android.view.View view) throws Exception {
        view.performClick();
        host.settle();
    }

    private Activity top() {
        return host.running.get(host.running.size() - 1).get();
    }



    /** The value of the next Lua callback, which must be for function id. */
    private String lua(int id) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        String call;
        while ((call = Cocos2dxLuaJavaBridge.calls.poll()) == null && System.currentTimeMillis() < deadline) {
            host.settle();
        }
        assertTrue("no Lua callback for " + id, call != null && call.startsWith(id + " "));
        return call.substring(call.indexOf(' ') + 1);
    }
}
