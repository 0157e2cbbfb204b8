/*
 * Drives the channel SDK's login, registration, bind-phone, real-name, web-page, pay and bulletin
 * screens under Robolectric, against one local HTTP server shared by the whole class. Each test
 * runs init first, then acts on the shown dialogs and SDKActivity screens by resource id. It
 * checks what the shared recorder collected as "code message" strings, along with the account
 * store and the login history. Server answers arrive on request threads, so every wait polls: the
 * helpers idle the main looper and sleep in short rounds until the expected result, view, toast or
 * started intent appears, and fail after eight seconds.
 */
package com.daldara.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.sdk.account.AccountStore;
import com.daldara.game.sdk.account.SdkHelper;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.bulletin.BulletinDialog;
import com.daldara.game.sdk.bulletin.BulletinNoticeDialog;
import com.daldara.game.sdk.login.LoginHistoryDao;
import com.daldara.game.sdk.user.model.LoginHistory;
import com.daldara.game.sdk.view.center.BindIdentifyDialog;
import com.ralvador.pay.TestPayApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.core.ResourceUtil;
import stub.ChannelAccountServer;
import stub.StubServer;

/**
 * The channel SDK's own screens, reached as the program reaches them: the joined application (the
 * HaoYou plugin loaded) with the channel's /init config choosing the SDK's own login (loginMode 1),
 * SDKActivity started from the intent the SDK sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelSdkTest.App.class)
public class ChannelScreensTest {

    /**
     * Appended to generated names so that two accounts created close together still differ. It is
     * static, so it keeps counting across tests.
     */
    private static int seq;
    private static StubServer server;
    private Application app;
    private Activity activity;
    private final List<String> results = new ArrayList<>();
    /**
     * Tests remove entries as they check them, so the next expected result is again at index 0.
     */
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

    @Before
    public void setUp() throws Exception {
        // The properties are set before the application is started for each test. identifyClose 2
        // is the default here; the real-name test switches it to 1.
        System.setProperty("channel.loginMode", "1");
        System.setProperty("channel.identifyClose", "2");
        app = ChannelSdkTest.started();
        // A plain Activity is the host activity handed to every SDK call.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws InterruptedException {
        System.clearProperty("channel.loginMode");
        System.clearProperty("channel.identifyClose");
        TestPayApp.stopWorker();
    }

    private static DaldaRaSdkManager sdk() {
        return DaldaRaSdkManager.getInstance();
    }

    private void init() throws Exception {
        sdk().init(activity, ChannelSdkTest.setting("app1"), recorder);
        // init reports asynchronously, so the helper waits for one result and then consumes it,
        // leaving results empty for the test.
        await(1);
        assertEquals("101 游戏SDK初始化成功", results.remove(0));
    }

    private void await(int count) throws InterruptedException {
        // Polls in settle rounds of about 120 ms each for up to 8000 ms. If too few results
        // arrive, the assert fails and shows what was collected.
        long deadline = System.currentTimeMillis() + 8000;
        while (results.size() < count && System.currentTimeMillis() < deadline) {
            settle(1);
        }
        assertTrue("results so far: " + results, results.size() >= count);
    }

    /** Lets the main looper and the request threads run for a while. */
    private static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            // idleMainLooper advances the looper clock by 100 ms and runs the tasks that fall due.
            // The real sleep gives the HTTP threads time to post their answers.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The latest dialog still showing (progress dialogs come and go). */
    private static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks back from the newest shown dialog and skips dismissed ones. For example, if the
        // last dialog shown was a progress dialog that has since been dismissed, the dialog
        // beneath it is returned. Returns null when no dialog is showing.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Waits until the view is on the latest dialog, for screens that follow a server answer. */
    private View view(String id) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 8000;
        View view = null;
        // Re-evaluates both dialog() and findViewById on every round, because the dialog can be
        // replaced between rounds. The assignment inside the condition keeps the view that was
        // found.
        while ((dialog() == null || (view = dialog().findViewById(ResourceUtil.getViewId(id))) == null) && System.currentTimeMillis() < deadline) {
            settle(1);
        }
        assertNotNull(id, view);
        return view;
    }

    private static void awaitToast(String text) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 8000;
        // String.valueOf turns a missing toast into "null", so equals never fails on null before
        // any toast has appeared.
        while (!text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())) && System.currentTimeMillis() < deadline) {
            settle(1);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private void type(String id, String text) throws InterruptedException {
        ((EditText) view(id)).setText(text);
    }

    private void click(String id) throws InterruptedException {
        // view() waits for the target first, so clicks also work on screens that appear only after
        // a server answer. settle(1) then lets the click's work begin.
        view(id).performClick();
        settle(1);
    }

    private static String post(String path, String form) throws Exception {
        // Talks to the server directly, bypassing the SDK, using the base URL from the
        // channel.server property.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("channel.server") + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection.getInputStream throws for HTTP error codes, so a rejected form fails
        // the test right here.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** An account on the stand-in server, as another device registered it. */
    private static String account(String password) throws Exception {
        // Taking nanoTime modulo 100000000 keeps at most eight digits before seq is appended. For
        // example, 1234567890123 % 100000000 = 67890123, and with seq 0 the name is
        // "user678901230".
        String name = "user" + System.nanoTime() % 100000000 + seq++;
        String body = post("v2/register/user_name", "userName=" + name + "&userTemp="
                + URLEncoder.encode(new MD5Encode().authEncode(password, "AUTH_KEY_PLACEHOLDER"), "UTF-8"));
        // The test treats status 1 as a successful registration.
        assertEquals(1, new JSONObject(body).getInt("status"));
        return name;
    }

    /** The SDK activity the manager starts, created from the intent it sent (after a server answer, for some). */
    private SDKActivity started(int position) throws InterruptedException {
        Intent intent;
        long deadline = System.currentTimeMillis() + 8000;
        // getNextStartedActivity hands out started intents one at a time in order. Polling covers
        // screens that are opened only after a server reply.
        while ((intent = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < deadline) {
            settle(1);
        }
        assertNotNull(intent);
        // KEY_POSITION selects the screen. These tests expect 1 for the login form, 5 for
        // re-login, 4 for a web page and 2 for pay. A missing extra reads as 0 and fails the
        // check.
        assertEquals(position, intent.getIntExtra("KEY_POSITION", 0));
        // The activity is built from the real intent, so it sees the same extras the manager put
        // there.
        return Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
    }

    private SDKActivity openLogin(int position) throws Exception {
        sdk().login(activity, recorder);
        SDKActivity screen = started(position);
        // Gives the screen's first dialog time to appear.
        settle(3);
        return screen;
    }

    private String login(String name, String password) throws Exception {
        SDKActivity screen = openLogin(1);
        type("br_userLoginAccount", name);
        type("br_userAccountPassword", password);
        // The consent box must be ticked before submitting; without it, the form only shows a
        // toast, as the first test shows.
        click("br_userLoginAgree");
        click("br_userAccountSubmit");
        await(1);
        // A successful login finishes the SDK activity. Removing the result leaves results empty
        // again for the caller.
        assertTrue(screen.isFinishing());
        return results.remove(0);
    }

    private String token210() {
        // The expected success line: code 210 followed by the stored token as JSON.
        return "210 {\"token\":\"" + AccountStore.getInstance(app).getToken() + "\"}";
    }

    @Test
    public void accountLoginNeedsConsentThenReports210AndKeepsTheAccount() throws Exception {
        init();
        String name = account("secret1");
        SDKActivity screen = openLogin(1);
        assertEquals("账号登录", ((TextView) view("br_userLoginPlatform")).getText().toString());
        type("br_userLoginAccount", name);
        type("br_userAccountPassword", "secret1");
        click("br_userAccountSubmit");
        // The consent toast is already up as the click returns. settle(5) then shows that no
        // result is reported without consent.
        assertEquals("请仔细阅读并勾选注册协议和隐私政策", ShadowToast.getTextOfLatestToast());
        settle(5);
        assertTrue(results.isEmpty());
        click("br_userLoginAgree");
        click("br_userAccountSubmit");
        await(1);
        assertEquals(token210(), results.get(0));
        assertTrue(screen.isFinishing());
        assertEquals(name, AccountStore.getInstance(app).getAccount());
        LoginHistory history = new LoginHistoryDao(app).findAll().get(0);
        // The history stores the password encoded with the device id as its key, so decoding with
        // the same id must give back the typed password.
        assertEquals("secret1", new MD5Decode().authcodeDecode(history.getPassword(), SdkHelper.getInstance().getDeviceId(app)));
    }

    @Test
    public void wrongPasswordStaysOnTheFormAndClosingReports211() throws Exception {
        init();
        String name = account("secret1");
        SDKActivity screen = openLogin(1);
        type("br_userLoginAccount", name);
        type("br_userAccountPassword", "secret2");
        click("br_userLoginAgree");
        click("br_userAccountSubmit");
        // Waits for the rejection toast; the form stays open and nothing is reported.
        awaitToast("账号或密码错误");
        assertTrue(results.isEmpty());
        // Backing out of the login dialog reports 211 and finishes the activity.
        dialog().onBackPressed();
        settle(1);
        assertEquals("[211 取消登录]", results.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void autoLoginUsesTheSavedPassword() throws Exception {
        init();
        String name = account("secret1");
        login(name, "secret1");
        // The game starts again: the SDK's login is kept, and the login home logs it in by itself.
        ChannelSdkTest.resetSingletons();
        init();
        openLogin(1);
        assertEquals("账号 " + name + " 登录中...", ((TextView) view("br_autoLoginAccount")).getText().toString());
        // Advances the clock 3 s, past the delay the auto-login screen waits before logging in by
        // itself.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        await(1);
        assertEquals(token210(), results.get(0));
    }

    @Test
    public void secondaryAccountReLoginAndItsSwitchToTheForm() throws Exception {
        init();
        String name = account("secret1");
        login(name, "secret1");
        // Still logged in, and the server left the secondary account open: the re-login screen.
        openLogin(5);
        click("br_autoLoginSubmit");
        await(1);
        assertEquals(token210(), results.remove(0));
        openLogin(5);
        // Switching away from re-login opens the normal account form and reports nothing.
        click("br_autoLoginSwitch");
        view("br_userAccountSubmit");
        assertTrue(results.isEmpty());
    }

    @Test
    public void historyPickerFillsTheFormAndDeletes() throws Exception {
        init();
        String first = account("secret1");
        String second = account("secret2");
        login(first, "secret1");
        // clearUserInfo logs out but keeps the login history, so both accounts remain in the
        // picker.
        AccountStore.getInstance(app).clearUserInfo();
        login(second, "secret2");
        AccountStore.getInstance(app).clearUserInfo();
        openLogin(1);
        // The most recent login, the second account, is prefilled.
        assertEquals(second, ((EditText) view("br_userLoginAccount")).getText().toString());
        click("br_userAccountArrow");
        ListView list = findList(dialog());
        // Item 1 fills in the first account, so the picker lists the newest entry first.
        shadowOf(list).performItemClick(1);
        settle(1);
        assertEquals(first, ((EditText) view("br_userLoginAccount")).getText().toString());
        assertEquals("secret1", ((EditText) view("br_userAccountPassword")).getText().toString());
        click("br_userAccountArrow");
        list = findList(dialog());
        // populateItems makes the ListView create its rows so that getChildAt(0) exists. Deleting
        // row 0 removes the second account from both the adapter and the database.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(ResourceUtil.getViewId("br_itemAccountDelete")).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(first, new LoginHistoryDao(app).findAll().get(0).getAccount());
        assertEquals(1, new LoginHistoryDao(app).findAll().size());
    }

    private static ListView findList(Dialog dialog) {
        // The picker dialog's content view is the ListView itself, found as the first child of
        // android.R.id.content.
        return (ListView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Registers through the screens up to the bind-phone tip that follows a new account. */
    private String register() throws Exception {
        openLogin(1);
        click("br_userAccountRegister");
        String name = "reg" + System.nanoTime() % 100000000 + seq++;
        type("br_userRegisterAccount", name);
        type("br_userRegisterPassword", "secret9");
        // The confirmation is mismatched on purpose, to check the toast before resubmitting with
        // matching passwords.
        type("br_userRegisterPassword2", "secret8");
        click("br_userRegisterAgree");
        click("br_userRegisterSubmit");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type("br_userRegisterPassword2", "secret9");
        click("br_userRegisterSubmit");
        // Registration ends on the bind-phone tip; waiting for its submit button shows that the
        // server accepted the account.
        view("br_bindPhoneTipSubmit");
        return name;
    }

    @Test
    public void usernameRegistrationLogsTheNewAccountIn() throws Exception {
        init();
        String name = register();
        // Declining the tip still completes the login with 210.
        click("br_bindPhoneTipCancel");
        await(1);
        assertEquals(token210(), results.remove(0));
        assertEquals(name, AccountStore.getInstance(app).getAccount());
        // The new account logs in again from another device.
        AccountStore.getInstance(app).clearUserInfo();
        String again = login(name, "secret9");
        assertEquals(token210(), again);
    }

    @Test
    public void bindPhoneWithTheSmsCode() throws Exception {
        init();
        register();
        click("br_bindPhoneTipSubmit");
        // The request-code button stays disabled until a phone number is typed.
        assertFalse(view("br_verifyPhoneRequest").isEnabled());
        type("br_verifyPhoneAccount", "13800138000");
        assertTrue(view("br_verifyPhoneRequest").isEnabled());
        type("br_verifyPhoneNumber", "000000");
        click("br_bindPhoneSubmit");
        // A code entered before any code was requested is rejected by the server.
        awaitToast("验证码错误");
        click("br_verifyPhoneRequest");
        // The server keeps issued codes keyed by token and phone; the loop waits for that entry to
        // appear.
        String key = AccountStore.getInstance(app).getToken() + "/13800138000";
        long deadline = System.currentTimeMillis() + 8000;
        while (!ChannelAccountServer.smsCodes.containsKey(key) && System.currentTimeMillis() < deadline) {
            settle(1);
        }
        settle(3);
        // Once a code has been sent, the request button is disabled again.
        assertFalse(view("br_verifyPhoneRequest").isEnabled());
        type("br_verifyPhoneNumber", ChannelAccountServer.smsCodes.get(key));
        click("br_bindPhoneSubmit");
        await(1);
        assertEquals(token210(), results.get(0));
        // A code that has been used is removed from the server's map.
        assertFalse(ChannelAccountServer.smsCodes.containsKey(key));
    }

    @Test
    public void forcedRealNameMustSucceedBeforeLogin() throws Exception {
        // identifyClose 1, set before init, makes the real-name screen mandatory, so its cancel
        // button is hidden.
        System.setProperty("channel.identifyClose", "1");
        init();
        String name = account("secret1");
        openLogin(1);
        type("br_userLoginAccount", name);
        type("br_userAccountPassword", "secret1");
        click("br_userLoginAgree");
        click("br_userAccountSubmit");
        assertEquals(View.GONE, view("br_bindIdentifyCancel").getVisibility());
        type("br_bindIdentifyName", "张三");
        type("br_bindIdentifyNumber", "110101199003070001");
        click("br_bindIdentifySubmit");
        // The first number is rejected locally with a toast. The number ending in X is only typed,
        // never submitted, and settle(5) shows that typing alone reports nothing. The third number
        // is accepted.
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        type("br_bindIdentifyNumber", "11010119900307001X");
        settle(5);
        assertTrue(results.isEmpty());
        type("br_bindIdentifyNumber", "110101199003070011");
        click("br_bindIdentifySubmit");
        await(1);
        assertEquals(token210(), results.get(0));
        // The pay page can ask for it too; while forced it cannot be backed out of.
        Dialog dialog = new BindIdentifyDialog(activity);
        dialog.show();
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    private static Object bridge(WebView web) {
        // The page's JavaScript interface, registered under the name "appAndroidJS" and read from
        // the WebView's shadow.
        return shadowOf(web).getJavascriptInterface("appAndroidJS");
    }

    private static void call(Object bridge, String method, Object... args) throws Exception {
        // Invokes every public method with that name through reflection, then drains the main
        // looper so that posted UI work runs before the asserts.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void webPagesOpenOverTheLoginAndTheirBridgeKeepsTheAccount() throws Exception {
        init();
        String name = account("secret1");
        SDKActivity loginScreen = openLogin(1);
        click("br_userLoginProtocol");
        Dialog clause = dialog();
        // The clause dialog's content holds a ViewGroup whose second child is the WebView.
        WebView clauseWeb = (WebView) ((android.view.ViewGroup) ((android.view.ViewGroup) clause.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals(System.getProperty("channel.server") + "page/clause", shadowOf(clauseWeb).getLastLoadedUrl());
        clause.dismiss();
        click("br_userLoginForgot");
        SDKActivity page = started(4);
        // The forgot-password page opens on top of the login screen without finishing it.
        assertFalse(loginScreen.isFinishing());
        WebView web = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(System.getProperty("channel.server") + "page/forgot", shadowOf(web).getLastLoadedUrl());
        page.finish();
        login(name, "secret1");
        // The user centre page changes the password, then tells the app.
        page = Robolectric.buildActivity(SDKActivity.class, new Intent(app, SDKActivity.class)
                .putExtra("KEY_POSITION", 4).putExtra(SDKActivity.INTENT_KEY_WEB_VIEW_URL, "http://127.0.0.1/center")).setup().get();
        Object js = bridge((WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0));
        call(js, "onPwdChange", name, "secret7");
        String stored = new LoginHistoryDao(app).findByAccountAndGame(name, "app1").getPassword();
        assertEquals("secret7", new MD5Decode().authcodeDecode(stored, SdkHelper.getInstance().getDeviceId(app)));
        // A password change for an account that is not in the history leaves the stored entry
        // unchanged.
        call(js, "onPwdChange", "someone", "secret8");
        assertEquals(stored, new LoginHistoryDao(app).findByAccountAndGame(name, "app1").getPassword());
        // Logging out from the page: without a listener the local login still goes.
        call(js, "userExit");
        // With no platform listener set, userExit still logs out locally and closes the page, and
        // nothing is reported.
        assertFalse(AccountStore.getInstance(app).isLoggedIn());
        assertTrue(page.isFinishing());
        login(name, "secret1");
        sdk().setPlatformListener(recorder);
        // Once the recorder is the platform listener, changeAccount reports 215 and logs out.
        call(js, "changeAccount");
        assertEquals("[215 注销]", results.toString());
        assertFalse(AccountStore.getInstance(app).isLoggedIn());
    }

    @Test
    public void payPageLoadsTheCashierAndItsBridgeReportsTheResult() throws Exception {
        init();
        login(account("secret1"), "secret1");
        // Logged in on the SDK's own screens (login mode 1), the pay call makes the order and opens the
        // SDK's cashier on it, not the HaoYou plugin's pay.
        sdk().pay(activity, ChannelSdkTest.order(6f), recorder);
        SDKActivity page = started(2);
        // The order number is read from the static payInfo that the pay call filled in, and the
        // expected cashier URL is built from it.
        String orderNum = DaldaRaSdkManager.payInfo.getBoRanOrderNum();
        String url = System.getProperty("channel.server") + "cashier?orderNum=" + orderNum;
        WebView web = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Native Alipay: the stand-in answers unpaid, so nothing is reported.
        call(bridge(web), "androidAliPay", "6.0", "元宝", orderNum);
        // After settling, the page is still open and nothing has been reported.
        settle(5);
        assertTrue(results.isEmpty());
        assertFalse(page.isFinishing());
        call(bridge(web), "paySuccess", orderNum);
        // paySuccess reports 223 with the order number and closes the page.
        assertEquals("[223 " + orderNum + "]", results.toString());
        assertTrue(page.isFinishing());
        page = Robolectric.buildActivity(SDKActivity.class, page.getIntent()).setup().get(); // the same order's page again
        web = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        call(bridge(web), "payCancel");
        // The 223 line is still at index 0, so the cancel result is at index 1.
        assertEquals("221 支付已取消", results.get(1));
    }

    @Test
    public void amountEntryChecksTheAmountAndOpensTheCashier() throws Exception {
        init();
        login(account("secret1"), "secret1");
        sdk().pay(activity, ChannelSdkTest.order(0f), recorder);
        await(1);
        // Whatever the zero-amount pay call reports is awaited and then discarded; the recharge
        // screen is opened directly afterwards.
        results.clear();
        Intent intent = new Intent(app, SDKActivity.class).putExtra("KEY_POSITION", 2).putExtra("KEY_PAY_URL", "http://127.0.0.1/cashier?orderNum=DR1");
        SDKActivity screen = Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
        type("br_userRechargeValue", "0");
        click("br_userRechargeSubmit");
        assertEquals("充值金额最低不能小于0.01元", ShadowToast.getTextOfLatestToast());
        type("br_userRechargeValue", "10000");
        click("br_userRechargeSubmit");
        assertEquals("最大充值金额不能超过一万元", ShadowToast.getTextOfLatestToast());
        // 6.129 becomes 6.12, not 6.13, so the amount is cut to two decimals rather than rounded
        // before being passed on as KEY_MONEY.
        type("br_userRechargeValue", "6.129");
        click("br_userRechargeSubmit");
        // Read without polling, because the click must already have started the cashier.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(6.12f, next.getFloatExtra("KEY_MONEY", 0), 0.001);
        assertEquals("http://127.0.0.1/cashier?orderNum=DR1", next.getStringExtra("KEY_PAY_URL"));
        assertTrue(results.isEmpty());
        screen = Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
        // Cancelling reports 221 and finishes the screen.
        click("br_userRechargeCancel");
        assertEquals("[221 支付已取消]", results.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bulletinHiddenForTheDayInBothDialogs() throws Exception {
        init();
        String url = System.getProperty("channel.server") + "bulletin";
        List<String> closed = new ArrayList<>();
        BulletinDialog bulletin = new BulletinDialog(activity, url, () -> closed.add("first"));
        bulletin.show();
        assertTrue(bulletin.isShowing());
        // Ticking "reshow" before closing hides the bulletin for the day. The notice dialog then
        // closes itself during show() and calls its listener without staying visible.
        click("br_dialogBulletinReshow");
        click("br_dialogBulletinClose");
        assertEquals("[first]", closed.toString());
        BulletinNoticeDialog notice = new BulletinNoticeDialog(activity, url, () -> closed.add("twin"));
        notice.show();
        assertFalse(notice.isShowing());
        assertEquals("[first, twin]", closed.toString());
    }
}
