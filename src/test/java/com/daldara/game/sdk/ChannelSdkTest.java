package com.daldara.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldara.game.ads.AdsPlatformStandIn;
import com.daldara.game.sdk.account.AccountStore;
import com.daldara.game.sdk.account.ChannelStore;
import com.daldara.game.sdk.login.FloatingConfig;
import com.daldara.game.sdk.login.InitDataStore;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.user.model.GameRoleInfo2;
import com.daldara.game.sdk.util.DaldaRaApplicationUtils;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.core.ResourceUtil;
import stub.ChannelServer;
import stub.StubServer;

/**
 * The channel SDK's jobs without a channel plugin (HaoYou needs XiYouPay, not in the build yet):
 * the program loads the ads stand-in and finds no loadable channel plugin.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelSdkTest {

    private StubServer server;
    private Application app;
    private Activity activity;
    private final List<String> results = new ArrayList<>();
    private final ResultCallback recorder = (code, msg) -> results.add(code + " " + msg);

    /** Drops the SDK's singletons, as a new process would start without them. */
    static void resetSingletons() throws Exception {
        for (Class<?> single : new Class<?>[]{DaldaRaSdkManager.class, InitDataStore.class, FloatingConfig.class}) {
            Field instance = single.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        resetSingletons();
        for (String key : new String[]{"channel.updateUrl", "channel.updateForce", "channel.bulletinUrl"}) {
            System.clearProperty(key);
        }
        AdsPlatformStandIn.events.clear();
        server = new StubServer();
        server.start();
        app = RuntimeEnvironment.getApplication();
        DaldaRaApplicationUtils.onCreate(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static DaldaRaSdkManager sdk() {
        return DaldaRaSdkManager.getInstance();
    }

    static DaldaRaSdkSetting setting(String appid) {
        DaldaRaSdkSetting setting = new DaldaRaSdkSetting();
        setting.setAppid(appid);
        setting.setAppkey("key1");
        setting.setOrientation(1);
        return setting;
    }

    /** Runs the main looper (its clock included) until count results arrived. */
    private void await(int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 8000;
        while (results.size() < count && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue("results so far: " + results, results.size() >= count);
    }

    private void init() throws Exception {
        sdk().init(activity, setting("app1"), recorder);
        await(1);
        assertEquals("101 游戏SDK初始化成功", results.remove(0));
    }

    /** Logs in at the stand-in server and keeps the session the way PlatformLogin does. */
    private String loggedIn(String uid) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("channel.server") + "v2/platform_login").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("uid=" + uid + "&appid=app1").getBytes(StandardCharsets.UTF_8));
        }
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        AccountStore.getInstance(app).login(uid, new JSONObject(body).getString("userToken"));
        return body;
    }

    private View find(Dialog dialog, String id) {
        return dialog.findViewById(ResourceUtil.getViewId(id));
    }

    @Test
    public void initLoadsTheAdsPluginPostsInitAndReports101() throws Exception {
        System.setProperty("channel.floatingMode", "2");
        System.setProperty("channel.splash", "http://127.0.0.1:9/splash.png");
        try {
            init();
        } finally {
            System.clearProperty("channel.floatingMode");
            System.clearProperty("channel.splash");
        }
        assertEquals("http://127.0.0.1:9/splash.png", ChannelStore.getInstance(app).getSplashUrl(true));
        assertTrue(InitDataStore.getInstance().isInitialized());
        assertEquals("yxchannelmain", DaldaRaSdkManager.getChannel());
        assertEquals(2, sdk().getSetting().getLockFloatingCannelStatus());
        assertEquals(2, sdk().getSetting().getLockLoginChannelStatus());
        assertEquals("[init app1]", AdsPlatformStandIn.events.toString());
    }

    @Test
    public void initGates() throws Exception {
        try {
            sdk().init(activity, setting("app1"), null);
            fail("null callback accepted");
        } catch (SDKCallbackListenerNullException expected) {
        }
        sdk().init(activity, null, recorder);
        assertEquals("103 DaldaRaSdkSetting不能为空", results.remove(0));
        Thread worker = new Thread(() -> {
            try {
                sdk().init(activity, setting("app1"), recorder);
            } catch (SDKCallbackListenerNullException e) {
                throw new RuntimeException(e);
            }
        });
        worker.start();
        worker.join();
        assertEquals("103 请在主线程执行初始化", results.remove(0));
        // Without an appid both the local check and the server refuse it; nothing is stored.
        sdk().init(activity, setting(""), recorder);
        await(2);
        assertEquals("103 APPID未设置！", results.get(0));
        assertTrue(results.get(1), results.get(1).startsWith("103 "));
        assertFalse(InitDataStore.getInstance().isInitialized());
    }

    @Test
    public void loginWithoutChannelPluginOpensTheSdkLoginScreen() throws Exception {
        init();
        sdk().login(activity, recorder);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.daldara.game.sdk.activity.SDKActivity", started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("KEY_POSITION", 0));
        assertTrue(results.isEmpty());
    }

    @Test
    public void loginBeforeInitReports211() throws Exception {
        sdk().login(activity, recorder);
        assertEquals("211 未初始化SDK！", results.get(0));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void forcedUpdateHoldsLoginAndOptionalUpdateLetsItGoOn() throws Exception {
        System.setProperty("channel.updateUrl", "http://127.0.0.1/game.apk");
        System.setProperty("channel.updateForce", "1");
        init();
        sdk().login(activity, recorder);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, find(update, "br_updateLater").getVisibility());
        find(update, "br_updateConfirm").performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        update.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(update.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        setUp();
        System.setProperty("channel.updateUrl", "http://127.0.0.1/game.apk");
        init();
        sdk().login(activity, recorder);
        find(ShadowDialog.getLatestDialog(), "br_updateLater").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("KEY_POSITION", 0));
    }

    @Test
    public void bulletinIsShownBeforeLogin() throws Exception {
        System.setProperty("channel.bulletinUrl", System.getProperty("channel.server") + "bulletin");
        init();
        sdk().login(activity, recorder);
        Dialog bulletin = ShadowDialog.getLatestDialog();
        assertTrue(bulletin.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        find(bulletin, "br_dialogBulletinClose").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("KEY_POSITION", 0));
    }

    static PayData order(float money) {
        PayData data = new PayData();
        data.setMoney(money);
        data.setProductId("p6");
        data.setProductName("元宝");
        data.setServerId("s1");
        data.setRoleId("r1");
        data.setRoleName("hero");
        data.setExtInfo("bill-1");
        return data;
    }

    @Test
    public void payCreatesTheOrderAndOpensTheSdkPayScreen() throws Exception {
        init();
        loggedIn("u1");
        sdk().pay(activity, order(6f), recorder);
        Intent started = null;
        long deadline = System.currentTimeMillis() + 8000;
        while (started == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(2, started.getIntExtra("KEY_POSITION", 0));
        assertEquals(6f, started.getFloatExtra("KEY_MONEY", 0), 0);
        String orderNum = DaldaRaSdkManager.payInfo.getBoRanOrderNum();
        assertTrue(started.getStringExtra("KEY_PAY_URL").endsWith("cashier?orderNum=" + orderNum));
        // The pay screen reports success with the order number; the ads hook receives the order.
        sdk().getPayCallback().onResult(223, orderNum);
        assertEquals("223 " + orderNum, results.get(0));
        assertEquals("pay " + orderNum, AdsPlatformStandIn.events.get(AdsPlatformStandIn.events.size() - 1));
    }

    @Test
    public void payNeedsLoginAndIsThrottled() throws Exception {
        init();
        sdk().pay(activity, order(6f), recorder);
        assertEquals("222 玩家未登录", results.remove(0));
        loggedIn("u1");
        sdk().pay(activity, order(6f), recorder);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(results.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void payOrderRefusedByTheServerReports222() throws Exception {
        init();
        loggedIn("u1");
        sdk().pay(activity, order(0f), recorder);
        await(1);
        assertEquals("222 bad amount", results.get(0));
    }

    @Test
    public void roleIsReportedToServerAndAdsHook() throws Exception {
        GameRoleInfo2 role = new GameRoleInfo2();
        role.setServerId("s1");
        role.setRoleId("r1");
        role.setRoleLevel("12");
        sdk().uploadRole(activity, role, recorder);
        assertEquals("103 SDK未初始化成功", results.remove(0));
        init();
        loggedIn("u2");
        sdk().uploadRole(activity, role, recorder);
        await(1);
        assertTrue(results.get(0), results.get(0).startsWith("200 "));
        assertTrue(ChannelServer.roles.containsKey(AccountStore.getInstance(app).getToken() + "/s1/r1"));
        assertTrue(AdsPlatformStandIn.events.contains("role r1"));
        assertTrue(AdsPlatformStandIn.events.get(AdsPlatformStandIn.events.size() - 1).startsWith("roleInfo {"));
    }

    @Test
    public void logoutClearsTheSessionAndReports271() throws Exception {
        sdk().logout(activity, recorder);
        assertEquals("272 未初始化SDK！", results.remove(0));
        init();
        loggedIn("u3");
        sdk().logout(activity, recorder);
        assertEquals("271 SDK登出成功", results.get(0));
        assertFalse(AccountStore.getInstance(app).isLoggedIn());
    }

    @Test
    public void logoutPushReachesTheGameListener() throws Exception {
        init();
        sdk().setPlatformListener(recorder);
        sdk().getLogoutCallback().callBack(215, "注销");
        assertEquals("215 注销", results.get(0));
        assertTrue(AdsPlatformStandIn.events.contains("onCreate"));
    }

    @Test
    public void backKeyAsksBeforeExit() throws Exception {
        init();
        assertFalse(sdk().handleBackKey(activity, KeyEvent.KEYCODE_BACK, null, null));
        assertTrue(sdk().handleBackKey(activity, KeyEvent.KEYCODE_BACK, null, recorder));
        find(ShadowDialog.getLatestDialog(), "br_exitCancel").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("241 null", results.remove(0));
        assertTrue(AdsPlatformStandIn.events.contains("onResume"));
        sdk().handleBackKey(activity, KeyEvent.KEYCODE_BACK, null, recorder);
        Dialog exit = ShadowDialog.getLatestDialog();
        find(exit, "br_exitConfirm").performClick();
        assertEquals("[243 null]", results.toString());
        assertFalse(exit.isShowing());
    }

    @Test
    public void floatingBallShowsTheItemsAndSurvivesPauseResume() throws Exception {
        sdk().showFloating(activity);
        init();
        String login = loggedIn("u4");
        sdk().showFloating(activity);
        assertNull("no items before the login answer is loaded", ball());
        // As PlatformLogin does with the channel server's login answer (a caller inside the SDK).
        FloatingConfig.getInstance().load(new Gson().fromJson(login, Map.class));
        sdk().showFloating(activity);
        assertEquals(View.VISIBLE, ball().getVisibility());
        ball().performClick();
        ViewGroup menu = activity.findViewById(ResourceUtil.getViewId("br_floatingMenu"));
        assertEquals("客服 •", ((TextView) menu.getChildAt(1)).getText().toString());
        sdk().onPause(activity);
        assertEquals(View.GONE, ball().getVisibility());
        sdk().onResume(activity);
        assertEquals(View.VISIBLE, ball().getVisibility());
        sdk().hideFloating();
        sdk().onResume(activity);
        assertEquals(View.GONE, ball().getVisibility());
    }

    private View ball() {
        View ball = activity.findViewById(ResourceUtil.getViewId("br_floatingBall"));
        return ball == null ? null : (View) ball.getParent();
    }

    @Test
    public void lifecycleReachesTheAdsPlugin() throws Exception {
        init();
        sdk().onCreate(activity);
        sdk().onStart(activity);
        sdk().onPause(activity);
        sdk().onResume(activity);
        sdk().onStop(activity);
        sdk().onDestroy(activity);
        assertEquals("[init app1, onCreate, onStart, onPause, onResume, onStop, onDestroy]", AdsPlatformStandIn.events.toString());
        assertNull(sdk().getSetting());
    }
}
