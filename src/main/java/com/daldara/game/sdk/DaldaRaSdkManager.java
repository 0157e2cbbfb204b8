/*
 * A process-wide singleton that the game calls for init, login, pay, role upload, logout, the
 * floating ball, back-key exit and forwarding of activity lifecycle events. init must run first on
 * the main thread. It keeps a copy of the settings, loads an optional platform SDK and ads SDK
 * through plugin loaders, and then either starts the platform directly or first requests a device
 * ID. Later calls check InitDataStore and share the stored state: the most recent activity, the
 * settings, the listener for each operation, and the static channel and payInfo. The get*Callback
 * factories give other components callbacks that pass results to the game's stored listeners and,
 * for some result codes, also notify the ads SDK.
 */
package com.daldara.game.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.URLUtil;

import app.core.DeviceInfo;

import com.bytedance.hume.readapk.HumeSDK;
import com.daldara.game.common.utils.ChannelResolver;
import com.daldara.game.sdk.account.AccountStore;
import com.daldara.game.sdk.account.SdkHelper;
import com.daldara.game.sdk.account.SignUtils;
import com.daldara.game.sdk.api.PlatformSdk;
import com.daldara.game.sdk.bulletin.BulletinNoticeDialog;
import com.daldara.game.sdk.deviceid.DeviceIdManager;
import com.daldara.game.sdk.deviceid.callback.DeviceIdCallback;
import com.daldara.game.sdk.deviceid.model.GameConfig;
import com.daldara.game.sdk.lifecycle.TopActivityTracker;
import com.daldara.game.sdk.login.FloatingConfig;
import com.daldara.game.sdk.login.InitDataStore;
import com.daldara.game.sdk.user.model.GameRoleInfo;
import com.daldara.game.sdk.platform.PayLauncher;
import com.daldara.game.sdk.platform.PayManager;
import com.daldara.game.sdk.platform.IPlatformSdk;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.platform.PlatformLauncher;
import com.daldara.game.sdk.platform.PlatformLogin;
import com.daldara.game.sdk.platform.PlatformCallBackListener;
import com.daldara.game.sdk.platform.PlatformManager;
import com.daldara.game.sdk.plugin.AdsSdkPluginLoader;
import com.daldara.game.sdk.plugin.AutoSdkPluginLoader;
import com.daldara.game.sdk.report.RoleReporter;
import com.daldara.game.sdk.view.center.ExitConfirmDialog;
import com.daldara.game.sdk.view.center.GameUpdateDialog;
import com.daldara.game.sdk.widget.floating.FloatingWindow;

/**
 * SDK 对外接口的实现类
 */
public class DaldaRaSdkManager {

    public static String TAG = "DaldaRaSdk";

    /**
     * Created lazily by getInstance and set back to null in onDestroy, so the next getInstance
     * after onDestroy builds a new manager whose instance fields start empty.
     */
    private static DaldaRaSdkManager instance;

    /**
     * Holds the copy made in init and is null before init; login and logout report "not
     * initialized" while it is null.
     */
    private DaldaRaSdkSetting setting;

    /**
     * Overwritten by most public entry points, so the callbacks built by the get*Callback methods
     * act on whichever activity was passed most recently, not on the one that started the
     * operation.
     */
    private Activity activity;

    /**
     * Set by init and read by the callback from getInitCallback, which passes every init result on
     * to it.
     */
    private ResultCallback initListener;

    /**
     * Set by login before any check runs, and read by getAuthCallback and getLoginCallback, so
     * login must have run before those callbacks fire.
     */
    private ResultCallback loginListener;

    /**
     * Set by pay only after every check passes, so a rejected pay call leaves the previous
     * listener in place for getPayCallback.
     */
    private ResultCallback payListener;

    private ResultCallback exitListener;

    /**
     * Set by logout after the null check; every logout result, from the platform or from the local
     * path, is reported through it.
     */
    private ResultCallback logoutListener;

    /**
     * Given to the platform as its logout listener, either at once in setPlatformListener or later
     * in initPlatform; getLogoutCallback returns null while it is unset.
     */
    private ResultCallback platformListener;

