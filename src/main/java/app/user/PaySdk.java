/*
 * Holds the process-wide product credentials, the channel id and the init response. init takes the
 * product code, id and key from its arguments or from manifest meta-data, then requestInit posts
 * them. onSuccess stores the response, and the getters read from it, returning 0, null or -1 until
 * it arrives. Exceptions passed to recordError are appended to a cache log; reportError uploads
 * that log after each successful init and deletes it once the server answers with status_code 0.
 * install prepares the device context, an optional crash handler and lifecycle hooks that attach
 * and detach the float window.
 */
package app.user;

import app.core.AppUtils;
import app.core.DeviceInfo;
import app.core.FileUtil;
import app.core.HttpManager;
import app.core.Logger;
import app.pay.channel.ChannelReader;
import app.pay.net.HttpClient;
import app.pay.net.RequestCallback;
import app.pay.net.model.InitResponse;
import app.pay.net.parser.InitResponseParser;
import app.floatwindow.FloatManager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;

import com.ralvador.pay.BaseActivity;
import com.ralvador.pay.manager.XiYouPay;
import com.ralvador.pay.manager.callback.InitCallback;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide holder of the product credentials, the channel id and the init response. It is also
 * the callback for the init request, so onSuccess and onError here answer requestInit.
 */
public class PaySdk extends RequestCallback<InitResponse> {
    /**
     * Read once in the constructor; setChannelId can replace it later.
     */
    public String channelId;
    public String productCode;
    public String productId;
    public String signKey;
    public InitResponse initResponse;
    /**
     * Pending init callback; onError and onSuccess clear it before calling it.
     */
    public InitCallback initCallback;
    /**
     * Float mode from manifest meta-data; it is 0 when the value is absent or is not a number.
     */
    public int floatMode;

    public PaySdk() {
        Context context = DeviceInfo.getContext();
        try {
            // ChannelReader is tried first and the asset is read only when it returns null. Any
            // exception from either one leaves the id null.
            channelId = ChannelReader.read(context.getApplicationContext());
            if (channelId == null) {
                channelId = AppUtils.readAssetAsString(context, "xiyoupay_channel");
            }
        } catch (Exception e) {
            channelId = null;
        }

        // A missing or empty id is only logged: the instance is still built, and requestInit sends
        // the id as it is.
        if (channelId == null || channelId.length() == 0) {
            Logger.logError("需要正确channelId！");
        }
    }

    public static volatile PaySdk instance;

    /**
     * Double-checked locking. The volatile field makes a fully built instance visible to other
     * threads, and the second check inside the lock stops two threads from both constructing one.
     */
    public static PaySdk getInstance() {
        if (instance == null) {
            synchronized (PaySdk.class) {
                if (instance == null) {
                    instance = new PaySdk();
                }
            }
        }
        return instance;
    }

    @Override
    public void onError(int rspCode, int errCode, String msg) {
        if (initCallback != null) {
            // The callback is cleared before it is invoked, so one init call reports at most once,
            // even if both onError and onSuccess arrive.
            InitCallback temp = initCallback;
            initCallback = null;
            // A non-negative errCode blanks the message, so errCode 0 reaches onInitFail with an
            // empty string, while negative codes keep their text.
            if (errCode >= 0) {
                msg = "";
            }
            temp.onInitFail(errCode, msg);
        }
    }

    @Override
    public void onSuccess(int rspCode, InitResponse rspData) {
        // The response is stored before the callback runs, so the getters already see it inside
        // onInitSuccess.
        initResponse = rspData;
        if (initCallback != null) {
            InitCallback temp = initCallback;
            initCallback = null;
            temp.onInitSuccess();
        }
        // Runs on every successful response, even without a pending callback, so any stored crash
        // log is uploaded.
        reportError();
    }

