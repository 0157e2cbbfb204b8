/*
 * Adapts the platform SDK interface to the XiYouPay singleton. Init loads the haoyou.ini setting
 * and reports success at once. Login and pay hand off to XiYouPay and turn its callbacks into
 * numeric codes on the listener that call stored. Logout, age check and exit answer synchronously.
 * Each entry method overwrites its listener field, so an asynchronous result goes to whichever
 * listener the latest call of that kind stored. The private reporting helpers dereference these
 * fields without null checks.
 */
package com.daldara.game.sdk.platform.haoyou;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.ResultCallback;
import com.daldara.game.sdk.user.model.GameRoleInfo;
import com.daldara.game.sdk.platform.IPlatformSdk;
import com.daldara.game.sdk.platform.IPlatformSdkLifecycle;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.platform.PlatformCallBackListener;
import com.ralvador.pay.manager.XiYouPay;
import com.ralvador.pay.manager.callback.LoginCallback;
import com.ralvador.pay.manager.callback.PayCallback;
import com.ralvador.pay.manager.outdata.OrderInfo;
import com.ralvador.pay.manager.outdata.PayResult;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class HaoYouSdkImpl implements IPlatformSdk {

    /**
     * Also used by HaoYouLifecycleImpl so both classes log under one tag.
     */
    public static final String TAG = "浩游_sdk";
    /**
     * Set by setOnLogoutListener and read by onLogout, which sends code 215.
     */
    private ResultCallback mLogOutPlatformCallBackListener;
    /**
     * Each field is set by its matching entry method before XiYouPay is called, so the callbacks
     * can find it.
     */
    private PlatformCallBackListener mInitPlatformCallBackListener, mLoginPlatformCallBackListener,
            mPayPlatformCallBackListener, mRealNamePlatformCallBackListener;
    private ResultCallback mOnExitGameListener;
    private HaoYouLifecycleImpl mPlatformLifecycleImpl;
    private Activity mActivity;

    @Override
    public void initPlatformSdk(Activity activity, DaldaRaSdkSetting data, PlatformCallBackListener platformCallBackListener) {

        Log.e(TAG, "initPlatformSdk...start...");
        mActivity = activity;
        mInitPlatformCallBackListener = platformCallBackListener;
        // initData swallows its own errors, so init reports code 1 even when the asset is missing.
        HaoYouData.initData(activity);
        data.getOrientation();
        // getLifecycle returns null until this line has run.
        mPlatformLifecycleImpl = new HaoYouLifecycleImpl(mActivity);
        // 初始化完毕回调
        onInitSuccess();
        Log.e(TAG, "initPlatformSdk...end...");
    }

    @Override
    public void loginPlatformSdk(Activity activity, DaldaRaSdkSetting data, PlatformCallBackListener platformCallBackListener) {

        Log.e(TAG, "loginPlatformSdk...start...");
        mActivity = activity;
        mLoginPlatformCallBackListener = platformCallBackListener;
        // The result arrives through LoginCallback; on success only userId is passed on, and
        // userName and token are dropped.
        XiYouPay.getInstance().login(mActivity, new LoginCallback() {

            @Override
            public void onLoginSuccess(final String userId, String userName, String token) {
                HaoYouSdkImpl.this.onLoginSuccess(userId);
            }

            @Override
            public void onLoginFail(int code, String msg) {
                Log.e(TAG, "failed=  code=" + code + "  msg=" + msg);
                // Failure and the cancel below both report code 5 through onLoginFailure.
                onLoginFailure();
            }

            @Override
            public void onLoginCancel() {
                onLoginFailure();
            }
        });
        Log.e(TAG, "loginPlatformSdk...end...");
    }

    @Override
    public void logoutPlatformSDK(Activity activity, PlatformCallBackListener platformCallBackListener) {

        Log.e(TAG, "logoutPlatformSDK...start...");
        mActivity = activity;
        XiYouPay.getInstance().logout();
        // Code 12 is sent as soon as logout() returns; nothing from XiYouPay's logout is checked.
        platformCallBackListener.callBack(12, "注销成功", false);
        Log.e(TAG, "logoutPlatformSDK...end...");
    }

    @Override
    public void payPlatformSdk(Activity activity, PayData data, DaldaRaSdkSetting sdkInfo, PlatformCallBackListener platformCallBackListener) {

        Log.e(TAG, "payPlatformSdk...start...");
        mActivity = activity;
        mPayPlatformCallBackListener = platformCallBackListener;
        //支付代码
        XiYouPay pay = XiYouPay.getInstance();
        // Money is turned into cents with Math.round, so 0.29 gives 29 even when the product lands
        // just below 29; plain truncation would give 28. The same cent amount is passed twice, the
        // order number is passed as both first and last argument, and an empty product name falls
        // back to "元宝".
        OrderInfo orderInfo = new OrderInfo(data.getBoRanOrderNum(), data.getProductId(), 1,
                TextUtils.isEmpty(data.getProductName()) ? "元宝" : data.getProductName(),
                Math.round(data.getMoney() * 100), Math.round(data.getMoney() * 100), data.getBoRanOrderNum());
        pay.pay(activity, orderInfo, new PayCallback() {
            @Override
            public void onPaySuccess(PayResult result) {
                // Success maps to code 6, failure to 8 and cancel to 7.
                onPayComplete(true);
            }

            @Override
            public void onPayFail(int code, String msg) {
                onPayFailure();
            }

            @Override
            public void onPayCancel() {
                //支付取消
                HaoYouSdkImpl.this.onPayCancel();
            }
        });
        Log.e(TAG, "payPlatformSdk...end...");
    }

    @Override
    public void commitGameRole(Activity activity, GameRoleInfo data) {

        Log.e(TAG, "commitGameRole...start...");
        // The role info is not forwarded; only the activity is recorded.
        mActivity = activity;
        Log.e(TAG, "commitGameRole...end...");
    }

    @Override
    public void checkAge(Activity activity, DaldaRaSdkSetting sdkInfo, PlatformCallBackListener platformCallBackListener) {

        Log.e(TAG, "checkAge...start...");
        mRealNamePlatformCallBackListener = platformCallBackListener;
        // Answers at once with code 10 and the fixed message "4"; no check runs through XiYouPay.
        mRealNamePlatformCallBackListener.callBack(10, "4", false);
        Log.e(TAG, "checkAge...end...");
    }

    @Override
    public boolean exitGame(Activity activity, int keyCode, KeyEvent event, ResultCallback listener) {

        Log.e(TAG, "exitGame...start..." + keyCode + ", " + event);
        this.mOnExitGameListener = listener;
        // Always confirms exit with code 243 and returns true, whatever key was pressed.
        onExitSuccess(true);
        return true;
    }

    @Override
    public void setOnAuthenticationListener(ResultCallback listener) {

    }

    @Override
    public void setOnLogoutListener(ResultCallback listener) {

        this.mLogOutPlatformCallBackListener = listener;
    }

    @Override
    public void showFloatView(Activity activity) {
        Log.d(TAG, "显示悬浮球");
    }

    @Override
    public void closeFloatView(Activity activity) {

        Log.d(TAG, "关闭悬浮球");
    }

    @Override
    public void onLiuLianInitComplete(Activity activity, DaldaRaSdkSetting data) {

    }

    @Override
    public IPlatformSdkLifecycle getLifecycle() {

        // Null before initPlatformSdk; callers must handle that.
        return mPlatformLifecycleImpl;
    }

    private void onInitSuccess() {
        mInitPlatformCallBackListener.callBack(1, "SDK初始化成功", false);
    }

    private void onInitFailure() {
        mInitPlatformCallBackListener.callBack(2, "SDK初始化失败", false);
    }

    /**
     * Nothing is reported when the id is rejected beyond the failure that isValidUid sends.
     */
    private void onLoginSuccess(String userId) {

        // An empty or literal "null" id sends code 5 instead of code 3.
        if (isValidUid(userId)) {
            mLoginPlatformCallBackListener.callBack(3, userId, false);
        }
    }

    private void onLoginFailure() {
        mLoginPlatformCallBackListener.callBack(5, "登录失败", false);
    }

    private void onPayComplete(boolean ispayComplete) {

        if (ispayComplete) {
            mPayPlatformCallBackListener.callBack(6, "支付成功", false);
        } else {
            mPayPlatformCallBackListener.callBack(9, "支付成功", false);
        }
    }

    private void onPayCancel() {
        mPayPlatformCallBackListener.callBack(7, "支付取消", false);
    }

    private void onPayFailure() {
        mPayPlatformCallBackListener.callBack(8, "支付失败", false);
    }

    private void onLogout() {
        mLogOutPlatformCallBackListener.onResult(215, "注销成功");
    }

    private void onExitSuccess(boolean exit) {
        // 243 confirms the exit; 241 is sent only when exit is false.
        int code = 243;
        if (!exit) {
            code = 241;
        }
        mOnExitGameListener.onResult(code, "退出游戏");
    }

    /**
     * Logs every field declared on obj's own class, not inherited ones, as name to value in a
     * HashMap with no fixed order. The finally restores each field's accessible flag. A failure on
     * one field is printed and that field is skipped, and null values are logged as "0".
     */
    private void showObject(Object obj) {

        try {
            Map<String, String> data = new HashMap<>();
            for (Field f : obj.getClass().getDeclaredFields()) {
                boolean isAccessible = f.isAccessible();
                try {
                    f.setAccessible(true);
                    String value = String.valueOf(f.get(obj));
                    data.put(f.getName(), fmtNull(value));
                } catch (Throwable t) {
                    t.printStackTrace();
                } finally {
                    f.setAccessible(isAccessible);
                }
            }
            Log.e(TAG, data.toString());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private String fmtNull(String param) {
        // An empty string or the text "null" becomes "0"; anything else is trimmed. A
        // whitespace-only string such as "  " passes the check and comes back as "".
        return TextUtils.isEmpty(param) || TextUtils.equals(param, "null") ? "0" : param.trim();
    }

    private int fmtInt(String param) {
        String num = fmtNull(param);
        // Only all-digit text parses: " 42 " gives 42, while "-5" and "1.5" give 0. Digits beyond
        // int range make parseInt throw NumberFormatException.
        return num.matches("\\d+") ? Integer.parseInt(num) : 0;
    }

    private boolean isValidUid(String uid) {
        if (TextUtils.isEmpty(uid) || TextUtils.equals(uid, "null")) {
            // Failure is reported here, so callers only need to drop the id when false is
            // returned.
            onLoginFailure();
            return false;
        }
        return true;
    }

    /**
     * This method and the two below return fixed values that identify this platform to the caller.
     */
    @Override
    public String getPayWayCode(Activity activity) {

        return "haoyou_sdk";
    }

    @Override
    public String getPlatformName(Activity activity) {

        return "haoyou";
    }

    @Override
    public boolean hasSplashPage() {

        return true;
    }
}
