/*
 * Drives the channel SDK through DaldaRaSdkManager under Robolectric and checks the result codes
 * and messages it hands to a ResultCallback for init, login, pay, role upload, logout, back key,
 * floating ball and lifecycle. Each test gets a fresh App whose onCreate clears the SDK singletons
 * and pay state, and setUp waits for the pay SDK's init to succeed before creating a bare
 * Activity. Results are recorded as "code message" strings; await pumps the main looper until
 * enough have arrived, and opens takes the next started intent and builds that screen. Login and
 * pay go through the pay SDK's screens, filled in and clicked, against a StubServer started once
 * per class.
 */
package com.daldara.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.daldara.game.sdk.login.LoginHistoryDao;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.platform.haoyou.HaoYouData;
import com.daldara.game.sdk.platform.haoyou.HaoYouSdkImpl;
import com.daldara.game.sdk.user.model.GameRoleInfo;
import com.daldara.game.sdk.user.model.LoginHistory;
import com.ralvador.pay.LoginActivity;
import com.ralvador.pay.PayDetailActivity;
import com.ralvador.pay.TestPayApp;
import com.ralvador.pay.manager.XiYouPay;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.core.ResourceUtil;
import app.user.PayManager;
import app.user.UserManager;
import stub.ChannelServer;
import stub.PayServer;
import stub.StubServer;

