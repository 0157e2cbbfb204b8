/*
 * Builds the SDK start-up splash view and runs the init handshake with the server. The constructor
 * inflates the view and picks a splash image, then checks the app id, key and channel and posts
 * requestInit to the UI thread. requestInit sends the channel code to /init. On success it sets
 * the login and floating lock statuses on the shared setting, caches both splash URLs for the next
 * start, and stores the whole response in InitDataStore. Outcomes go to the manager's init
 * callback: 103 on failures other than a missing setting, and 101 two seconds after a success,
 * once the dialog is dismissed.
 */
package com.daldara.game.sdk.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.daldara.game.common.PostHelper;
import com.daldara.game.common.volley.image.ImageFetcher;
import com.daldara.game.sdk.DaldaRaSdkManager;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.account.ChannelStore;
import com.daldara.game.sdk.account.SdkHelper;
import com.daldara.game.sdk.account.SignUtils;
import com.daldara.game.sdk.login.InitDataStore;
import com.daldara.game.sdk.login.UserInitParser;
import com.daldara.game.sdk.user.model.UserInitRes;
import com.daldara.game.sdk.pay.LoggingCallback;
import com.daldara.game.sdk.pay.RequestParams;
import com.daldara.game.sdk.platform.PlatformLauncher;
import com.daldara.game.sdk.widget.BaseDialog;

import app.core.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

public class InitView {
    private PlatformLauncher.Callback listener;
    private Activity activity;
    private View view;
    private BaseDialog dialog;
    private DaldaRaSdkSetting settings;
    private boolean started = false;
    /**
     * Set true on each failure path of the init request, including the missing-setting case, which
     * sends no callback.
     */
    private boolean initFailed = false;

    /**
     * Order matters: loadSplashImage runs first so getView already has a view to return when the
     * constructor ends, while the network request is only posted and starts later.
     */
    public InitView(Activity activity,
                    BaseDialog dialog,
                    DaldaRaSdkSetting settings,
                    PlatformLauncher.Callback listener) {
        this.listener = listener;
        this.activity = activity;
        this.dialog = dialog;
        this.settings = settings;
        loadSplashImage();
        checkConfig();
    }

