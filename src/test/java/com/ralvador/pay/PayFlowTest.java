/*
 * Drives the pay flow from the game's pay call to its PayCallback, against the stub PayServer and
 * Robolectric's package manager and started-activity queue. A typical test logs a player in, calls
 * pay, opens PayDetailActivity and taps its first channel. The DialogActivity this starts places
 * the order, and the test then follows whatever hand-over comes next: the WeChat app, a pay
 * plugin, a web pay page, or no hand-over at all. Callback results gather in paid and are consumed
 * one at a time, in arrival order, by payResult. Started intents are likewise taken one at a time
 * from the queue, so each test's steps must follow the order in which the SDK starts screens.
 */
package com.ralvador.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import app.callback.StateListener;
import app.core.AppUtils;
import app.core.ResourceUtil;
import app.pay.PayQueryTask;
import app.pay.PluginInstaller;
import app.pay.net.model.OrderResponse;
import app.user.PayManager;
import app.user.UserManager;

import com.ralvador.pay.manager.XiYouPay;
import com.ralvador.pay.manager.callback.PayCallback;
import com.ralvador.pay.manager.callback.UploadUserCallback;
import com.ralvador.pay.manager.outdata.OrderInfo;
import com.ralvador.pay.manager.outdata.PayResult;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.PayServer;

public class PayFlowTest extends PayTestSupport {
    /** What the game's PayCallback heard, in order. */
    private final List<String> paid = new ArrayList<>();
    private final PayCallback payCallback = new PayCallback() {
        public void onPaySuccess(PayResult result) {
            // Success is stored as one string, for example "success <order> 600", so a test can
            // compare the order number and total in one assertEquals.
            paid.add("success " + result.getOrderNumber() + " " + result.getAmountTotal());
        }

        public void onPayCancel() {
            paid.add("cancel");
        }

        public void onPayFail(int code, String msg) {
            paid.add("fail " + code);
        }
    };

    private String payResult() {
        // The first result is removed, so each call consumes exactly one callback. A second call
        // after only one callback waits again.
        waitFor(() -> !paid.isEmpty());
        return paid.remove(0);
    }