    /**
     * 当前支付信息
     */
    public static PayData payInfo;

    /**
     * 平台SDK
     */
    private IPlatformSdk platform;

    /**
     * 广告SDK
     */
    private PlatformSdk adsPlatform;

    /**
     * Static and written only by resolveChannel during initPlatform, so getChannel returns null
     * before that and login and logout treat the SDK as uninitialized.
     */
    private static String channel;

    /**
     * Created on the first visible updateFloating with the activity current at that time, and
     * reused for every later show, hide and refresh.
     */
    private FloatingWindow floatingWindow;

    /**
     * 悬浮框状态，用以 resume 时恢复悬浮框
     */
    private boolean floatingShown = false;

    /**
     * Double-checked lock: the inner null check stops two threads that both passed the outer check
     * from each building an instance.
     */
    public static DaldaRaSdkManager getInstance() {
        if (instance == null) {
            synchronized (DaldaRaSdkManager.class) {
                if (instance == null) {
                    instance = new DaldaRaSdkManager();
                }
            }
        }
        return instance;
    }

    private DaldaRaSdkManager() {
    }

    /**
     * 多渠道参数
     */
    private String channelName = "yxchannelmain";

    /**
     * Time in milliseconds of the last pay call that got past the 3-second throttle. It is updated
     * before any validation, so a call rejected for a missing login still starts a new window.
     */
    private long lastPayTime;

    /**
     * SDK 初始化接口，所有的业务流程必须先走这一步
     * @param activity 上下文
     * @param setting 设置
     * @param callback 回调
     * @throws SDKCallbackListenerNullException SDK回调监听器listener为空
     */
    
    public void init(final Activity activity, DaldaRaSdkSetting setting, ResultCallback callback) throws SDKCallbackListenerNullException {
        // Logs the entry together with a fixed version string.
        SdkHelper.getInstance().log("init", "v9.2.0");
        // Only a null callback throws; every other problem below is reported through the callback
        // with code 103.
        if (callback == null) {
            throw new SDKCallbackListenerNullException("回调侦听器（listener）为空");
        }
        if (activity == null) {
            callback.onResult(103, "Context 上下文不存在");
            return;
        }
        // Runs before the setting check, so DeviceInfo is initialized even when init then fails
        // because setting is null.
        DeviceInfo.init(activity.getApplication());
        if (setting == null) {
            callback.onResult(103, "DaldaRaSdkSetting不能为空");
            return;
        }
        // Initialization touches views and dialogs, so it is rejected unless the calling thread's
        // looper is the main looper.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            callback.onResult(103, "请在主线程执行初始化");
            return;
        }
        // A new DaldaRaSdkSetting is built from the caller's object and kept. Its DEBUG flag drives
        // SignUtils debug mode.
        this.setting = new DaldaRaSdkSetting(setting);
        SignUtils.debugMode = this.setting.isDEBUG();
        this.activity = activity;
        this.initListener = callback;
        // The result is ignored here, so init goes on even without a network; login, logout and
        // pay do check it.
        SdkHelper.getInstance().checkNetworkAndWarn(this.activity.getApplication());

        // Loaded only once; repeated init calls reuse the ads SDK found the first time.
        if (this.adsPlatform == null) {
            this.adsPlatform = AdsSdkPluginLoader.getInstance().getAdsPlatformSdk();
        }

        if (adsPlatform != null) Log.i(TAG, "adsPlatform: " + adsPlatform.getName());

        // onCreate may already have loaded the platform, in which case the existing object is
        // kept.
        if (this.platform == null) {
            this.platform = AutoSdkPluginLoader.getInstance().getAutoPlatformSdk();
        }

        SdkHelper.getInstance().setLoggingDisabled(platform != null);
        // A non-empty platform name replaces the default channelName, which then also becomes the
        // last fallback in resolveChannel.
        if (null != platform && !TextUtils.isEmpty(platform.getPlatformName(activity))) {
            Log.i(TAG, "platformName" + platform);
            this.channelName = platform.getPlatformName(activity);
        }
        if (platform == null) {
            SdkHelper.getInstance().logCallStack("initTrace");
        }