    public void init(String code, String id, String key, InitCallback callback) {
        Context context = DeviceInfo.getContext();

        // make sure the user manager exists
        UserManager.getInstance();
        // Each value uses the argument when it is given and falls back to manifest meta-data only
        // when the argument is null; an empty string argument is kept.
        if (code == null) {
            productCode = AppUtils.getMetaData(context, "com.ralvador.pay.code");
        } else {
            productCode = code;
        }

        if (id == null) {
            productId = AppUtils.getMetaData(context, "com.ralvador.pay.id");
        } else {
            productId = id;
        }

        if (key == null) {
            signKey = AppUtils.getMetaData(context, "com.ralvador.pay.key");
        } else {
            signKey = key;
        }

        // Fails at once with -110 when any of the three values is still null. In that case no
        // request is sent and initCallback is left unchanged.
        if (getProductCode() == null || getProductId() == null || getSignKey() == null) {
            String msg = "productCode、productId、signKey不能为空！";
            Logger.logError(msg);
            callback.onInitFail(-110, msg);
            return;
        }

        // The callback has to be stored before requestInit, because onSuccess and onError look it
        // up when the response arrives.
        initCallback = callback;
        requestInit();

        // floatMode is set only after the request has been posted; a value that does not parse,
        // such as abc, gives 0.
        String floatModeText = AppUtils.getMetaData(context, "com.ralvador.pay.float");

        if (floatModeText != null) {
            try {
                floatMode = Integer.parseInt(floatModeText);
                return;
            } catch (Exception ignore) {
            }
        }
        floatMode = 0;
    }

    public int getFloatMode() {
        return floatMode;
    }

    private void requestInit() {
        // The TreeMap keeps the request parameters sorted by key.
        TreeMap<String, String> reqParams = new TreeMap<>();
        reqParams.put("product_id", getProductId());
        reqParams.put("channel_id", getChannelId());
        reqParams.put("device_id", DeviceInfo.getPersistentId());
        reqParams.put("mac_addr", DeviceInfo.getMacAddress());
        reqParams.put("device_model", DeviceInfo.getModel());
        reqParams.put("device_brand", DeviceInfo.getBrand());
        HttpClient.getInstance().post(
                "https://api.paysdk.example/v1/prod/init",
                reqParams,
                new InitResponseParser(),
                this);
    }