/**
 * The channel SDK's jobs as the program joins them: DaldaRaApplication loads the HaoYou channel
 * plugin and the ads stand-in; HaoYou logs in and pays through the pay SDK (XiYouPay).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelSdkTest.App.class)
public class ChannelSdkTest {

    /**
     * DaldaRaApplication for the tests: each test is a fresh process, so the SDKs' process-wide
     * state and the pay stand-in's accounts are cleared before its onCreate; the pay SDK's init
     * result is kept.
     */
    public static class App extends DaldaRaApplication {
        /**
         * Set only by onInitSuccess; started() polls it, so it stays null until the pay SDK's init
         * callback has run on the main looper.
         */
        String payInit;

        @Override
        public void onCreate() {
            try {
                // Done before super.onCreate so nothing the application creates there meets state
                // left by the previous test; a reflective failure becomes an AssertionError
                // because onCreate cannot throw checked exceptions.
                resetSingletons();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            TestPayApp.reset();
            // Cleared so the init test sees the HaoYou plugin set it to "haoyou" during this
            // test's own start rather than reading a value left from an earlier one.
            HaoYouData.配置 = null;
            super.onCreate();
        }

        @Override
        public void onInitSuccess() {
            // Only this marker is recorded; started() waits for it before any test runs.
            payInit = "success";
        }
    }

    /**
     * Shared by every test in the class: started before the first Application is created and
     * stopped after the last test.
     */
    private static StubServer server;
    private App app;
    private Activity activity;
    /**
     * Each callback is appended as the code, a space and the message, e.g. "101 " plus the init
     * message; tests read or remove entries by index, so their order matters.
     */
    private final List<String> results = new ArrayList<>();
    private final ResultCallback recorder = (code, msg) -> results.add(code + " " + msg);

    /** Before the Application: PayApp.onCreate already calls the pay server. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Drops the SDK's singletons, as a new process would start without them. */
    static void resetSingletons() throws Exception {
        // Each listed class must declare a static field named instance, or getDeclaredField throws
        // NoSuchFieldException; null is passed as the target because the field is static.
        for (Class<?> single : new Class<?>[]{DaldaRaSdkManager.class, InitDataStore.class, FloatingConfig.class}) {
            Field instance = single.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Tests that set these properties do so before init(); clearing them here keeps one test's
        // update, bulletin or login mode from reaching the next test.
        for (String key : new String[]{"channel.updateUrl", "channel.updateForce", "channel.bulletinUrl", "channel.loginMode"}) {
            System.clearProperty(key);
        }
        // The ads events list is static, so it is emptied before this test's init adds its first
        // event.
        AdsPlatformStandIn.events.clear();
        app = started();
        // A bare Activity, created, started and resumed by setup(), is the activity passed to
        // every SDK call.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The test's application, once the pay SDK's init (from PayApp.onCreate) succeeded. */
    static App started() throws InterruptedException {
        App app = (App) RuntimeEnvironment.getApplication();
        // Polls for up to 8 s of wall time, idling the main looper each round so the init callback
        // posted to it can run, with a short sleep for the pay SDK's worker thread to answer.
        long deadline = System.currentTimeMillis() + 8000;
        while (app.payInit == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails here, with payInit still null, if the pay SDK's init did not succeed before the
        // deadline.
        assertEquals("success", app.payInit);
        return app;
    }

    @After
    public void stopWorker() throws InterruptedException {
        // Stops the pay SDK's worker after each test, before the next test's App is created.
        TestPayApp.stopWorker();
    }

    private static DaldaRaSdkManager sdk() {
        return DaldaRaSdkManager.getInstance();
    }

    /**
     * Fixed key and orientation 1; only the appid varies, and an empty one is how initGates gets
     * init refused.
     */
    static DaldaRaSdkSetting setting(String appid) {
        DaldaRaSdkSetting setting = new DaldaRaSdkSetting();
        setting.setAppid(appid);
        setting.setAppkey("key1");
        setting.setOrientation(1);
        return setting;
    }

    /** Runs the main looper (its clock included) until count results arrived. */
    private void await(int count) throws InterruptedException {
        // Uses idleMainLooper with 100 ms so delayed posts on the looper's clock also come due,
        // unlike the plain idle() used elsewhere; the assertion message lists what arrived if
        // fewer than count results come within 8 s.
        long deadline = System.currentTimeMillis() + 8000;
        while (results.size() < count && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue("results so far: " + results, results.size() >= count);
    }

    private void init() throws Exception {
        // Init answers asynchronously once the server replies, so the result is awaited and then
        // removed, leaving results empty for the rest of the test.
        sdk().init(activity, setting("app1"), recorder);
        await(1);
        assertEquals("101 游戏SDK初始化成功", results.remove(0));
    }

    /** The screen the SDK opens next, created and resumed. */
    private <T extends Activity> T opens(Class<T> type) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 8000;
        // peek leaves the intent queued; the get below then pops it, so a later opens does not see
        // the same screen again.
        while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with the started intent hands the screen the extras the SDK put into it, such
        // as the pay screen's order.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Login through HaoYou: the pay SDK's login screen, filled in and submitted by the player. */
    private String login() throws Exception {
        // Registers the account on the pay server first, so the credentials the login screen
        // submits are accepted.
        PayServer.addAccount("player01", "secret123", null);
        return loginAgain();
    }

    /** The same login with the account the pay server already has. */
    private String loginAgain() throws Exception {
        // The SDK login opens the pay SDK's LoginActivity; its fields are filled and submit is
        // clicked as a player would.
        sdk().login(activity, recorder);
        LoginActivity screen = opens(LoginActivity.class);
        ((TextView) screen.findViewById(ResourceUtil.getViewId("et_account"))).setText("player01");
        ((TextView) screen.findViewById(ResourceUtil.getViewId("et_password"))).setText("secret123");
        screen.findViewById(ResourceUtil.getViewId("btn_submit")).performClick();
        // The login answer reaches results before the pay SDK has finished storing the user, hence
        // the second wait below.
        await(1);
        // The pay SDK saves the account on its worker thread, reading the session it may be logged out of.
        long deadline = System.currentTimeMillis() + 10000;
        while (UserManager.getInstance().findCurrentUser() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The pay SDK's own follow-up screen (the bind-phone prompt) is left unopened.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // Returns the single login result, e.g. 210 with the token JSON, leaving results empty.
        return results.remove(0);
    }

    private View find(Dialog dialog, String id) {
        return dialog.findViewById(ResourceUtil.getViewId(id));
    }

    @Test
    public void initLoadsThePluginsPostsInitAndReports101() throws Exception {
        // Floating mode 2 and a splash URL are set only for this init and cleared in finally,
        // since setUp clears the other channel properties but not these two.
        System.setProperty("channel.floatingMode", "2");
        System.setProperty("channel.splash", "http://127.0.0.1:9/splash.png");
        try {
            init();
        } finally {
            System.clearProperty("channel.floatingMode");
            System.clearProperty("channel.splash");
        }
        // getSplashUrl(true) returns the URL given by the property, showing that init stored it in
        // the channel store.
        assertEquals("http://127.0.0.1:9/splash.png", ChannelStore.getInstance(app).getSplashUrl(true));
        assertTrue(InitDataStore.getInstance().isInitialized());
        // HaoYou names the channel and has its own splash, so the SDK's splash dialog stays hidden.
        assertEquals("haoyou", DaldaRaSdkManager.getChannel());
        assertEquals("haoyou", HaoYouData.配置);
        assertNull(ShadowDialog.getLatestDialog());
        // Both the floating and the login lock statuses on the setting are 2 after this init.
        assertEquals(2, sdk().getSetting().getLockFloatingChannelStatus());
        assertEquals(2, sdk().getSetting().getLockLoginChannelStatus());
        // The ads plugin saw exactly one event: its init with the appid.
        assertEquals("[init app1]", AdsPlatformStandIn.events.toString());
    }

    @Test
    public void initGates() throws Exception {
        try {
            // A null callback is refused by throwing, since there is nothing to report a result
            // to.
            sdk().init(activity, setting("app1"), null);
            fail("null callback accepted");
        } catch (SDKCallbackListenerNullException expected) {
        }
        // A null setting is answered with 103 through the callback right away, without await, so
        // the check comes before anything asynchronous.
        sdk().init(activity, null, recorder);
        assertEquals("103 DaldaRaSdkSetting不能为空", results.remove(0));
        // Init from a thread other than the main one is refused with 103; join makes sure that
        // result is in the list before it is read.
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
        // An empty appid produces two answers: the local check first, then the server's refusal,
        // whose wording is not fixed, so only its 103 code is checked.
        await(2);
        assertEquals("103 APPID未设置！", results.get(0));
        assertTrue(results.get(1), results.get(1).startsWith("103 "));
        assertFalse(InitDataStore.getInstance().isInitialized());
    }

    @Test
    public void loginModeOneOpensTheSdkLoginScreenInsteadOfHaoYou() throws Exception {
        // Login mode 1 starts the SDK's own SDKActivity at position 1 synchronously, with no
        // result yet, instead of opening HaoYou's login screen.
        System.setProperty("channel.loginMode", "1");
        init();
        sdk().login(activity, recorder);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.daldara.game.sdk.activity.SDKActivity", started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("KEY_POSITION", 0));
        assertTrue(results.isEmpty());
    }

    @Test
    public void loginThroughHaoYouOnThePayLoginScreenReports210WithTheToken() throws Exception {
        init();
        String result = login();
        // The 210 message is a JSON object holding the token the account store saved, and the
        // floating config holds the same token.
        String token = AccountStore.getInstance(app).getToken();
        assertEquals("210 " + new JSONObject().put("token", token), result);
        assertEquals(token, FloatingConfig.getInstance().getUserToken());
        String uid = XiYouPay.getInstance().getUserId();
        assertFalse(uid.isEmpty());
        // The first login-history row is keyed by the pay SDK's user id, which must not be empty.
        assertEquals(uid, new LoginHistoryDao(app).findAll().get(0).getAccount());
        // The ads plugin got a login event with the same JSON; substring(4) drops the "210 "
        // prefix.
        assertTrue(AdsPlatformStandIn.events.toString(), AdsPlatformStandIn.events.contains("login " + result.substring(4)));
    }

    @Test
    public void loginAgainKeepsTheAccountsHistoryRowOfAnotherGame() throws Exception {
        init();
        login();
        String uid = XiYouPay.getInstance().getUserId();
        LoginHistoryDao history = new LoginHistoryDao(app);
        // A row for the same account under another game, app2, is added before logging in again;
        // the second login must add its own app1 row beside it, not overwrite it, leaving two
        // rows.
        history.insert(new LoginHistory(uid, uid, "pw2", "", "app2", "0"));
        sdk().logout(activity, recorder);
        assertEquals("271 SDK登出成功", results.remove(0));
        assertTrue(loginAgain().startsWith("210 "));
        assertEquals("pw2", history.findByAccountAndGame(uid, "app2").getPassword());
        assertNotNull(history.findByAccountAndGame(uid, "app1"));
        assertEquals(2, history.findAll().size());
    }

    @Test
    public void loginBeforeInitOrCancelledReports211() throws Exception {
        // Before init, login answers 211 at once and starts no screen.
        sdk().login(activity, recorder);
        assertEquals("211 未初始化SDK！", results.remove(0));
        assertNull(shadowOf(app).getNextStartedActivity());
        init();
        sdk().login(activity, recorder);
        // Backing out of the pay login screen counts as a failed login: one 211 result and no
        // logged-in account.
        opens(LoginActivity.class).onBackPressed();
        await(1);
        assertEquals("[211 登录失败]", results.toString());
        assertFalse(AccountStore.getInstance(app).isLoggedIn());
    }

    @Test
    public void forcedUpdateHoldsLoginAndOptionalUpdateLetsItGoOn() throws Exception {
        // With a forced update, the update dialog shows at login without its later button; confirm
        // opens the update URL as a view intent, and back neither closes the dialog nor lets login
        // go on.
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

        // Init again with an optional update: "later" lets login go on to the channel's login.
        System.clearProperty("channel.updateForce");
        // A second init in the same test with the update still set but no longer forced; the later
        // button lets login continue to the pay login screen.
        init();
        sdk().login(activity, recorder);
        find(ShadowDialog.getLatestDialog(), "br_updateLater").performClick();
        opens(LoginActivity.class);
    }

    @Test
    public void bulletinIsShownBeforeLogin() throws Exception {
        // The bulletin URL is built from the channel.server property, so it points at the bulletin
        // path of the local server.
        System.setProperty("channel.bulletinUrl", System.getProperty("channel.server") + "bulletin");
        init();
        sdk().login(activity, recorder);
        // Login shows the bulletin dialog first and starts no screen until its close button is
        // clicked.
        Dialog bulletin = ShadowDialog.getLatestDialog();
        assertTrue(bulletin.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        find(bulletin, "br_dialogBulletinClose").performClick();
        opens(LoginActivity.class);
    }

    /**
     * One product with a fixed server, role and extInfo; only the amount varies across the tests
     * (6, 0.59 or 0).
     */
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
    public void payThroughHaoYouOpensThePayScreenWithTheOrderAndCancelReports221() throws Exception {
        init();
        login();
        sdk().pay(activity, order(6f), recorder);
        PayDetailActivity pay = opens(PayDetailActivity.class);
        // The pay screen shows the product name times 1 and the price as given, 6.0, between the
        // yuan sign and the yuan suffix.
        assertEquals("元宝 x 1", ((TextView) pay.findViewById(ResourceUtil.getViewId("tv_goods_name"))).getText().toString());
        assertEquals("￥ 6.0元", ((TextView) pay.findViewById(ResourceUtil.getViewId("tv_goods_price"))).getText().toString());
        // The SDK's order number starts with DR and equals the order id held by the pay SDK's
        // PayManager, so both sides refer to the same order.
        String orderNum = DaldaRaSdkManager.payInfo.getBoRanOrderNum();
        assertTrue(orderNum, orderNum.startsWith("DR"));
        assertEquals(orderNum, PayManager.getInstance().getOrderInfo().orderId);
        // Closing the pay screen reports 221 synchronously, with no await.
        pay.findViewById(ResourceUtil.getViewId("ic_close")).performClick();
        assertEquals("[221 支付取消]", results.toString());
    }

    @Test
    public void payOfAPriceWithCentsKeepsEveryCent() throws Exception {
        init();
        login();
        // As a float, 0.59f * 100 is 58.999996.
        sdk().pay(activity, order(0.59f), recorder);
        PayDetailActivity pay = opens(PayDetailActivity.class);
        assertEquals("￥ 0.59元", ((TextView) pay.findViewById(ResourceUtil.getViewId("tv_goods_price"))).getText().toString());
        // Amounts are carried in cents: 0.59 must give 59 rather than the 58 that truncating
        // 58.999996 would give, for goods price and total alike.
        assertEquals(59, PayManager.getInstance().getOrderInfo().goodsPrice);
        assertEquals(59, PayManager.getInstance().getOrderInfo().amountTotal);
    }

    @Test
    public void payNeedsLoginAndIsThrottled() throws Exception {
        init();
        // Pay before login is refused with 222 straight away.
        sdk().pay(activity, order(6f), recorder);
        assertEquals("222 玩家未登录", results.remove(0));
        // Within 3 s of the last call, even the refused one, a call is dropped without an answer.
        sdk().pay(activity, order(6f), recorder);
        // Idling the looper gives any posted answer a chance to arrive, so an empty result list
        // shows the second call was dropped.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void payOrderRefusedByTheServerReports222() throws Exception {
        init();
        login();
        // An amount of 0 reaches the server, whose refusal message comes back with code 222 after
        // the wait.
        sdk().pay(activity, order(0f), recorder);
        await(1);
        assertEquals("222 bad amount", results.get(0));
    }

    @Test
    public void roleIsReportedToServerChannelPluginAndAdsHook() throws Exception {
        GameRoleInfo role = new GameRoleInfo();
        role.setServerId("s1");
        role.setRoleId("r1");
        role.setRoleLevel("12");
        // Before init, role upload answers 103 at once.
        sdk().uploadRole(activity, role, recorder);
        assertEquals("103 SDK未初始化成功", results.remove(0));
        init();
        login();
        // After login the upload answers 200, and the channel server stores the role under
        // token/server/role, i.e. the token followed by /s1/r1.
        sdk().uploadRole(activity, role, recorder);
        await(1);
        assertTrue(results.get(0), results.get(0).startsWith("200 "));
        assertTrue(ChannelServer.roles.containsKey(AccountStore.getInstance(app).getToken() + "/s1/r1"));
        // HaoYou logs the end of its role commit, and the ads plugin gets a role r1 event and, as
        // its last event, a roleInfo event with a JSON object.
        assertTrue(logsOf(HaoYouSdkImpl.TAG).contains("commitGameRole...end..."));
        assertTrue(AdsPlatformStandIn.events.contains("role r1"));
        assertTrue(AdsPlatformStandIn.events.get(AdsPlatformStandIn.events.size() - 1).startsWith("roleInfo {"));
    }

    @Test
    public void logoutThroughHaoYouEndsThePaySdkSessionAndReports271() throws Exception {
        // Logout before init answers 272 at once.
        sdk().logout(activity, recorder);
        assertEquals("272 未初始化SDK！", results.remove(0));
        init();
        login();
        assertTrue(XiYouPay.getInstance().isLoggedIn());
        sdk().logout(activity, recorder);
        assertEquals("[271 SDK登出成功]", results.toString());
        // After logout, pay answers twice; the second answer is the 222 failure because the
        // logged-out pay SDK refuses the order.
        assertFalse(XiYouPay.getInstance().isLoggedIn());
        // The order is made, but the logged-out pay SDK refuses it: HaoYou reports a failure.
        sdk().pay(activity, order(6f), recorder);
        await(2);
        assertEquals("222 支付失败", results.get(1));
    }

    @Test
    public void logoutPushReachesTheGameListener() throws Exception {
        init();
        sdk().setPlatformListener(recorder);
        // Invoking the logout callback directly acts as the channel's push; the platform listener
        // set just before receives 215 and the message unchanged.
        sdk().getLogoutCallback().onResult(215, "注销");
        assertEquals("215 注销", results.get(0));
        // The ads plugin has an onCreate event although this test calls no lifecycle method
        // itself.
        assertTrue(AdsPlatformStandIn.events.contains("onCreate"));
    }

    @Test
    public void backKeyGoesToHaoYouWhichExits243() throws Exception {
        init();
        // handleBackKey returns true for the back key and reports 243 synchronously, with no
        // await.
        assertTrue(sdk().handleBackKey(activity, KeyEvent.KEYCODE_BACK, null, recorder));
        assertEquals("[243 退出游戏]", results.toString());
    }

    @Test
    public void floatingBallShowsTheItemsAndSurvivesPauseResume() throws Exception {
        // Before init, and after init but before login, showFloating adds no ball; it appears only
        // once the login answer has brought the floating items.
        sdk().showFloating(activity);
        init();
        sdk().showFloating(activity);
        assertNull("no ball before login", ball());
        // The login answer carries the floating items.
        login();
        sdk().showFloating(activity);
        assertEquals(View.VISIBLE, ball().getVisibility());
        // Clicking the ball opens the menu, whose second child shows an item text from the login
        // answer.
        ball().performClick();
        ViewGroup menu = activity.findViewById(ResourceUtil.getViewId("br_floatingMenu"));
        assertEquals("客服 •", ((TextView) menu.getChildAt(1)).getText().toString());
        // Pause hides the ball and resume shows it again, but after hideFloating a resume leaves
        // it hidden.
        sdk().onPause(activity);
        assertEquals(View.GONE, ball().getVisibility());
        sdk().onResume(activity);
        assertEquals(View.VISIBLE, ball().getVisibility());
        sdk().hideFloating();
        sdk().onResume(activity);
        assertEquals(View.GONE, ball().getVisibility());
    }

    @Test
    public void floatingStatus2IsHandedToHaoYou() throws Exception {
        // With floating mode 2 the SDK draws no ball; show and hide go to HaoYou, whose log must
        // have the show message before the hide message.
        System.setProperty("channel.floatingMode", "2");
        try {
            init();
        } finally {
            System.clearProperty("channel.floatingMode");
        }
        login();
        sdk().showFloating(activity);
        sdk().hideFloating();
        assertNull(ball());
        List<String> logs = logsOf(HaoYouSdkImpl.TAG);
        assertTrue(logs.toString(), logs.indexOf("显示悬浮球") >= 0 && logs.indexOf("显示悬浮球") < logs.indexOf("关闭悬浮球"));
    }

    /**
     * The ball's id is on an inner view, so its parent, the whole ball, is what the tests check
     * for visibility; null while no ball was added.
     */
    private View ball() {
        View ball = activity.findViewById(ResourceUtil.getViewId("br_floatingBall"));
        return ball == null ? null : (View) ball.getParent();
    }

    @Test
    public void lifecycleReachesTheAdsPlugin() throws Exception {
        // Each lifecycle call reaches the ads plugin in order after its init, and HaoYou logs each
        // one; its log lines are cut at the first colon to keep the method name.
        init();
        sdk().onCreate(activity);
        sdk().onStart(activity);
        sdk().onPause(activity);
        sdk().onResume(activity);
        sdk().onStop(activity);
        sdk().onDestroy(activity);
        assertEquals("[init app1, onCreate, onStart, onPause, onResume, onStop, onDestroy]", AdsPlatformStandIn.events.toString());
        List<String> platform = new ArrayList<>();
        for (String line : logsOf(HaoYouSdkImpl.TAG)) {
            if (line.startsWith("on")) platform.add(line.substring(0, line.indexOf(':')));
        }
        assertEquals("[onCreate, onStart, onPause, onResume, onStop, onDestroy]", platform.toString());
        // After onDestroy the SDK no longer holds a setting.
        assertNull(sdk().getSetting());
    }

    /**
     * Collects the messages ShadowLog recorded under the tag, in the order they were logged.
     */
    private static List<String> logsOf(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