        // With a platform the device-ID request is skipped. Without one, initPlatform runs only
        // once DeviceIdManager calls back, and requestDeviceId allows 3000 ms for that.
        if (platform != null) {
            initPlatform(activity);
        } else {
            requestDeviceId(this.activity, new DeviceIdCallback() {
                @Override
                public void onResult(GameConfig gameConfig) {
                    SdkHelper.getInstance().toJson(gameConfig);
                    initPlatform(activity);
                }
            });
        }
    }

    /**
     * Resolves the channel first so that getChannel is set before the platform starts. It attaches
     * a platform listener that was registered before init, and gives the platform (which may be
     * null) to PayManager and PlatformManager before PlatformLauncher starts it.
     */
    private void initPlatform(final Activity activity) {
        resolveChannel(activity);

        Log.i(TAG, "platformName = " + channelName + " _ channel = " + channel);

        if (platform != null && platformListener != null) {
            platform.setOnLogoutListener(platformListener);
        }
        PayManager.getInstance().setPlatform(platform);
        PlatformManager.getInstance(this.activity).setPlatform(platform);

        new PlatformLauncher(activity, setting, platform).initPlatform(new PlatformLauncher.Callback() {

            @Override
            public void onFinish() {
                // With no platform, onFinish does nothing more here.
                if (platform != null) {
                    platform.onLiuLianInitComplete(DaldaRaSdkManager.this.activity, setting);
                }
            }
        });
    }

    /**
     * SDK 登录接口
     *
     * @param activity 上下文
     * @param callback  登录结果回调
     * @throws SDKCallbackListenerNullException callback参数为NULL, 抛出异常
     */
    
    public void login(final Activity activity, final ResultCallback callback) throws SDKCallbackListenerNullException {
        // The activity is stored before the callback check, so even a call that then throws has
        // already replaced the stored activity.
        this.activity = activity;
        SdkHelper.getInstance().log("login", null);

        if (callback == null) {
            throw new SDKCallbackListenerNullException("登录回调侦听器（listener）为空！");
        }
        this.loginListener = callback;

        // Login needs init to have run: settings with appid and appkey, a resolved channel, and
        // InitDataStore marked initialized. Any gap is reported as 211.
        if (setting == null ||
                SdkHelper.getInstance().isEmptyString(setting.getAppid()) ||
                SdkHelper.getInstance().isEmptyString(setting.getAppkey()) ||
                SdkHelper.getInstance().isEmptyString(getChannel()) ||
                !InitDataStore.getInstance().isInitialized()) {
            loginListener.onResult(211, "未初始化SDK！");
            return;
        }

        if (!SdkHelper.getInstance().checkNetworkAndWarn(activity)) {
            loginListener.onResult(211, "网络不可用");
            return;
        }

        // 如果有需要弹出更新对话框，则只有对话框关闭后才继续登录
        if (URLUtil.isNetworkUrl(InitDataStore.getInstance().getDUrl())) {
            Log.e(TAG, "Has update, force: " + InitDataStore.getInstance().isUp() + ", " + InitDataStore.getInstance().getDUrl());
            // The login flow continues from onDismiss whatever way the dialog closes, so login
            // starts only after the update dialog is gone.
            Dialog dialog = new GameUpdateDialog(this.activity, InitDataStore.getInstance().getDUrl(), InitDataStore.getInstance().isUp());
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    checkBulletinAndLogin(activity);
                }
            });
            dialog.show();
        } else {
            checkBulletinAndLogin(activity);
        }
    }

    /**
     * The bulletin step comes second: with no bulletin URL the platform login starts at once,
     * otherwise it waits until the notice dialog reports onClose.
     */
    private void checkBulletinAndLogin(final Activity activity) {
        String url = InitDataStore.getInstance().getBulletinUrl();
        if (TextUtils.isEmpty(url)) {
            new PlatformLogin(activity, setting, platform, getLoginCallback()).login(false);
        } else {
            new BulletinNoticeDialog(this.activity, url, new BulletinNoticeDialog.OnCloseListener() {
                @Override
                public void onClose() {
                    new PlatformLogin(activity, setting, platform, getLoginCallback()).login(false);
                }
            }).show();
        }
    }

    /**
     * Reached from getAuthCallback on result code 210. It stores the activity and opens the SDK
     * activity through PayLauncher.
     */
    private void startRealNameAuth(final Activity activity) {
        this.activity = activity;
        PayLauncher payLauncher = new PayLauncher(activity);
        payLauncher.openSdkActivity();
    }

    /**
     * 支付接口，进行支付动作
     *
     * @param activity 上下文
     * @param payInfo     支付道具信息
     * @param callback     支付回调函数
     * @throws SDKCallbackListenerNullException 支付回调监听器（listener）为空
     */
    public void pay(final Activity activity, PayData payInfo, ResultCallback callback) throws SDKCallbackListenerNullException {
        SdkHelper.getInstance().log("pay", payInfo);

        // The throttle comes before the callback check. For example, with calls at 10000 ms and
        // 12000 ms the difference is 2000 < 3000, so the second call returns without any callback;
        // a call at 13000 ms would go on.
        if (System.currentTimeMillis() - lastPayTime < 3000) {
            return;
        }

        lastPayTime = System.currentTimeMillis();

        // Because of the throttle above, a throttled call with a null callback returns quietly
        // instead of throwing.
        if (callback == null) {
            throw new SDKCallbackListenerNullException("回调侦听器（listener）为空");
        }

        // Every pay failure below uses code 222, and only the message tells the cases apart.
        if (!InitDataStore.getInstance().isInitialized()) {
            callback.onResult(222, "SDK未初始化成功");
            return;
        }

        if (activity == null) {
            callback.onResult(222, "Context 上下文不存在");
            return;
        }
        this.activity = activity;

        if (!SdkHelper.getInstance().checkNetworkAndWarn(activity)) {
            callback.onResult(222, "网络不可用");
            return;
        }


        if (!AccountStore.getInstance(activity).isLoggedIn()) {
            callback.onResult(222, "玩家未登录");
            return;
        }

        // The listener and order data are stored only after every check passes. PayManager then
        // takes over, and results reach the game through getPayCallback.
        this.payListener = callback;
        // Static and shared; getPayCallback later writes the order number into this same object.
        DaldaRaSdkManager.payInfo = payInfo;
        PayManager.getInstance().init(activity);
    }

    /**
     * 上传游戏角色信息，接入方游戏有游戏角色的概念
     *
     * @param activity 上下文
     * @param roleInfo 游戏角色数据类
     * @param callback 回调通用接口
     * @throws SDKCallbackListenerNullException 回调或角色信息为空
     */
    
    public void uploadRole(final Activity activity, GameRoleInfo roleInfo, ResultCallback callback) throws SDKCallbackListenerNullException {
        SdkHelper.getInstance().log("upRole", roleInfo);

        if (callback == null) {
            throw new SDKCallbackListenerNullException("登录回调侦听器（listener）为空！");
        }
        // A null role object throws the same exception type as a null listener.
        if (roleInfo == null) {
            throw new SDKCallbackListenerNullException("角色信息对象为空（gameRoleInfo）为空！");
        }
        if (!InitDataStore.getInstance().isInitialized()) {
            callback.onResult(103, "SDK未初始化成功");
            return;
        }
        // The game's callback goes to RoleReporter. After that the platform SDK gets the role
        // through commitGameRole and the ads SDK through login, in that order.
        RoleReporter.getInstance(activity).uploadRole(callback, roleInfo);

        if (platform != null) {
            platform.commitGameRole(activity, roleInfo);
        }
        if (adsPlatform != null) {
            adsPlatform.login(activity, roleInfo);
        }
    }

    /**
     * 账户退出接口
     *
     * @param activity 上下文
     * @param callback     登出账号的结果回调
     * @throws SDKCallbackListenerNullException 回调侦听器为空
     */

    public void logout(final Activity activity, final ResultCallback callback) throws SDKCallbackListenerNullException {
        // Like login, the activity and listener are stored before the checks; failures here use
        // code 272.
        this.activity = activity;
        SdkHelper.getInstance().log("logout", null);
        if (callback == null) {
            throw new SDKCallbackListenerNullException("退出回调侦听器（listener）为空！");
        }
        this.logoutListener = callback;

        if (setting == null
                || SdkHelper.getInstance().isEmptyString(setting.getAppid())
                || SdkHelper.getInstance().isEmptyString(setting.getAppkey())
                || SdkHelper.getInstance().isEmptyString(getChannel())
                || !InitDataStore.getInstance().isInitialized()) {
            logoutListener.onResult(272, "未初始化SDK！");
            return;
        }

        if (!SdkHelper.getInstance().checkNetworkAndWarn(activity)) {
            logoutListener.onResult(272, "网络不可用");
            return;
        }

        // With a platform, the result comes from logoutPlatformSDK: 12 gives 271, 13 gives 272, and any
        // other code gives no callback. Without a platform, the local account is cleared and the
        // floating ball hidden before 271 is reported.
        if (platform != null) {
            platform.logoutPlatformSDK(activity, new PlatformCallBackListener() {
                @Override
                public void callBack(int code, String msg, boolean isForce) {
                    switch (code) {
                        case 12:
                            logoutListener.onResult(271, "SDK登出成功");
                            break;
                        case 13:
                            logoutListener.onResult(272, "SDK账号登出失败");
                            break;
                    }
                }
            });

        } else {
            AccountStore.getInstance(this.activity).logout();
            hideFloating();
            logoutListener.onResult(271, "SDK登出成功");
        }
    }

    /**
     * 获取设备标识
     * @param activity 上下文
     * @param callback 回调接口，返回GameConfig
     */
    public void requestDeviceId(Activity activity, DeviceIdCallback callback) {
        // The builder is configured on the shared DeviceIdManager with a 3000 ms timeout; the
        // result comes back through callback as a GameConfig.
        DeviceIdManager.getInstance()
                .withActivity(activity)
                .withCallback(callback)
                .withTimeout(3000L)
                .start();
    }

    /**
     * 显示悬浮球
     * @param activity 上下文
     */
    public void showFloating(Activity activity) {
        SdkHelper.getInstance().log("showFloating", null);
        if (!InitDataStore.getInstance().isInitialized()) {
            Log.i(TAG, "游戏SDK未初始化成功，不执行 showFloatingButton");
            return;
        }

        // floatingShown is set even when the ball cannot be shown yet, for example before login,
        // so the next onResume tries again.
        this.activity = activity;
        floatingShown = true;

        updateFloating(true);
        // Refresh runs on a window that already exists even when updateFloating returned early,
        // for example because the player is logged out.
        if (floatingWindow != null) {
            floatingWindow.refresh();
        }

        // Status 2 hands the floating ball to the platform through showFloatView and closeFloatView. Status 1 uses
        // the SDK's own FloatingWindow in updateFloating.
        if (platform == null || setting == null) {
            return;
        }
        if (setting.getLockFloatingChannelStatus() == 2) {
            platform.showFloatView(this.activity);
        }
    }

    /**
     * 隐藏悬浮球
     */
    public void hideFloating() {
        SdkHelper.getInstance().log("hideFloating", null);
        if (!InitDataStore.getInstance().isInitialized()) {
            Log.i(TAG, "游戏SDK未初始化成功，不执行 hideFloatingButton");
            return;
        }

        // Clearing floatingShown stops onResume from bringing the ball back.
        updateFloating(false);
        floatingShown = false;

        if (platform == null || setting == null) {
            return;
        }
        if (setting.getLockFloatingChannelStatus() == 2) {
            platform.closeFloatView(this.activity);
        }
    }

    /**
     * Only lock status 1 uses the SDK's own window. Showing needs a logged-in account and floating
     * items from FloatingConfig; hiding needs a window created earlier.
     */
    private void updateFloating(boolean visible) {
        if (setting == null || setting.getLockFloatingChannelStatus() != 1) {
            return;
        }

        if (visible) {
            Log.i(TAG, "开始悬浮框调用");
            if (!AccountStore.getInstance(this.activity).isLoggedIn() || FloatingConfig.getInstance().getFloatingItems() == null) {
                Log.i(TAG, "悬浮框调用异常:请先登录");
                return;
            }

            if (floatingWindow == null) {
                floatingWindow = new FloatingWindow(this.activity);
            }

            floatingWindow.show();

        } else {
            if (floatingWindow == null) {
                Log.i(TAG, "悬浮框隐藏失败（当前没有显示）");
                return;
            }

            floatingWindow.hide();
        }
    }

    /**
     * Can load the platform before init, so its lifecycle sees onCreate. The ads SDK is loaded
     * only by init, so on a first launch adsPlatform is still null here; when present it gets
     * onCreate directly rather than through getLifecycle.
     */
    public void onCreate(Activity activity) {
        SdkHelper.getInstance().log("Lifecycle", "onCreate");

        if (this.platform == null) {
            this.platform = AutoSdkPluginLoader.getInstance().getAutoPlatformSdk();
        }

        if (platform != null && platform.getLifecycle() != null) {
            platform.getLifecycle().onCreate(activity, activity.getIntent());
        }

        if (adsPlatform != null) {
            adsPlatform.onCreate(activity);
        }
    }

    public void onStart(Activity activity) {
        SdkHelper.getInstance().log("Lifecycle", "onStart");

        if (platform != null && platform.getLifecycle() != null) {
            platform.getLifecycle().onStart(activity);
        }

        if (adsPlatform != null && adsPlatform.getLifecycle() != null) {
            adsPlatform.getLifecycle().onStart(activity);
        }
    }

    public void onRestart(Activity activity) {
        SdkHelper.getInstance().log("Lifecycle", "onRestart");

        if (platform != null && platform.getLifecycle() != null) {
            platform.getLifecycle().onRestart(activity);
        }

        if (adsPlatform != null && adsPlatform.getLifecycle() != null) {
            adsPlatform.getLifecycle().onRestart(activity);
        }
    }

    public void onPause(Activity activity) {
        SdkHelper.getInstance().log("Lifecycle", "onPause");
        // Hides the window without clearing floatingShown, so onResume shows it again.
        updateFloating(false);

        if (platform != null && platform.getLifecycle() != null) {
            platform.getLifecycle().onPause(activity);
        }

        if (adsPlatform != null && adsPlatform.getLifecycle() != null) {
            adsPlatform.getLifecycle().onPause(activity);
        }
    }

    public void onResume(Activity activity) {
        SdkHelper.getInstance().log("Lifecycle", "onResume");
        // 如果此前悬浮框处于显示状态，则重新显示悬浮框
        if (floatingShown) {
            // showFloating runs before the platform's onResume, and it also replaces the stored
            // activity.
            showFloating(activity);
        }

        if (platform != null && platform.getLifecycle() != null) {
            platform.getLifecycle().onResume(activity);
        }

        // The ads SDK gets onResume directly rather than through its lifecycle object.
        if (adsPlatform != null) {
            adsPlatform.onResume(activity);
        }
    }

    public void onStop(Activity activity) {
        SdkHelper.getInstance().log("Lifecycle", "onStop");

        if (platform != null && platform.getLifecycle() != null) {
            platform.getLifecycle().onStop(activity);
        }

        if (adsPlatform != null && adsPlatform.getLifecycle() != null) {
            adsPlatform.getLifecycle().onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        SdkHelper.getInstance().log("Lifecycle", "onDestroy");

        if (platform != null) {
            if (platform.getLifecycle() != null) {
                platform.getLifecycle().onDestroy(activity);
            }
        }

        if (adsPlatform != null && adsPlatform.getLifecycle() != null) {
            adsPlatform.getLifecycle().onDestroy(activity);
        }

        // After the forwarding, the tracker is unregistered from the application and the stored
        // references are cleared. The static channel and payInfo keep their values, and init must
        // run again on the new instance.
        TopActivityTracker.unregister(activity.getApplication());

        this.activity = null;
        initListener = null;
        loginListener = null;
        platformListener = null;
        payListener = null;
        platform = null;
        instance = null;
        exitListener = null;
    }

    public void onNewIntent(Activity activity, Intent intent) {
        SdkHelper.getInstance().log("Lifecycle", "onNewIntent");

        if (platform != null) {
            if (platform.getLifecycle() != null) {
                platform.getLifecycle().onNewIntent(activity, intent);
            }
        }

        if (adsPlatform != null && adsPlatform.getLifecycle() != null) {
            adsPlatform.getLifecycle().onNewIntent(activity, intent);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SdkHelper.getInstance().log("Lifecycle", "onActivityResult");

        if (platform != null) {
            if (platform.getLifecycle() != null) {
                platform.getLifecycle().onActivityResult(activity, requestCode, resultCode, data);
            }
        }

        if (adsPlatform != null && adsPlatform.getLifecycle() != null) {
            adsPlatform.getLifecycle().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * This can be called before or after init. If the platform loads later, initPlatform attaches
     * the listener.
     */
    public void setPlatformListener(ResultCallback platformListener) {
        // Storing the listener also covers the case where the platform loads later, since
        // initPlatform reads this field.
        this.platformListener = platformListener;

        if (platform != null) {
            platform.setOnLogoutListener(this.platformListener);
        }
    }

    /**
     * 主活动用于处理关闭事件 (KEYCODE_BACK) 离开游戏的函数。<br/>
     * 请记住在活动处理 KEYCODE_BACK 中调用此函数，否则无法显示退出对话框。<br/>
     *
     * @param activity 用于显示对话框的活动上下文。
     * @param keyCode  按键代码，按下了什么键
     * @param event    事件类型，UP 或 DOWN
     * @param listener 关闭事件产生时的回调事件
     * @return 如果事件已消耗，则为 true，否则为 false。
     */
    public boolean handleBackKey(final Activity activity, int keyCode, KeyEvent event, final ResultCallback
            listener) {
        // The key and action strings are used only for the log line.
        String eventTypeString = event == null ? "UNKNOWN" :
                event.getAction() == KeyEvent.ACTION_DOWN ? "DOWN" : "WTF";
        String keyString = keyCode == KeyEvent.KEYCODE_BACK ? "BACK" : "UNKNOWN";
        SdkHelper.getInstance().log("exitGame", eventTypeString + "," + keyString);

        // When a platform exists, it alone decides whether the key is consumed and what the
        // listener hears.
        if (platform != null) {
            return platform.exitGame(activity, keyCode, event, listener);
        }
        // With no platform and no listener the method returns false, so the activity keeps its
        // default back-key handling.
        if (listener != null) {
            ExitConfirmDialog exitConfirmDialog = new ExitConfirmDialog(activity, new ResultCallback() {
                @Override
                public void onResult(int actionCode, String msg) {
                    // Every code except 241 is passed on with a null message. On 241 the ads SDK
                    // gets onResume with the stored activity before the listener is told.
                    if (actionCode != 241) {
                        listener.onResult(actionCode, null);
                    } else {
                        if (adsPlatform != null) {
                            adsPlatform.onResume(DaldaRaSdkManager.this.activity);
                        }
                        listener.onResult(241, null);
                    }
                }
            });
            exitConfirmDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Static, so it can be read without an instance; it holds whatever resolveChannel last stored.
     */
    public static String getChannel() {
        return channel;
    }

    public DaldaRaSdkSetting getSetting() {
        return setting;
    }

    /**
     * 获取初始化的回调
     *
     * @return SDK初始化的回调
     */
    public ResultCallback getInitCallback() {
        // A new callback object is built on each call. On code 101 the ads SDK is initialized with
        // the current settings before the result is logged and passed to initListener.
        return new ResultCallback() {
            @Override
            public void onResult(int resultCode, String resultMsg) {
                if (adsPlatform != null && resultCode == 101) {
                    adsPlatform.init(activity, getSetting());
                }
                SdkHelper.getInstance().log("init", resultMsg);
                initListener.onResult(resultCode, resultMsg);
            }
        };
    }

    /**
     * 获取登录前置流程的回调，结果码为 210 时打开 SDK 页面，否则转给登录回调
     *
     * @return 登录前置流程的回调
     */
    public ResultCallback getAuthCallback() {
        // Code 210 opens the SDK activity through startRealNameAuth and does not reach
        // loginListener; every other code is passed on unchanged.
        return new ResultCallback() {
            @Override
            public void onResult(int resultCode, String resultMsg) {
                if (resultCode == 210) {
                    startRealNameAuth(activity);
                } else {
                    loginListener.onResult(resultCode, resultMsg);
                }
            }
        };
    }

    /**
     * 获取登录结果的回调
     *
     * @return 登录结果的回调
     */
    public ResultCallback getLoginCallback() {
        // The game hears every result first. On 210 the ads SDK also gets logout with the result
        // message.
        return new ResultCallback() {
            @Override
            public void onResult(int resultCode, String resultMsg) {
                loginListener.onResult(resultCode, resultMsg);
                SdkHelper.getInstance().log("login", resultMsg);

                if (resultCode == 210) {
                    if (adsPlatform != null) {
                        adsPlatform.logout(activity, resultMsg);
                    }
                }
            }
        };
    }

    /**
     * 获取支付结果的回调
     *
     * @return 支付结果的回调
     */
    public ResultCallback getPayCallback() {
        // Reads the static payInfo at call time, so a pay started later replaces the object that
        // this callback updates.
        return new ResultCallback() {
            @Override
            public void onResult(int resultCode, String resultMsg) {
                // On 223, resultMsg is written into the shared static payInfo as the order number
                // before the ads SDK reports it. The game listener is told first.
                payListener.onResult(resultCode, resultMsg);

                if (adsPlatform != null && resultCode == 223) {
                    DaldaRaSdkManager.payInfo.setBoRanOrderNum(resultMsg);
                    adsPlatform.pay(activity, payInfo);
                }
                SdkHelper.getInstance().log("pay", resultMsg);
            }
        };
    }

    /**
     * 获取账号注销的回调，结果转给平台回调
     *
     * @return 账号注销的回调
     */
    public ResultCallback getLogoutCallback() {
        // Null until a logout listener is set (setPlatformListener); the SDK's web pages check it.
        if (platformListener == null) {
            return null;
        }
        // The platform listener hears the result first. Codes 215 and 216 then send onCreate to
        // the ads SDK with the stored activity.
        return new ResultCallback() {
            @Override
            public void onResult(int resultCode, String resultMsg) {
                platformListener.onResult(resultCode, resultMsg);

                if (adsPlatform != null) {
                    switch (resultCode) {
                        case 215:
                        case 216:
                            adsPlatform.onCreate(activity);
                            break;
                    }
                }
                SdkHelper.getInstance().log("logout", resultMsg);
            }
        };
    }

    /**
     * 获取角色信息提交返回结果的回调
     *
     * @return 角色信息提交的回调
     */
    public ResultCallback getRoleCallback() {
        // Only code 200 reaches the ads SDK, together with the message; the game's own role
        // callback is handled by RoleReporter, not here.
        return new ResultCallback() {
            @Override
            public void onResult(int resultCode, String resultMsg) {
                if (adsPlatform != null && resultCode == 200) {
                    adsPlatform.submitRoleInfo(activity, resultMsg);
                }
            }
        };
    }

    /**
     * Holds the default name unless init replaced it with the platform's name.
     */
    public String getChannelName() {
        return channelName;
    }

    /**
     * Tries HumeSDK, then ChannelResolver, then channelName. For example, with "" from HumeSDK and
     * an empty result from ChannelResolver, channel becomes channelName. If HumeSDK throws, the
     * fallbacks are skipped and channel keeps its earlier value, which is null on the first run.
     */
    private void resolveChannel(Activity context) {
        try {
            channel = HumeSDK.getChannel(context);

            if (TextUtils.isEmpty(channel)) {
                channel = ChannelResolver.getChannel(context);
                if (TextUtils.isEmpty(channel)) {
                    channel = channelName;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