    /** A package on the device, signed with this certificate (hex). */
    private PackageInfo install(String packageName, String certificate, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.signatures = new Signature[]{new Signature(certificate)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = new Bundle();
        // Registers the package with Robolectric's shadow package manager, so lookups by this name
        // return this info and its signature.
        shadowOf(app.getPackageManager()).installPackage(info);
        return info;
    }

    /** WeChat itself, signed with the certificate the OpenSDK checks it against, naming its pay screen. */
    private void installWechat() throws Exception {
        // WX_APP_SIGNATURE is read by reflection, and get(null) works because the field is static.
        // This gives the installed package the exact certificate the OpenSDK compares against.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        // The meta-data entry names the pay entry class. It is added to the Bundle that install
        // created empty for this purpose.
        install("com.tencent.mm", (String) certificate.get(null), 2000).applicationInfo.metaData
                .putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
    }

    /** What WeChat sends back after a payment: its checksummed message carrying the PayResp. */
    private Intent wechatReply(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.content = "weixin://sendresp?appid=wx5f0e1d2c3b4a5968";
        args.bundle = new Bundle();
        // toBundle writes the PayResp, with its errCode, into the message bundle that send
        // delivers.
        resp.toBundle(args.bundle);
        // send must return true, and the activity it starts for the target class is taken from the
        // queue on the next line.
        assertTrue(MMessageActV2.send(app, args));
        // The wx_token_key extra is added to the started intent before a test hands it to the pay
        // entry screen or sends it as a broadcast.
        return shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    private void logInPlayer() {
        PayServer.addAccount("player01", "secret123", "13800000001");
        logIn("player01", "secret123");
        assertEquals("success player01", result());
        // The account is saved on the SDK's worker thread, after the game heard the login.
        waitFor(() -> UserManager.getInstance().findCurrentUser() != null);
        while (shadowOf(app).getNextStartedActivity() != null) ; // the bind-phone prompt, left unanswered
    }

    /** The game asks to pay for 60 gems. */
    private void pay(int amount) {
        // The same amount is passed as both amount arguments of the OrderInfo. pay(0) therefore
        // asks for a zero order.
        XiYouPay.getInstance().pay(game, new OrderInfo("G1001", "gem60", 1, "60 gems", amount, amount, "role-7"), payCallback);
    }

    private void startPay(int amount) {
        logInPlayer();
        pay(amount);
    }

    /** The next screen the pay SDK starts, or the next app it hands over to. */
    private Intent started() {
        // peek is used while waiting so that nothing is consumed until an intent exists. get then
        // removes that intent.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The pay detail screen's first channel, paid for: the pay dialog, running; it asks the server for the order. */
    private ActivityController<DialogActivity> toPay() {
        PayDetailActivity detail = opens(PayDetailActivity.class);
        assertEquals("60 gems x 1", text(detail, "tv_goods_name"));
        click(detail, "tv_to_pay");
        // Robolectric only records the intent from the tap, so the dialog is built from that
        // intent and set up by hand.
        return Robolectric.buildActivity(DialogActivity.class, started()).setup();
    }

    /** The order the pay dialog made on the server. */
    private String order() {
        waitFor(() -> PayServer.lastOrder() != null);
        return PayServer.lastOrder();
    }

    /** Leaves for the pay app once the pay started, and comes back; the order is checked half a second later. */
    private void comeBack(ActivityController<DialogActivity> dialog) {
        // The trip away is simulated only after PayManager reports a pay in progress.
        waitFor(PayManager.getInstance()::isPaying);
        // This lifecycle run stands for leaving to the pay app and returning to the dialog.
        dialog.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void wechatAppPayIsPaidWhenTheServerSaysSo() throws Exception {
        installWechat();
        startPay(600);
        ActivityController<DialogActivity> dialog = toPay();
        assertEquals("com.tencent.mm", started().getComponent().getPackageName());
        String order = order();
        // With WeChat installed, the order records pay_app_installed as "1". The wap test, run
        // without it, expects "0".
        assertEquals("1", PayServer.order(order, "pay_app_installed"));
        comeBack(dialog);
        // The first return brings one check while the order is still unpaid. Only after that is
        // the order marked paid, so the second return's check ends in success.
        waitFor(() -> "1".equals(PayServer.order(order, "checks")));
        PayServer.markPaid(order);
        comeBack(dialog);
        assertEquals("success " + order + " 600", payResult());
        assertTrue(dialog.get().isFinishing());
    }

    @Test
    public void wechatReplyComesBackThroughThePayEntryScreen() throws Exception {
        installWechat();
        startPay(600);
        toPay();
        assertEquals("com.tencent.mm", started().getComponent().getPackageName());
        // An ERR_USER_CANCEL reply delivered through WXPayEntryActivity must reach the game as
        // onPayCancel.
        Robolectric.buildActivity(WXPayEntryActivity.class, wechatReply(BaseResp.ErrCode.ERR_USER_CANCEL)).setup();
        assertEquals("cancel", payResult());
    }

    /**
     * One certificate both signs the installed plugin and gives the MD5 the stub announces, so the
     * two match. It also signs the package installed in the app-pay test.
     */
    private static final String PLUGIN_CERTIFICATE = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100c3";

    /** The order asks for the WeChat pay plugin; the pay dialog downloads it and hands it to the installer. */
    private ActivityController<DialogActivity> pluginPrompt() {
        // The stub is configured before login and pay, so the order it returns names this package,
        // version 3 and this signature digest.
        PayServer.pluginPackage = "com.xiyou.wxplugin";
        PayServer.pluginVersionCode = 3;
        PayServer.pluginSignatureMd5 = AppUtils.digestSignature(new Signature(PLUGIN_CERTIFICATE), "MD5");
        startPay(600);
        ActivityController<DialogActivity> dialog = toPay();
        Intent installer = started();
        // The installer is offered an APK through a content: URI rather than a file path.
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content", installer.getData().getScheme());
        assertEquals(View.VISIBLE, dialog.get().findViewById(ResourceUtil.getViewId("ll_plugin")).getVisibility());
        return dialog;
    }

    @Test
    public void wechatPluginIsDownloadedInstalledAndPaysThroughTheBroadcast() {
        ActivityController<DialogActivity> dialog = pluginPrompt();
        install("com.xiyou.wxplugin", PLUGIN_CERTIFICATE, 3);
        // The PACKAGE_ADDED broadcast is sent explicitly, with a package: URI naming the plugin.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.xiyou.wxplugin")));
        Intent plugin = started();
        assertEquals("com.xiyou.wxplugin.MainActivity", plugin.getComponent().getClassName());
        // clearQuery strips the params query, so only the base deep link is compared here. The
        // params are checked below.
        assertEquals("xiyoupay://com.game.yxyl/pay", plugin.getData().buildUpon().clearQuery().toString());
        String order = order();
        // The params JSON must carry a prepayid made of "wx" followed by the order number.
        assertTrue(plugin.getData().getQueryParameter("params").contains("\"prepayid\":\"wx" + order));
        assertEquals(View.GONE, dialog.get().findViewById(ResourceUtil.getViewId("ll_plugin")).getVisibility());
        // The reply is turned into a broadcast by clearing its component and setting the action to
        // the package name plus ".payentry". An errCode of 0 must then reach the game as success.
        app.sendBroadcast(wechatReply(0).setComponent(null).setAction(app.getPackageName() + ".payentry"));
        assertEquals("success " + order + " 600", payResult());
    }

    @Test
    public void cancellingThePluginInstallFailsThePay() {
        ActivityController<DialogActivity> dialog = pluginPrompt();
        click(dialog.get(), "tv_plugin_cancel");
        // Cancelling the plugin prompt fails the pay with -135 and closes the dialog.
        assertEquals("fail -135", payResult());
        assertTrue(dialog.get().isFinishing());
    }

    @Test
    public void pluginIsUsedOnlyWithItsSignatureAndVersion() {
        install("com.xiyou.wxplugin", PLUGIN_CERTIFICATE, 3);
        OrderResponse order = new OrderResponse();
        order.pluginMode = 1;
        order.pluginPackage = "com.xiyou.wxplugin";
        order.pluginVersionCode = 3;
        order.signatureMd5 = AppUtils.digestSignature(new Signature(PLUGIN_CERTIFICATE), "MD5");
        List<Boolean> ready = new ArrayList<>();
        StateListener listener = new StateListener() {
            public void onStateChanged(boolean success) {
                ready.add(success);
            }

            public void onFinish() {
            }
        };
        // The three requests share one listener, and their results are expected in order as true,
        // false, false. The first matches the installed version 3 and its MD5. The second asks for
        // version 4, newer than the installed one. The third has the right version but a different
        // MD5.
        new PluginInstaller().requestPlugin(game, order, listener);
        order.pluginVersionCode = 4; // newer than the installed one: download again (no address: fails)
        new PluginInstaller().requestPlugin(game, order, listener);
        order.pluginVersionCode = 3;
        order.signatureMd5 = "0123456789abcdef0123456789abcdef"; // signed by someone else
        new PluginInstaller().requestPlugin(game, order, listener);
        assertEquals(List.of(true, false, false), ready);
    }

    @Test
    public void wechatMiniProgramPayIsCheckedOnReturn() throws Exception {
        // wechatPayMode is set before login and pay, so the order the stub makes uses mode 4.
        PayServer.wechatPayMode = 4;
        installWechat();
        startPay(600);
        ActivityController<DialogActivity> dialog = toPay();
        String order = order();
        // The order is already paid before the return, so a single check on the return brings
        // success.
        PayServer.markPaid(order);
        comeBack(dialog);
        assertEquals("success " + order + " 600", payResult());
    }

    /** The pay page in the web screen: shown, loaded from the order's address with its Referer, if any. */
    private WebSimpleActivity payPage(String referer) {
        WebSimpleActivity web = Robolectric.buildActivity(WebSimpleActivity.class, started()).setup().get();
        WebView page = web.webView;
        // The WebView must be the first child of the content view.
        assertEquals(page, ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0));
        // The expected URL is pay.server followed directly by the path, so pay.server is used with
        // a trailing slash.
        assertEquals(System.getProperty("pay.server") + "payment/wap_pay?order_num=" + PayServer.lastOrder(), shadowOf(page).getLastLoadedUrl());
        if (referer != null) assertEquals(referer, shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));
        return web;
    }

    @Test
    public void wechatWapPayLeavesForWechatAndIsCheckedOnReturn() {
        startPay(600);
        ActivityController<DialogActivity> dialog = toPay();
        String order = order();
        assertEquals("0", PayServer.order(order, "pay_app_installed"));
        WebSimpleActivity web = payPage("https://" + System.getProperty("pay.server").replaceAll("^http://|/$", ""));
        WebView page = web.webView;
        // The weixin: URL is taken over rather than loaded. It starts an intent with that scheme
        // and closes the web screen.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=wx" + order));
        assertEquals("weixin", started().getData().getScheme());
        assertTrue(web.isFinishing());
        PayServer.markPaid(order);
        comeBack(dialog);
        assertEquals("success " + order + " 600", payResult());
    }

    private void payByAlipay() {
        // payChannels is changed before reinit, so the re-initialised SDK offers only channel "2".
        PayServer.payChannels = "2";
        reinit();
        startPay(600);
    }

    @Test
    public void alipayAppPayWithoutAlipayEndsUnpaid() {
        install("com.eg.android.AlipayGphone", PLUGIN_CERTIFICATE, 1);
        payByAlipay();
        toPay();
        assertEquals("cancel", payResult());
        // The order records pay_platform "2" and pay_app_installed "1", while the game hears
        // onPayCancel.
        assertEquals("2", PayServer.order(PayServer.lastOrder(), "pay_platform"));
        assertEquals("1", PayServer.order(PayServer.lastOrder(), "pay_app_installed"));
    }

    @Test
    public void alipayWapPageHandsTheCashierStepToAlipay() {
        payByAlipay();
        toPay();
        WebSimpleActivity web = payPage(null);
        WebView page = web.webView;
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "https://mclient.alipay.com/cashier/mobilepay.htm?out_trade_no=" + PayServer.lastOrder()));
        assertTrue(web.isFinishing());
        assertEquals("cancel", payResult());
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void payPageStaysOnAFailedImageAndClosesOnAFailedPage() {
        payByAlipay();
        toPay();
        WebSimpleActivity web = payPage(null);
        WebView page = web.webView;
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A failed load that is not the main frame, here the favicon, leaves the page open. A
        // failure of the main-frame load of the loaded URL then closes it.
        client.onReceivedError(page, request(System.getProperty("pay.server") + "favicon.ico", false), null);
        assertFalse(web.isFinishing());
        client.onReceivedError(page, request(shadowOf(page).getLastLoadedUrl(), true), null);
        assertTrue(web.isFinishing());
    }

    /** A load of the page (main frame) or of one of its parts. */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        // Only the URL and the main-frame flag vary. The other members return fixed values: a GET
        // method, no redirect, no gesture and empty headers.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }

    @Test
    public void unpaidOrderIsCheckedAfter2Then3And3SecondsThenCancelled() throws Exception {
        installWechat();
        startPay(600);
        ActivityController<DialogActivity> dialog = toPay();
        String order = order();
        // The query task is taken before the return so that its retryCount can be watched as
        // checks run.
        PayQueryTask query = PayManager.getInstance().getPayFlow();
        comeBack(dialog);
        // Check 1 runs on the return. Checks 2, 3 and 4 follow after 2000, 3000 and 3000 ms, and
        // the pay is then cancelled with the stub having counted four checks.
        long[] delays = {2000, 3000, 3000};
        for (int check = 1; check <= 3; check++) {
            int done = check;
            waitFor(() -> query.retryCount == done);
            assertEquals(String.valueOf(check), PayServer.order(order, "checks"));
            // Each step advances the clock 1 ms short of the due delay. It then sleeps 100 ms of
            // real time so that an early check could reach the stub, asserts the count is
            // unchanged, and advances the last millisecond.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delays[check - 1] - 1));
            Thread.sleep(100);
            assertEquals(String.valueOf(check), PayServer.order(order, "checks"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
        assertEquals("cancel", payResult());
        assertEquals("4", PayServer.order(order, "checks"));
    }

    @Test
    public void payIsRefusedBeforeLoginAndWhilePayingIsClosed() {
        pay(600);
        // Paying before any login fails with -130 and starts nothing.
        assertEquals("fail -130", payResult());
        PayServer.payChannels = "";
        reinit();
        logInPlayer();
        pay(600);
        // After login, paying with an empty channel list fails with -131, and no screen is
        // started.
        assertEquals("fail -131", payResult());
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void closingThePayScreenCancelsAndAFailedOrderReachesTheGame() {
        startPay(600);
        click(opens(PayDetailActivity.class), "ic_close");
        assertEquals("cancel", payResult());
        pay(0);
        ActivityController<DialogActivity> dialog = toPay();
        // The zero-amount order fails with 3002, shows the placeorder_fail toast and closes the
        // dialog.
        assertEquals("fail 3002", payResult());
        assertEquals(app.getString(ResourceUtil.getStringId("xiyoupay_pay_placeorder_fail")), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.get().isFinishing());
    }

    @Test
    public void roleUploadBindsTheGameUserToTheAccount() {
        logInPlayer();
        List<String> uploaded = new ArrayList<>();
        XiYouPay.getInstance().uploadUser(game, "role-1001", "12", new UploadUserCallback() {
            public void onUploadUserSuccess(String userId, String role, String roleLevel) {
                uploaded.add(userId + " " + role + " " + roleLevel);
            }

            public void onUploadUserFail(int code, String msg) {
                uploaded.add("fail " + code);
            }
        });
        waitFor(() -> !uploaded.isEmpty());
        // The callback reports UserManager's user id together with the role and level exactly as
        // they were passed in.
        assertEquals(UserManager.getInstance().getUserId() + " role-1001 12", uploaded.get(0));
        // The stored user record must pick up role-1001 as its game user id. This is waited for
        // rather than checked at once.
        waitFor(() -> "role-1001".equals(UserManager.getInstance().findUserByName("player01").getGameUserId()));
    }
}