    private void checkConfig() {
        // Each of the three checks reports its own 103 result, so two empty values give two
        // callbacks; none of them returns early, so requestInit is still posted afterwards.
        if (SdkHelper.getInstance().isEmptyString(DaldaRaSdkManager.getInstance().getSetting().getAppid())) {
            DaldaRaSdkManager.getInstance().getInitCallback().onResult(103, "APPID未设置！");
        }
        if (SdkHelper.getInstance().isEmptyString(DaldaRaSdkManager.getInstance().getSetting().getAppkey())) {
            DaldaRaSdkManager.getInstance().getInitCallback().onResult(103, "APPKEY未设置！");
        }
        if (SdkHelper.getInstance().isEmptyString(DaldaRaSdkManager.getChannel())) {
            DaldaRaSdkManager.getInstance().getInitCallback().onResult(103, "CHANNEL未设置！");
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestInit();
            }
        });
    }

    private void loadSplashImage() {
        view = View.inflate(activity, ResourceUtil.getLayoutId("br_init_view"), null);
        ImageView background = (ImageView) view.findViewById(ResourceUtil.getViewId("br_initViewBackground"));

        String splashUrl;
        int splashId;
        // Only an exact SCREEN_ORIENTATION_PORTRAIT takes this branch; any other orientation value
        // uses the landscape assets. The URL is the one cached by an earlier successful init, and
        // the placeholder is the setting's drawable id when non-zero, else the bundled logo, e.g.
        // getSplashImgV() == 0 gives br_init_logo_p.
        if (settings.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) { // portrait
            splashUrl = ChannelStore.getInstance(activity).getSplashUrl(true);
            splashId = settings.getSplashImgV() != 0 ? settings.getSplashImgV() : ResourceUtil.getDrawableId("br_init_logo_p");
        } else {
            splashUrl = ChannelStore.getInstance(activity).getSplashUrl(false);
            splashId = settings.getSplashImgH() != 0 ? settings.getSplashImgH() : ResourceUtil.getDrawableId("br_init_logo_h");

        }
        ImageFetcher.with(activity)
                .load(splashUrl)
                .placeholder(splashId).into(background);
    }

    public View getView() {
        return view;
    }

    private void requestInit() {
        Map<String, String> initParams = new HashMap<>();
        initParams.put("channelCode", DaldaRaSdkManager.getChannel());
        PostHelper.sendPost(SignUtils.toUrl("/init"),
                new RequestParams(activity).addParams(initParams), new LoggingCallback() {
                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] body, Throwable error) {
                        String text = "游戏SDK初始化失败失败 statusCode(1) = " + statusCode + ((error != null) ? " _ " + error.getMessage() : "");
                        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                        initFailed = true;
                        DaldaRaSdkManager.getInstance().getInitCallback().onResult(103, "游戏SDK初始化失败");
                        if (error != null) {
                            error.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] body) {
                        // A missing manager setting stops here with only a toast and no init
                        // result, because the lock statuses below are written into that setting.
                        if (DaldaRaSdkManager.getInstance().getSetting() == null) {
                            initFailed = true;
                            Toast.makeText(activity, "游戏SDK初始化失败失败 DaldaraSdkSetting is null", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Only HTTP 200 is parsed; any other status falls to the else branch and
                        // reports 103.
                        if (statusCode == 200) {
                            UserInitRes res = UserInitParser.parse(new String(body));
                            Log.d("InitView","...");
                            // A body that UserInitParser cannot turn into a result gives null and
                            // is reported as a 103 failure, with the raw body shown in the toast.
                            if (res != null) {
                                Log.d("InitView", res.toString());
                            } else {
                                initFailed = true;
                                Toast.makeText(activity, "游戏SDK初始化失败失败 userInitRes is null " + new String(body), Toast.LENGTH_LONG).show();
                                DaldaRaSdkManager.getInstance().getInitCallback().onResult(103, "userInitRes is null");
                                return;
                            }
                            if (res.isSuccess()) {
                                // loginMode 2 sets login lock status 2; any other value sets 1
                                // and, unless the channel name is exactly yxchannelmain, also
                                // shows a short toast naming the channel.
                                if (res.getLoginMode() == 2) {
                                    DaldaRaSdkManager.getInstance().getSetting().setLockLoginChannelStatus(2);
                                } else {
                                    String channelName = DaldaRaSdkManager.getInstance().getChannelName();
                                    if (!TextUtils.equals(channelName,"yxchannelmain")){
                                        Toast.makeText(activity,"渠道未收录(" + channelName + ")",Toast.LENGTH_SHORT).show();
                                    }
                                    DaldaRaSdkManager.getInstance().getSetting().setLockLoginChannelStatus(1);
                                }

                                // floatingMode follows the same rule: 2 maps to 2, every other
                                // value to 1.
                                if (res.getFloatingMode() == 2) {
                                    DaldaRaSdkManager.getInstance().getSetting().setLockFloatingChannelStatus(2);
                                } else {
                                    DaldaRaSdkManager.getInstance().getSetting().setLockFloatingChannelStatus(1);
                                }
                                String splashP = res.getSplashP();
                                // A non-empty URL is cached for loadSplashImage on the next start
                                // and preloaded now; an empty or null one overwrites the cache
                                // with an empty string, so an earlier init's splash URL is not
                                // kept.
                                if (!TextUtils.isEmpty(splashP)) {
                                    ChannelStore.getInstance(activity).saveSplashUrl(true, splashP);
                                    ImageFetcher.with(activity).load(splashP).preload();
                                } else {
                                    ChannelStore.getInstance(activity).saveSplashUrl(true, "");
                                }

                                String splashH = res.getSplashH();
                                if (!TextUtils.isEmpty(splashH)) {
                                    ChannelStore.getInstance(activity).saveSplashUrl(false, splashH);
                                    ImageFetcher.with(activity).load(splashH).preload();
                                } else {
                                    ChannelStore.getInstance(activity).saveSplashUrl(false, "");
                                }
                                // Stored before the delayed dismissal, so the data is in place by
                                // the time 101 is sent.
                                InitDataStore.getInstance().store(res);
                                dismissAfterDelay();
                            } else {
                                // A parsed response with isSuccess false reports 103 with the
                                // server's own msg instead of a fixed text.
                                initFailed = true;
                                Toast.makeText(activity, "游戏SDK初始化失败失败 isSuccess = false", Toast.LENGTH_LONG).show();
                                DaldaRaSdkManager.getInstance().getInitCallback().onResult(103, res.getMsg());
                            }
                        } else {
                            initFailed = true;
                            Toast.makeText(activity, "游戏SDK初始化失败失败 statusCode(2) = " + statusCode, Toast.LENGTH_LONG).show();
                            DaldaRaSdkManager.getInstance().getInitCallback().onResult(103, "游戏SDKSDK初始化失败");
                        }

                    }
                });
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the caller's thread needs one. After
     * 2000 ms the dialog closes, the launcher listener (if set) gets onFinish, and only then is
     * 101 sent; 101 is sent nowhere else in this class.
     */
    public void dismissAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                if (listener != null) {
                    listener.onFinish();
                }
                DaldaRaSdkManager.getInstance().getInitCallback().onResult(101,"游戏SDK初始化成功");
            }
        }, 2000L);
    }

}