    // record error info
    public void recordError(Throwable e) {
        // Nothing is written once an init response exists whose status is not 1.
        if (!shouldReport()) {
            return;
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Writes the stack trace of the throwable and then of each cause in turn into one string.
        do {
            e.printStackTrace(pw);
            e = e.getCause();
        } while (e != null);

        pw.close();
        // Appends to log/msg under the cache directory with a trailing newline, so traces from
        // several calls pile up until clearErrorLog deletes the file.
        FileUtil.writeFile(sw.toString() + "\n", new File(FileUtil.getCacheDir(), "log/msg"), true);
    }

    private boolean shouldReport() {
        // Reporting is on before any init response arrives, and afterwards only while the response
        // status is 1.
        return initResponse == null || initResponse.getStatus() == 1;
    }

    private void clearErrorLog() {
        File cacheFile = new File(FileUtil.getCacheDir(), "log/msg");
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
    }

    // read error info
    private String readErrorLog() {
        String msg = FileUtil.readFile(new File(FileUtil.getCacheDir(), "log/msg"));
        // Contents shorter than 10 characters count as no log, so reportError then sends nothing.
        return msg != null && msg.length() >= 10 ? msg : null;
    }

    private void reportError() {
        if (!shouldReport()) {
            return;
        }

        String errMsg = readErrorLog();
        if (errMsg != null) {
            TreeMap<String, String> reqParams = new TreeMap<>();
            reqParams.put("channel_id", getChannelId());
            reqParams.put("product_id", getProductId());
            reqParams.put("device_model", DeviceInfo.getModel());
            reqParams.put("device_brand", DeviceInfo.getBrand());
            reqParams.put("device_sdk_int", Build.VERSION.SDK);
            reqParams.put("device_sdk_name", Build.VERSION.RELEASE);

            String abis;
            // On Lollipop and later, every supported ABI is sent, each followed by a comma, such
            // as arm64-v8a,armeabi-v7a, while older versions send the single CPU_ABI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Build.SUPPORTED_ABIS == null) {
                    abis = "unknow";
                } else {
                    StringBuilder abiBuffer = new StringBuilder();

                    for (String str : Build.SUPPORTED_ABIS) {
                        abiBuffer.append(str);
                        abiBuffer.append(",");
                    }

                    abis = abiBuffer.toString();
                }
            } else {
                abis = Build.CPU_ABI;
            }

            reqParams.put("device_cpu_abi", abis);
            reqParams.put("err_msg", errMsg);

            HttpClient.getInstance().post("https://api.paysdk.example/v1/prod/report_error", reqParams, new HttpManager.HttpCallback() {
                @Override
                public void onFailure(int code, String msg) {
                    // ignore
                }

                @Override
                public void onSuccess(int code, String msg) {
                    try {
                        // The log is deleted only when the body parses as JSON with status_code 0;
                        // a missing key counts as -1 and keeps the log.
                        if (msg != null && new JSONObject(msg).optInt("status_code", -1) == 0) {
                            clearErrorLog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public String getChannelId() {
        return channelId;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getSignKey() {
        return signKey;
    }

    public String getVersionCode() {
        return "40";
    }

    public String getPlatformCode() {
        return "4";
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getPayMode() {
        // Before the init response arrives, these getters return 0, or null for getToken and -1
        // for getLoginType.
        return initResponse == null ? 0 : initResponse.getPayMode();
    }

    public String getToken() {
        return initResponse == null ? null : initResponse.getToken();
    }

    public int getWxFlag() {
        return initResponse == null ? 0 : initResponse.getWxFlag();
    }
    public int getLoginType() {
        return initResponse == null ? -1 : initResponse.getLoginType();
    }

    public int getAmountFlag() {
        return initResponse == null ? 0 : initResponse.getAmountFlag();
    }

    public int getLimit() {
        return initResponse == null ? 0 : initResponse.getLimit();
    }

    public int getSdkType() {
        return initResponse == null ? 0 : initResponse.getSdkType();
    }

    public InitResponse getInitResponse() {
        return initResponse;
    }

    // hand crashes coming from the sdk to XiYouPay, then exit
    public static void installCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                String sdkPackageName = XiYouPay.getInstance().getSdkPackageName();  // the package name of current sdk
                boolean isInSdk = false;

                // search the throwable's own stack
                Throwable cause = e.getCause();
                StackTraceElement[] les = e.getStackTrace();
                for (StackTraceElement le : les) {
                    if (le != null) {
                        String className = le.getClassName();
                        // A frame counts only when its class name starts with the package name
                        // followed by a dot, so a.b matches a.b.Pay but not a.bc.Pay.
                        if (className != null && className.startsWith(sdkPackageName + ".")) {
                            isInSdk = true;
                            break;
                        }
                    }
                }

                // The cause chain is searched only when the top-level trace had no match.
                if (!isInSdk) {
                    // search the cause chain
                    while (cause != null) {
                        for (StackTraceElement le : cause.getStackTrace()) {
                            if (le != null) {
                                String className = le.getClassName();
                                if (className != null && className.startsWith(sdkPackageName + ".")) {
                                    isInSdk = true;
                                    break;
                                }
                            }
                        }
                        cause = cause.getCause();
                    }
                }

                // Only crashes traced into the package are handed on, but the process exits with
                // status 1 in either case.
                if (isInSdk) {
                    XiYouPay.getInstance().handleException(e);
                }
                System.exit(1);
            }
        });
    }

    public static void install(Application app) {
        // Does nothing when the application is null.
        if (app == null) {
            return;
        }

        // Must run before the first getInstance, since the PaySdk constructor reads
        // DeviceInfo.getContext.
        DeviceInfo.init(app);

        // The crash handler is installed only when error reporting is enabled.
        if (XiYouPay.getInstance().isReportError()) {
            installCrashHandler();
        }

        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityPaused(Activity activity) {
                Logger.logError("onActivityPaused:" + activity.getClass().getSimpleName() + activity );
                // Activities of BaseActivity type are skipped and leave the float window as it is.
                if (activity instanceof BaseActivity) {
                    return;
                }

                // Other activities detach the float window when they pause and attach it again
                // when they resume.
                FloatManager.getInstance().detach();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Logger.logError("onActivityResumed:" + activity.getClass().getSimpleName() + activity);
                if (activity instanceof BaseActivity) {
                    return;
                }
                Window win = activity.getWindow();
                View decorView = win.getDecorView();
                IBinder token = decorView.getWindowToken();
                // A resumed window may not be attached yet. In that case the shared listener waits
                // for attachment instead of passing on a null token.
                if (token == null) {
                    decorView.addOnAttachStateChangeListener(getInstance().attachListener);
                } else {
                    FloatManager.getInstance().attachToWindow(token);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }
        });
    }

    /**
     * Removes itself on the first attach, so each registration fires only once, and then hands the
     * new window token to FloatManager.
     */
    public final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            v.removeOnAttachStateChangeListener(attachListener);
            IBinder token = v.getWindowToken();
            FloatManager.getInstance().attachToWindow(token);
        }
        @Override
        public void onViewDetachedFromWindow(View v) {

        }
    };

}
