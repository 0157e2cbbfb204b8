/*
 * Process-wide helper shared through one eagerly created instance. It offers logging that
 * setLoggingDisabled can silence, a network check, JSON output, the device id, and UI helpers: a
 * toast, a single progress dialog, and input checks. showProgress and hideProgress share one
 * dialog field, so a second showProgress replaces the first dialog. Each format method builds a
 * condition and passes it to check, which toasts the given message when the condition is false and
 * returns it unchanged.
 */
package com.daldara.game.sdk.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.daldara.game.common.DeviceId;
import com.daldara.game.sdk.DaldaRaSdkManager;
import com.google.gson.Gson;

/**
 * 日志、网络检查、JSON 输出与设备标识；界面用的提示、进度框与输入格式检查（不合格时提示并返回 false）
 */
public class SdkHelper {

    private static final SdkHelper instance = new SdkHelper();

    /**
     * Defaults to false, so logging stays on until setLoggingDisabled(true) is called.
     */
    private boolean loggingDisabled;

    /**
     * The only dialog this helper tracks; hideProgress nulls it, so after hiding there is nothing
     * left to dismiss.
     */
    private ProgressDialog progress;

    public static SdkHelper getInstance() {
        return instance;
    }

    public void log(String method, Object value) {
        if (!loggingDisabled) {
            Log.i(DaldaRaSdkManager.TAG, method + " > " + value);
        }
    }

    public void setLoggingDisabled(boolean loggingDisabled) {
        this.loggingDisabled = loggingDisabled;
    }

    public void logCallStack(String tag) {
        if (!loggingDisabled) {
            // Passing a new Throwable makes Log print the current call stack without throwing
            // anything.
            Log.i(DaldaRaSdkManager.TAG, tag, new Throwable(tag));
        }
    }

    /**
     * 网络不可用时提示玩家并返回 false
     */
    public boolean checkNetworkAndWarn(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        Toast.makeText(context, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
        return false;
    }

    public String toJson(Object value) {
        String json = new Gson().toJson(value);
        log("json", json);
        return json;
    }

    public boolean isEmptyString(String value) {
        // Whitespace-only input counts as empty: "  " trims to "" and returns true, so formatUser
        // and formatPass reject it.
        return TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim());
    }

    public String getDeviceId(Context context) {
        return DeviceId.getDeviceId(context);
    }

    public void toast(Activity activity, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows one progress dialog at a time; LoggingCallback(Activity) hides it when the request ends.
     */
    @SuppressWarnings("deprecation")
    public void showProgress(Activity activity, String text) {
        // Hides any dialog already showing first, so an earlier dialog is not left on screen with
        // no reference left to dismiss it.
        hideProgress();
        // Indeterminate and not cancelable, so the back key cannot close it; only hideProgress
        // does.
        progress = ProgressDialog.show(activity, null, text, true, false);
    }

    public void hideProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        progress = null;
    }

    private boolean check(Activity activity, boolean valid, String message) {
        if (!valid) {
            toast(activity, message);
        }
        return valid;
    }

    public boolean formatUser(Activity activity, String user) {
        return check(activity, !isEmptyString(user), "请输入账号");
    }

    public boolean formatPass(Activity activity, String password) {
        return check(activity, !isEmptyString(password), "请输入密码");
    }

    public boolean formatUserName(Activity activity, String userName) {
        // A letter followed by 5 to 15 letters, digits or underscores, so 6 to 16 characters in
        // all. For example, "a12345" passes and "1abcde" fails.
        return check(activity, userName != null && userName.matches("[A-Za-z][A-Za-z0-9_]{5,15}"), "账号为6-16位字母、数字或下划线，以字母开头");
    }

    public boolean formatPhonePassword(Activity activity, String password) {
        // Any 6 to 16 non-whitespace characters, with no rule on character classes.
        return check(activity, password != null && password.matches("\\S{6,16}"), "密码为6-16位，不含空格");
    }

    public boolean formatRePassword(Activity activity, String password, String rePassword) {
        // TextUtils.equals treats two nulls as equal, so two null passwords pass this check.
        return check(activity, TextUtils.equals(password, rePassword), "两次输入的密码不一致");
    }

    public boolean formatPhone(Activity activity, String phone) {
        // Exactly 11 digits, the first of which is 1.
        return check(activity, phone != null && phone.matches("1\\d{10}"), "请输入正确的手机号");
    }

    public boolean formatPhoneCode(Activity activity, String code) {
        // 4 to 6 digits.
        return check(activity, code != null && code.matches("\\d{4,6}"), "请输入正确的验证码");
    }

    public boolean formatRealName(Activity activity, String name) {
        // 2 to 15 characters, each a CJK ideograph from U+4E00 to U+9FA5 or the middle dot.
        return check(activity, name != null && name.matches("[\\u4e00-\\u9fa5·]{2,15}"), "请输入正确的真实姓名");
    }

    /**
     * 18-digit resident ID: 17 digits and a check character (GB 11643: weights 2^(17-i) mod 11).
     */
    public boolean formatIdentify(Activity activity, String number) {
        // Shape check first: 17 digits, then a digit or X in either case. The checksum runs only
        // when the shape matches.
        boolean valid = number != null && number.matches("\\d{17}[0-9Xx]");
        if (valid) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                // 1 << 17 fits in an int. For i = 0 the weight is 131072 mod 11 = 7, and for i =
                // 16 it is 2 mod 11 = 2.
                sum += (number.charAt(i) - '0') * ((1 << (17 - i)) % 11);
            }
            // sum % 11 indexes the table: a remainder of 0 needs '1' and a remainder of 2 needs
            // 'X'. toUpperCase lets a lowercase x match.
            valid = "10X98765432".charAt(sum % 11) == Character.toUpperCase(number.charAt(17));
        }
        return check(activity, valid, "请输入正确的身份证号");
    }
}
