/*
 * Bridges the game-facing SDK calls to a channel SDK manager and to the backend HTTP API. Activity
 * lifecycle calls are passed on to the channel SDK and the ad manager. initInterface runs
 * onCreate, which initializes the channel SDK once, then saves the context in a static field and
 * posts device info to FusionInit. login gets a token from the channel SDK, trades it at
 * FusionLogin, starts the update check and reports through wrapLoginInfo; payment books an order
 * at FusionPay and then pays through the channel SDK or an external link. Listeners, dialogs and
 * the context are static, so every instance shares them and the latest setter wins.
 */
package com.velvino;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.daldara.game.sdk.ResultCallback;
import com.daldara.game.sdk.SDKCallbackListenerNullException;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.DaldaRaSdkManager;
import com.daldara.game.sdk.user.model.GameRoleInfo;
import com.daldara.game.sdk.platform.PayData;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.velvino.common.network.request.HttpRequestClient;
import com.velvino.constants.AppConfig;
import com.velvino.constants.AppConstants;
import com.velvino.listener.ApiListenerInfo;
import com.velvino.listener.IDdtListener;
import com.velvino.listener.IKLExitListener;
import com.velvino.listener.IKLUserListener;
import com.velvino.listener.InitListener;
import com.velvino.listener.UserApiListenerInfo;
import com.velvino.log.LogUtils;
import com.velvino.manager.AccountManager;
import com.velvino.model.data.DeviceInfo;
import com.velvino.model.data.LoginMessageInfo;
import com.velvino.model.data.PaymentInfo;
import com.velvino.model.data.RoleData;
import com.velvino.model.protocol.bean.InitMsg;
import com.velvino.model.protocol.bean.LoginMessage;
import com.velvino.model.protocol.bean.ResCertificate;
import com.velvino.model.protocol.bean.UpdateApp;
import com.velvino.model.protocol.params.NoDataParams;
import com.velvino.model.protocol.params.RoleInfoParams;
import com.velvino.network.JrttTimeRequest;
import com.velvino.network.OnLineTimeRequest;
import com.velvino.othersdk.manager.AdManager;
import com.velvino.role.RoleUtils;
import com.velvino.tpsdk.model.data.Fgpy;
import com.velvino.tpsdk.model.data.Fguser;
import com.velvino.tpsdk.model.protocol.bean.RhPaymentInfo;
import com.velvino.tpsdk.model.protocol.params.FygInitParams;
import com.velvino.tpsdk.model.protocol.params.FygLoginParams;
import com.velvino.tpsdk.model.protocol.params.FygPayParams;
import com.velvino.ui.view.DdtWebView;
import com.velvino.utils.FloatUtils;
import com.velvino.utils.HashmapToJson;
import com.velvino.utils.SecurityUtils;
import com.velvino.utils.TimeReport;
import com.velvino.utils.ToastUtils;
import com.velvino.utils.Utils;
import com.velvino.view.Exitdialog;
import com.velvino.view.UpdataDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QMSDKClient extends VelviNo {
    /**
     * Login throttle flag: login sets it false, and mRunnable sets it back to true 2000 ms later.
     */
    private boolean canLogin = true;
    /**
     * Rebuilt on every CoerceUpdata call, so this holds only the newest forced-update dialog.
     */
    private static UpdataDialog coerceDialog;           //强制弹窗
    /**
     * Built only on the first SelectUpdata call and reused afterwards.
     */
    private static UpdataDialog selectDialog;           //选择弹窗
    /**
     * Set only by initInterface, after onCreate has returned. getContext returns it, and several
     * calls cast it to Activity, so initInterface must be given an Activity.
     */
    private static Context mContext;
    private DdtWebView mDdtWebView;
    private View mWeb;
    private Exitdialog exitdialog;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs this object, so
     * mRunnable runs on that thread.
     */
    private Handler mHandler = new Handler();

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            canLogin = true;
        }
    };

    @Override
    public Context getContext() {
        return mContext;
    }

    /**
     * Reads whatever AppConstants holds when it is called; startFusionLogin calls it right after
     * AccountManager.setLoginMessage. isLogining is cleared before the listener runs, so the
     * listener sees no login in progress.
     */
    @Override
    public void wrapLoginInfo() {
        LoginMessageInfo loginMsg = new LoginMessageInfo();
        loginMsg.setResult("success");
        loginMsg.setMsg("登录成功");
        loginMsg.setTime(AppConstants.time);
        loginMsg.setDologin_h5(AppConstants.dologin_h5);
        loginMsg.setUid(AppConstants.uid);
        loginMsg.setGametoken(AppConstants.gametoken);
        loginMsg.setSessid(AppConstants.Sessid);
        AppConfig.isLogining = false;
        if (mILoginListener != null) {
            mILoginListener.onSuccess(loginMsg);
        }
    }

    /**
     * Returns an empty string when no H5 login link is configured. Otherwise it signs ten fixed
     * parameters, several of them empty, and appends them to that link.
     */
    private String addParam() {
        if (TextUtils.isEmpty(AppConstants.H5LoginLink)) {
            return "";
        }

        Map<String, String> param = new HashMap<>();
        param.put("ddt_platform", "dadatu");
        param.put("ddt_uid", AppConstants.uid);
        param.put("ddt_openid", "");
        param.put("ddt_appid", AppConstants.appId + "");
        param.put("ddt_sid", "");
        param.put("ddt_time", AppConstants.time);
        param.put("ddt_extInfo", "");
        param.put("ddt_invited_role_id", "");
        param.put("ddt_callback_url", "");
        param.put("ddtType", "1");
        return assignSign(param, AppConstants.H5LoginLink);
    }

    /**
     * Keys are sorted in natural String order, and each pair is appended to url as "&key=value".
     * Only the values, in that order, followed by appKey, are hashed with MD5. Example: {b:"2",
     * a:"1"} with url "U" gives "U&a=1&b=2&ddt_sign=" plus the MD5 of "12" + appKey.
     */
    private String assignSign(Map<String, String> paramNames, String url) {
        StringBuilder sb = new StringBuilder();
        StringBuffer dataBuffer = new StringBuffer();
        sb.append(url);

        Object[] params = paramNames.keySet().toArray();
        Arrays.sort(params);

        for (Object key : params) {
            // A null value is signed and sent as an empty string, so null and "" give the same
            // signature.
            String value = paramNames.get(key) == null ? "" : paramNames.get(key);
            dataBuffer.append(value);
            sb.append("&");
            sb.append(key.toString());
            sb.append("=");
            sb.append(value);
        }
        // The key comes last and is part of the hash only; it never appears in the returned URL.
        dataBuffer.append(AppConstants.appKey);
        String signData = SecurityUtils.getMD5Str(dataBuffer.toString());
        sb.append("&ddt_sign=").append(signData);
        return sb.toString();
    }

    /**
     * The listener receives the H5 login address together with the signed link, which is "" when
     * no H5 link is configured.
     */
    @Override
    public void onLoadH5Url() {
        if (mILoginListener != null) {
            mILoginListener.onLoadH5Url(AppConstants.dologin_h5, addParam());
        }
    }

    @Override
    public void returnLogin(String code) {
        IKLUserListener iklUserListener = mIKLUserListener;
        if (iklUserListener != null) {
            iklUserListener.returnLogin(code);
        }
    }

    /**
     * Goes to the listener saved by the most recent payment call; if payment never ran, nothing is
     * called.
     */
    @Override
    public void payCallback(String code) {
        ApiListenerInfo listenerInfo = paylistener;
        if (listenerInfo != null) {
            listenerInfo.onSuccess(code);
        }
    }

    @Override
    public void exit(Activity context, final IKLExitListener exitlistener) {
        LogUtils.getInstance().checkSDKMethod("exit", context, exitlistener);
        // 243 means the exit was confirmed and 241 that the player stays, as the channel SDK sends
        // them. Any other code reaches neither listener method.
        DaldaRaSdkManager.getInstance().handleBackKey(context, 0, null, new ResultCallback() {

            @Override
            public void onResult(int resultCode, String resultMsg) {
                switch (resultCode) {
                    case 243: {
                        /**
                         * 退出成功
                         */
                        exitlistener.exitSuccess("success");
                        // The game's exitSuccess runs first, so anything it must do has to finish
                        // synchronously before the process ends here.
                        System.exit(0);
                        android.os.Process.killProcess(android.os.Process.myPid()); // 获取PID
                        break;
                    }
                    case 241: {
                        /**
                         * 退出被取消
                         */
                        exitlistener.fail("canel");
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        });

    }
    /**
     * Not assigned anywhere in this class.
     */
    private static ApiListenerInfo apiListenerInfo;
    /**
     * Set by payment, including calls that return early because uid is empty; thirdPay and
     * payCallback both report through it.
     */
    private static ApiListenerInfo paylistener;

    /**
     * Posts an empty body to the logout endpoint. Both handlers are empty, so the reply has no
     * effect on the local teardown in doSwitchAccount.
     */
    private void exitLogout(Activity activity) {
        HttpRequestClient.sendPostRequest("/Api/Member/Loginout", new NoDataParams(), Object.class, new HttpRequestClient.ResultHandler<Object>(activity) {
            @Override
            public void onSuccess(Object object, boolean result, String msg) {

            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * Uses the context saved by initInterface, so it must run after init. Once the channel answers,
     * the local login state is torn down and the game's user listener is told "success" whatever
     * code the channel returns.
     */
    @Override
    public void switchAccount() {
        LogUtils.getInstance().checkSDKMethod("switchAccount");
        try {
            DaldaRaSdkManager.getInstance().logout((Activity) getInstance().getContext(), new ResultCallback() {

                @Override
                public void onResult(int resultCode, String resultMsg) {
                    doSwitchAccount(false);
                    if (userApiListenerInfo != null) {
                        userApiListenerInfo.onLogout("success");
                    }
                }
            });
        } catch (SDKCallbackListenerNullException e1) {
            // When the channel SDK throws here, the callback never runs, so no teardown happens
            // and no listener is told.
            e1.printStackTrace();
        }
    }

    /**
     * Local logout: it sends the server logout, clears the login and float flags and the account,
     * cancels the online-time and report timers, hides the float and clears the ad user id. With
     * isReturn false (from switchAccount) the game hears only the "success" that switchAccount
     * sends; with isReturn true it also gets "switchAccount" from IKLUserListener.
     */
    @Override
    public void doSwitchAccount(boolean isReturn) {
        LogUtils.getInstance().d("切换账号", "isReturn:"+isReturn);

        // The cast needs the Activity saved by initInterface; any other context type throws here
        // before any state is cleared.
        exitLogout((Activity) getContext());
        AppConfig.isLogining = false;
        AppConfig.isShow = false;
        AccountManager.logout();
        OnLineTimeRequest.get().cancel();
        JrttTimeRequest.get().cancel();
        FloatUtils.getInstance().hideFloat();
        TimeReport.getInstance().cancelReport();
        AdManager.getInstance().setUserUniqueID(mContext, null);

        if (isReturn) {
            IKLUserListener iklUserListener = mIKLUserListener;
            if (iklUserListener != null) {
                iklUserListener.onLogout("switchAccount");
            }
        }
    }

    /**
     * With an empty uid it only logs and returns, and the listener is never called. Otherwise
     * every outcome reaches listener.onSuccess, and the bean's result field tells success from
     * failure.
     */
    @Override
    public void getCertificateData(Context context, IDdtListener<ResCertificate> listener) {
        if (TextUtils.isEmpty(AppConstants.uid)) {
            LogUtils.getInstance().e(null, "uid为空，请先登录！");
            return;
        }

        HttpRequestClient.sendPostRequest("/Api/Member/getcertificate", new NoDataParams(), ResCertificate.class, new HttpRequestClient.ResultHandler<ResCertificate>(context) {
            @Override
            public void onSuccess(ResCertificate bean, boolean result, String msg) {
                // A missing body still produces a bean, so the listener always gets a non-null
                // object carrying the server's result flag.
                if (bean == null) {
                    bean = new ResCertificate();
                }

                bean.setResult(result);
                LogUtils.getInstance().d("实名信息获取成功！", bean);
                listener.onSuccess(bean);
            }

            @Override
            public void onFailure(Throwable error) {
                LogUtils.getInstance().e(error, "实名信息获取失败！");
                // Transport errors become a bean with result false and the exception message, not
                // a separate failure call.
                ResCertificate bean = new ResCertificate();
                bean.setResult(false);
                bean.setMsg(error.getMessage());
                listener.onSuccess(bean);
            }
        });
    }

    private static UserApiListenerInfo userApiListenerInfo;

    /**
     * Replaces both static user listeners; passing null clears both, because instanceof is false
     * for null.
     */
    @Override
    public void setUserListener(UserApiListenerInfo userlistener) {
        LogUtils.getInstance().checkSDKMethod("setUserListener");
        userApiListenerInfo = userlistener;
        // A listener that also takes returnLogin and the "switchAccount" logout gets those too.
        mIKLUserListener = userlistener instanceof IKLUserListener ? (IKLUserListener) userlistener : null;
    }

    /**
     * Registered with the channel SDK in onCreate. Every result code, whatever its value, is
     * treated as a logout started by the channel.
     */
    private ResultCallback mSDKCallBackListener = new ResultCallback() {

        @Override
        public void onResult(int resultCode, String msg) {
            Log.e("setOnLogoutListener", "msg=" + msg + "   thread=" + Thread.currentThread().getName());
            // The channel logged the account out by itself: tear down here and tell the game it switches.
            doSwitchAccount(true);
            // If the user listener also implements IKLUserListener, this one object gets onLogout
            // twice: first "switchAccount" from doSwitchAccount, then the channel's message.
            if (userApiListenerInfo != null) {
                userApiListenerInfo.onLogout(msg);
            }
        }
    };

    /**
     * An empty uid returns before both the server report and the channel upload. If anything else
     * inside the try throws, it is logged and the channel upload below still runs.
     */
    @Override
    public void setExtData(Context context, RoleData roleData) {
        try {
            if (TextUtils.isEmpty(AppConstants.uid)) {
                LogUtils.getInstance().superLog(Log.WARN, "", null, "uid is null");
                return;
            }

            LogUtils.getInstance().d("角色上报", roleData);
            // A blank name falls back to the id: servername "" with serverid "s1" becomes "s1".
            // The same rule applies to the role name. Both changes are written back into the
            // caller's roleData.
            roleData.setServername(TextUtils.isEmpty(roleData.getServername()) ? roleData.getServerid() : roleData.getServername());
            roleData.setRolename(TextUtils.isEmpty(roleData.getRolename()) ? roleData.getRoleid() : roleData.getRolename());

            RoleInfoParams param = new RoleInfoParams(roleData.getServerid(), roleData.getServername(),
                    roleData.getRoleid(), roleData.getRolename(), roleData.getRolelevel());

            // The whole RoleData object is posted as the request body.
            HttpRequestClient.sendPostRequest("/Api/Rolemember/Roleinfo", roleData, Object.class, new HttpRequestClient.ResultHandler<Object>(context) {
                @Override
                public void onSuccess(Object object, boolean result, String msg) {
                    if (result) {
                        LogUtils.getInstance().d("角色上报成功", object, msg);
                    } else {
                        LogUtils.getInstance().e(null, "角色上报失败！", "masg=" + msg);
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    // Only transport failures hand roleData to RoleUtils. A false server result is
                    // only logged.
                    RoleUtils.getInstance().enqueue(roleData);
                    LogUtils.getInstance().e(error, "角色上报失败！");
                }
            });
        } catch (Exception e) {
            LogUtils.getInstance().e(e, "角色上报失败！", "msg=" + e.getMessage());
        }
        // Runs right after the server request is queued, without waiting for its reply.
        GameRoleInfo role = new GameRoleInfo();
        // createRole maps to 3, enterServer to 2 and levelUp to 4; any other scene leaves the
        // upload type at GameRoleInfo's default.
        if("createRole".equals(roleData.getScene_Id())){
            role.setUploadType(3);
        }else if("enterServer".equals(roleData.getScene_Id())){
            role.setUploadType(2);
        }else if("levelUp".equals(roleData.getScene_Id())){
            role.setUploadType(4);
        }
        role.setServerId(roleData.getServerid());
        role.setServerName(roleData.getServername());
        role.setRoleId(roleData.getRoleid());
        role.setRoleName(roleData.getRolename());
        role.setRoleLevel(roleData.getRolelevel());
        // Creation time, balance, VIP, reincarnation, combat power and guild name are fixed
        // values, not taken from roleData.
        role.setRoleCTime(0);
        role.setBalance(0);
        role.setRoleVip("0");
        role.setReincarnation("0");
        role.setFightingCapacity("0");
        role.setPartyName("无帮派");
        try {
            // The channel's answer is ignored, and a missing-listener exception is only printed.
            DaldaRaSdkManager.getInstance().uploadRole((Activity) getInstance().getContext(), role, new ResultCallback() {
                @Override
                public void onResult(int resultCode, String resultMsg) {

                }
            });
        } catch (SDKCallbackListenerNullException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The context is cast to Application, so the caller must pass the Application object itself.
     * YXApplication is constructed and its onCreate is called directly here.
     */
    @Override
    public void applicationInit(Context context) {
        AppConfig.mApplication = new YXApplication();
        AppConfig.mApplication.onCreate();

        AdManager.getInstance().init((Application) context);

        LogUtils.getInstance().d("applicationInit！");
    }

    @Override
    public void onStart(Activity activity) {
        LogUtils.getInstance().checkSDKMethod("onStart");
        DaldaRaSdkManager.getInstance().onStart(activity);
    }
    /**
     * Makes the channel SDK init, onCreate and listener registration run once per object. The ad
     * manager's activityCreate still runs on every call, and initInterface also calls onCreate.
     */
    boolean isCreate = false;

    @Override
    public void onCreate(Activity activity) {
        LogUtils.getInstance().checkSDKMethod("onCreate");
        AdManager.getInstance().activityCreate(activity);

        if(isCreate){
            return;
        }
        isCreate = true;

        try {

            boolean isPort = false;
            // Portrait sends orientation 1 to the channel SDK; landscape or an undefined
            // orientation sends 0.
            if (activity.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                isPort = true;
            }

            DaldaRaSdkSetting sdkSetting = new DaldaRaSdkSetting();
            sdkSetting.setAppid(Utils.getSxAppid(activity));
            sdkSetting.setAppkey(Utils.getSxAppKey(activity));
            sdkSetting.setDEBUG(false);
            sdkSetting.setOrientation(isPort ? 1 : 0);
            // The init result is ignored, and an exception during setup is only printed. The
            // onCreate and listener registration below still run in both cases.
            DaldaRaSdkManager.getInstance().init(activity, sdkSetting, new ResultCallback() {
                @Override
                public void onResult(int resultCode, String resultMsg) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        DaldaRaSdkManager.getInstance().onCreate(activity);
        DaldaRaSdkManager.getInstance().setPlatformListener(mSDKCallBackListener);
    }

    @Override
    public void onStop(Activity activity) {
        LogUtils.getInstance().checkSDKMethod("onStop");
        AdManager.getInstance().activityStop(activity);
        DaldaRaSdkManager.getInstance().onStop(activity);
    }

    /**
     * The ad user id is cleared before the ad manager and the channel SDK are told the activity is
     * being destroyed.
     */
    @Override
    public void onDestroy(Activity activity) {
        LogUtils.getInstance().checkSDKMethod("onDestroy");

        AdManager.getInstance().setUserUniqueID(activity, null);
        AdManager.getInstance().activityDestory(activity);
        DaldaRaSdkManager.getInstance().onDestroy(activity);
    }

    /**
     * The float reappears only while AppConfig.isShow is true; doSwitchAccount sets it false, and
     * onPause always hides the float.
     */
    @Override
    public void onResume(Activity activity) {
        LogUtils.getInstance().checkSDKMethod("onResume");

        if (AppConfig.isShow) {
            FloatUtils.getInstance().showFloat();
        }

        AdManager.getInstance().activityResume(activity);
        DaldaRaSdkManager.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        LogUtils.getInstance().checkSDKMethod("onPause");
        FloatUtils.getInstance().hideFloat();
        AdManager.getInstance().activityPause(activity);
        DaldaRaSdkManager.getInstance().onPause(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        LogUtils.getInstance().checkSDKMethod("onRestart");
        DaldaRaSdkManager.getInstance().onRestart(activity);
    }

    /**
     * No activity parameter is given here, so the context stored by initInterface is cast and
     * passed instead.
     */
    @Override
    public void onNewIntent(Intent intent) {
        LogUtils.getInstance().checkSDKMethod("onNewIntent");
        DaldaRaSdkManager.getInstance().onNewIntent((Activity) getContext(), intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtils.getInstance().checkSDKMethod("onActivityResult");
        DaldaRaSdkManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void openLog(Context context, boolean isOpen) {
        LogUtils.getInstance().openDebug(isOpen);
    }

    @Override
    public String getAgent(Context context) {
        return Utils.getAgent(context);
    }

    /**
     * This and the next two callbacks only log the call; nothing is passed on to the channel SDK.
     */
    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.getInstance().checkSDKMethod("onKeyDown");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtils.getInstance().checkSDKMethod("onConfigurationChanged");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.getInstance().checkSDKMethod("onRequestPermissionsResult");
    }

    /**
     * Builds the web view and its container once, guarded by mWeb. The client callbacks only log
     * and then defer to the default behavior.
     */
    private void fraWeb(Context context) {
        try {
            if (mWeb == null) {
                mDdtWebView = new DdtWebView(context);
                mDdtWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Log.e("fraWeb", "shouldOverrideUrlLoading=" + url);
                        return super.shouldOverrideUrlLoading(view, url);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        Log.e("fraWeb", "onPageStarted");
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        Log.e("fraWeb", "onPageFinished");
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        Log.e("fraWeb", "onPageFinished i=" + errorCode + "  s=" + description + "   s1=" + failingUrl);
                        super.onReceivedError(view, errorCode, description, failingUrl);
                    }

                });
                // The layout and the container id are looked up by name at runtime. If either is
                // missing from the host package, the inflate or addView call throws and the catch
                // below logs it, leaving mWeb unset so a later call tries again.
                mWeb = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("yuex_dialog_frag", "layout", context.getPackageName()), null);
                FrameLayout rl_content = mWeb.findViewById(context.getResources().getIdentifier("dia_frag", "id", context.getPackageName()));
                rl_content.addView(mDdtWebView);
                mDdtWebView.loadUrl("http://dd.ma/AmGaSMdO");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("fraWeb", "Exception=" + e.getMessage());
        }
    }


    /**
     * The token is wrapped as {"token": ...}, JSON-encoded and Base64-encoded before posting. On
     * success the login message is stored and the update check runs before the game is told about
     * the login. A refused login reaches the game's listener as a message whose result is "fail";
     * on a transport failure nothing is reported, and the game can retry once the login throttle
     * resets.
     */
    private static void startFusionLogin(final Context context, Fguser fguser) {

        HashMap<String, Object> map = new HashMap<>();
        map.put("token", fguser.getToken());
        String userInfo = HashmapToJson.toJson(map);
        // For a token t, this encodes the JSON object with key "token" and value t.
        // String.getBytes uses UTF-8 on Android, and NO_WRAP keeps the Base64 text on a single
        // line.
        String base64 = Base64.encodeToString(userInfo.getBytes(), Base64.NO_WRAP);
        HttpRequestClient.sendPostRequest("/Api/Common/FusionLogin", new FygLoginParams(base64), LoginMessage.class, new HttpRequestClient.ResultHandler<LoginMessage>(context) {
            @Override
            public void onSuccess(LoginMessage loginMessage, boolean result, String msg) {
                // A refused login is reported through onSuccess, not a failure method, and the
                // server's message is also shown as a toast.
                if (!result || loginMessage == null) {
                    ToastUtils.showShort(context, msg);
                    LoginMessageInfo failed = new LoginMessageInfo();
                    failed.setResult("fail");
                    failed.setMsg(msg);
                    if (mILoginListener != null) {
                        mILoginListener.onSuccess(failed);
                    }
                    return;
                }
                AccountManager.setLoginMessage(loginMessage);
                // The update request is only queued here; wrapLoginInfo runs immediately and does
                // not wait for the update dialog.
                updateVersion(context);
                VelviNo.getInstance().wrapLoginInfo();
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * Maps the booked order onto the channel's pay data. The amount string is parsed as the money
     * value and also reused as the product id, so a non-numeric amount throws
     * NumberFormatException out of this method. The bill number goes in extInfo, and the server id
     * fills both the server id and the server name.
     */
    private static void thirdPay(RhPaymentInfo payInfo) {
        final PayData data = new PayData();
        data.setMoney(Float.parseFloat(payInfo.getAmount()));
        data.setProductId(payInfo.getAmount());
        data.setProductCount(1);
        data.setCurrencyName("金币");
        data.setExchangeRate(0);
        data.setProductName(payInfo.getSubject());
        data.setProductDec(payInfo.getSubject());
        data.setExtInfo(payInfo.getBillno());
        data.setServerId(payInfo.getServerid());
        data.setServerName(payInfo.getServerid());
        data.setRoleId(payInfo.getRoleid());
        data.setRoleName(payInfo.getRolename());
        data.setRoleLevel(payInfo.getRolelevel());
        data.setBalance(0);
        data.setRoleVip("0");
        data.setPartyName("无帮派");
        try {
            DaldaRaSdkManager.getInstance().pay((Activity) VelviNo.getInstance().getContext(), data, new ResultCallback() {
                @Override
                public void onResult(int resultCode, String resultMsg) {
                    // Codes 221, 222 and 223 all report "close" to the pay listener; any other
                    // code reports nothing.
                    switch (resultCode) {
                        case 221: {
                            paylistener.onSuccess("close");
                            break;
                        }
                        case 222: {
                            paylistener.onSuccess("close");
                            break;
                        }
                        case 223: {
                            paylistener.onSuccess("close");
                            break;
                        }
                        default: {
                            break;
                        }

                    }
                }
            });
        } catch (SDKCallbackListenerNullException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * onCreate runs first and needs an Activity. Any other context throws ClassCastException,
     * which the catch below logs, so mContext stays unset and the listener is never called. The
     * app version is fixed at 1.1.0 before the init request.
     */
    @Override
    public void initInterface(final Context activity, final InitListener listener) {
        LogUtils.getInstance().checkSDKMethod("initInterface", activity, AppConstants.appId, AppConstants.appKey, listener);
        try {
            onCreate((Activity) activity);
            mContext = activity;
            AppConstants.appVer = "1.1.0";
            DeviceInfo deviceInfo = new DeviceInfo(activity);
            HttpRequestClient.sendPostRequest("/Api/Common/FusionInit", new FygInitParams(deviceInfo), InitMsg.class, new HttpRequestClient.ResultHandler<InitMsg>(activity) {
                @Override
                public void onSuccess(InitMsg bean, boolean result, String msg) {
                    // A false result or a missing body fails with the server's message. On success
                    // the session, token and contact values are stored before the listener hears
                    // "success".
                    if (!result || bean == null) { listener.fail(msg); return; }
                    AppConstants.Sessid = bean.getSessid();
                    AppConstants.Token = bean.getToken();
                    AppConstants.qq = bean.getQq();
                    AppConstants.phone = bean.getPhone();
                    listener.Success("success");
                }
                @Override
                public void onFailure(Throwable error) {
                    // Transport errors report the literal "failed" and show a network toast.
                    listener.fail("failed");
                    ToastUtils.showShort(activity,"网络连接失败，请检查您的网络连接");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.getInstance().e(e, "初始化失败");
        }
    }
    /**
     * Set only through setUserListener.
     */
    private static IKLUserListener mIKLUserListener;
    /**
     * Set by each accepted login call, and read by startFusionLogin and wrapLoginInfo.
     */
    private static IDdtListener<LoginMessageInfo> mILoginListener;
    @Override
    public void login(final Activity activity, IDdtListener<LoginMessageInfo> loginListener) {
        LogUtils.getInstance().checkSDKMethod("login", activity, AppConstants.appId, AppConstants.appKey, loginListener);
        // Throttles login: a call within 2000 ms of the previous one is dropped silently, and its
        // listener is not stored. mRunnable re-enables login after the delay, whether or not the
        // previous attempt finished.
        if (!canLogin) {
            return;
        }
        mILoginListener = loginListener;
        canLogin = false;
        mHandler.postDelayed(mRunnable, 2000);
        try {
            DaldaRaSdkManager.getInstance().login(activity, new ResultCallback() {
                @Override
                public void onResult(int resultCode, String resultMsg) {
                    // Only code 210 is acted on. Any other code leaves the game's login listener
                    // without an answer until it retries after the throttle resets.
                    if (resultCode == 210) {
                        JSONObject jsonObject = null;
                        String token = "";
                        try {
                            jsonObject = new JSONObject(resultMsg);
                            // If resultMsg is not JSON or has no "token" key, the token stays ""
                            // and FusionLogin is still called with it.
                            token = jsonObject.getString("token");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Fguser fguser = new Fguser();
                        fguser.setToken(token);
                        startFusionLogin(activity, fguser);
                        // The floating window is shown as soon as FusionLogin is queued, before
                        // the server answers.
                        DaldaRaSdkManager.getInstance().showFloating(activity);
                    }
                }
            });
        } catch (SDKCallbackListenerNullException e) {
            e.printStackTrace();
        }
    }

    /**
     * With an empty uid it only logs, and payListener is never called, although it has already
     * replaced the stored pay listener.
     */
    @Override
    public void payment(Activity activity, PaymentInfo payInfo, ApiListenerInfo payListener) {
        paylistener = payListener;
        if (TextUtils.isEmpty(AppConstants.uid)) {
            LogUtils.getInstance().d("支付异常, uid为空，登录异常");
            return;
        }
        // The final empty argument is sent in place of a value that PaymentInfo does not supply
        // here.
        HttpRequestClient.sendPostRequest("/Api/Member/FusionPay", new FygPayParams(payInfo.getAmount(), payInfo.getBillno(), payInfo.getExtrainfo(), payInfo.getSubject(), payInfo.getServerid(), payInfo.getIstest(), payInfo.getRolename(), payInfo.getRolelevel(), payInfo.getRoleid(), ""), Fgpy.class, new HttpRequestClient.ResultHandler<Fgpy>(activity) {
            @Override
            public void onSuccess(Fgpy object, boolean result, String msg) {
                // A refused order or a missing body shows the server's message and reports "fail".
                if (!result || object == null) { ToastUtils.showShort(activity, msg); payListener.onSuccess("fail"); return; }
                RhPaymentInfo info = new RhPaymentInfo();
                info.setPayself(object.getPayself());
                info.setUid(object.getUid());
                info.setBillno(object.getOrderid());
                info.setAgent(payInfo.getAgent());
                info.setAmount(payInfo.getAmount());
                info.setExtrainfo(payInfo.getExtrainfo());
                info.setIstest(payInfo.getIstest());
                info.setRoleid(payInfo.getRoleid());
                info.setRolelevel(payInfo.getRolelevel());
                info.setRolename(payInfo.getRolename());
                info.setServerid(payInfo.getServerid());
                info.setSubject(payInfo.getSubject());
                info.setPurl(object.getPurl());
                // The amount, role, server and subject come from the caller's PaymentInfo; the
                // order id, uid, pay mode and link come from the server.
                if (info.getPayself().equals("0")) {//0 走渠道SDK支付，否则打开支付链接
                    thirdPay(info);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getPurl()));
                    activity.startActivity(intent);
                }

            }

        });
    }
    /**
     * A ver_id of exactly "" selects the device's agent value; any other ver_id, including null,
     * is passed on as-is. Exceptions thrown here are printed and dropped.
     */
    public static void updateVersion(final Context activity) {
        try {
            String agent = Utils.getAgent(activity);
            if ("".equals(AppConstants.ver_id)) {
                updateHttp(activity, agent);
            } else {
                updateHttp(activity, AppConstants.ver_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateHttp(final Context context, String platformCode) {
        // Only a true result with a body reaches contrastUpdate; any other reply shows nothing.
        HttpRequestClient.sendPostRequest("/Api/Common/SdkUpdate", new NoDataParams(), UpdateApp.class, new HttpRequestClient.ResultHandler<UpdateApp>(context) {
            @Override
            public void onSuccess(UpdateApp updateApp, boolean result, String msg) {
                if (result && updateApp != null) contrastUpdate(context, updateApp.getNewversion(), updateApp.getUpdatetype(), updateApp.getVersionurl(), updateApp.getUpdatecontent());
            }
        });
    }

    /**
     * newversion is unboxed, so a null value throws NullPointerException. With a new version, type
     * "2" shows the optional dialog and any other type, including null, shows the forced one; for
     * example ("1", url) opens the non-cancelable dialog.
     */
    public static void contrastUpdate(Context context, Boolean newversion, String updatetype, String versionurl, String updatecontent) {

        if (newversion) {
            if (updatetype.equals("2")) {
                SelectUpdata(context, updatecontent, versionurl);
            } else {
                CoerceUpdata(context, updatecontent, versionurl);
            }
        }
    }

    /**
     * The dialog cannot be dismissed with back or an outside tap, but both buttons close it. Only
     * the update button opens the download link. Button ids are resolved by name on each click.
     */
    public static void CoerceUpdata(final Context context, String content, final String app_url) {
        coerceDialog = new UpdataDialog(context, AppConfig.resourceId(context, "kl_MyDialog", "style"), content, true, new UpdataDialog.UpdataListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == AppConfig.resourceId(context, "button_updata", "id")) {
                    openDownloadUrl(context, app_url);
                    coerceDialog.dismiss();
                } else if (view.getId() == AppConfig.resourceId(context, "next_button_updata", "id")) {
                    coerceDialog.dismiss();
                }
            }
        });
        coerceDialog.setCancelable(false);
        coerceDialog.show();
    }

    /**
     * Opens app_url with whatever app handles ACTION_VIEW for it; an unparsable or empty link
     * leaves that choice to the system.
     */
    public static void openDownloadUrl(Context context, String app_url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(app_url));
        context.startActivity(intent);
    }

    /**
     * Because the dialog is built only once, later calls show the first call's content and link,
     * and its button handler keeps the first call's context.
     */
    public static void SelectUpdata(final Context context, String content, final String app_url) {
        if (selectDialog == null) {
            selectDialog = new UpdataDialog(context, AppConfig.resourceId(context, "kl_MyDialog", "style"), content, false, new UpdataDialog.UpdataListener() {
                @Override
                public void onClick(View view) {
                    if (view.getId() == AppConfig.resourceId(context, "button_updata", "id")) {
                        openDownloadUrl(context, app_url);
                        selectDialog.dismiss();
                    } else if (view.getId() == AppConfig.resourceId(context, "next_button_updata", "id")) {
                        selectDialog.dismiss();
                    }
                }
            });
        }
        selectDialog.show();
    }
}
