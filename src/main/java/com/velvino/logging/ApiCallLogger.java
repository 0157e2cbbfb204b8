/*
 * Singleton SDK logger that forwards messages to a shared LogPrinterType. Just before each print
 * it records a description of the calling stack frame in lastCaller, and the printer reads that
 * back through getLastCaller to prefix its output. logDebug and logError print only while
 * logEnabled or verbose is on, whereas log prints unconditionally. validateCall runs per SDK entry
 * point: it insists on the main thread, strikes the method name from a static checklist and throws
 * IllegalArgumentException on bad arguments. Turning either switch on starts a Handler heartbeat
 * that periodically logs the entry points not yet checked off.
 */
package com.velvino.logging;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velvino.constants.AppConstants;
import com.velvino.log.LogPrinterFactory;
import com.velvino.log.interfaces.LogPrinterType;
import com.velvino.model.data.PaymentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * SDK log API
 */
public class ApiCallLogger {
    /**
     * Created lazily by getInstance; the public constructor also allows separate instances, which
     * all share the static fields.
     */
    private static ApiCallLogger instance;
    /**
     * Shared by every instance; recreated from factory type 0 by enableLogging, and lazily by log
     * when it is null.
     */
    private static LogPrinterType printer = LogPrinterFactory.getInstance().createType(0);
    /**
     * 日志总开关，默认值为false
     */
    private boolean logEnabled = false;
    /**
     * Second switch alongside logEnabled: either one lets logDebug and logError print and starts
     * the heartbeat.
     */
    private boolean verbose = false;

    /**
     * Logcat输出tag
     */
    public static String defaultTag = "";
    /**
     * 日志所在方法深度
     */
    public static int callerDepth = 3;
    /**
     * Caller description set just before every print and read back by the printer through
     * getLastCaller, so these two steps must stay in that order.
     */
    private String lastCaller = "";

    private Handler handler;
    private final long heartbeatIntervalMs = 30 * 1000;
    private Runnable heartbeatTask;
    /**
     * With the 30-second interval above, the heartbeat fires 20 times: after the 20th tick
     * elapsedMs reaches 600 000, which fails the less-than test and stops rescheduling.
     */
    private final long maxDurationMs = 10 * 60 * 1000;
    /**
     * Never reset, and the handler is created only once, so the heartbeat runs for a single
     * ten-minute span per instance.
     */
    private long elapsedMs = 0;
    /**
     * Entry-point names not yet passed to validateCall; filled once on the first getInstance and
     * shrunk as each name is validated.
     */
    private static List<String> methodNames;

    /**
     * The checklist is filled in the same locked step that creates the instance, so it is built
     * only once.
     */
    public static ApiCallLogger getInstance() {
        if (instance == null) {
            synchronized (ApiCallLogger.class) {
                if (instance == null) {
                    instance = new ApiCallLogger();
                    methodNames = new ArrayList<>();
                    addMethodNames(methodNames);
                }
            }
        }
        return instance;
    }


    private static void addMethodNames(List<String> methodNames) {
        methodNames.add("initInterface");
        methodNames.add("login");
        methodNames.add("payment");
        methodNames.add("setUserListener");
        methodNames.add("switchAccount");
        methodNames.add("setExtData");
        methodNames.add("exit");
        methodNames.add("onStart");
        methodNames.add("onCreate");
        methodNames.add("onStop");
        methodNames.add("onDestroy");
        methodNames.add("onResume");
        methodNames.add("onPause");
        methodNames.add("onRestart");
        methodNames.add("onNewIntent");
        methodNames.add("onActivityResult");
        methodNames.add("onKeyDown");
        methodNames.add("onConfigurationChanged");
        methodNames.add("onRequestPermissionsResult");
    }

    /**
     * Turning verbose off stops printing but does not cancel a heartbeat that is already
     * scheduled.
     */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
        startHeartbeat(verbose);
    }

    /**
     * Enabling deepens the caller frame used by logDebug, logError and the main-thread check to 5;
     * disabling leaves the depth unchanged. The printer is rebuilt on every call.
     */
    public void enableLogging(boolean enable) {
        logEnabled = enable;
        if (enable) {
            callerDepth = 5;
        }
        startHeartbeat(logEnabled);
        printer = LogPrinterFactory.getInstance().createType(0);
    }

    public ApiCallLogger() {

    }
    /**
     * Does nothing when enable is false or a handler already exists, so at most one heartbeat is
     * scheduled per instance. The no-argument Handler binds to the calling thread's Looper, so the
     * first enabling call must come from a thread that has one.
     */
    private void startHeartbeat(boolean enable) {
        synchronized (this) {
            if (enable && handler == null) {
                handler = new Handler();
                heartbeatTask = new Runnable() {
                    @Override
                    public void run() {
                        // Goes through logError, so a tick prints only while a switch is still on;
                        // the remaining names are passed as separate arguments.
                        logError(null,methodNames.toArray());
                        elapsedMs += heartbeatIntervalMs;
                        if (elapsedMs < maxDurationMs) {
                            handler.postDelayed(heartbeatTask, heartbeatIntervalMs);
                        } else {
                            handler.removeCallbacks(heartbeatTask);
                        }
                    }
                };
                handler.postDelayed(heartbeatTask, heartbeatIntervalMs);
            }
        }
    }

    /**
     * Prints at the given priority regardless of logEnabled and verbose.
     */
    public void log(int level, String tag, Throwable tr, Object... args) {
        if (printer == null) {
            printer = LogPrinterFactory.getInstance().createType(0);
        }
        // The fixed depth 4 picks the frame a set number of levels above this method; adding a
        // wrapper between the caller and here shifts which frame is reported.
        lastCaller = getCallerInfo(4);
        printer.log(level, tag,tr, args);
    }

    public void logDebug(Object... args) {
        if (logEnabled || verbose) {
            lastCaller = getCallerInfo(callerDepth);
            printer.d("", args);
        }
    }

    public void logError(Throwable tr, Object... args) {
        if (logEnabled || verbose) {
            lastCaller = getCallerInfo(callerDepth);
            printer.e("", tr,args);
        }
    }

    private void assertMainThread() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            // The reported frame is one deeper than callerDepth to account for this extra method
            // level between validateCall and getCallerInfo.
            throw new IllegalArgumentException("SDK方法请在UI主线程运行， 方法调用信息：" + getCallerInfo(callerDepth + 1));
        }
    }

    /**
     * Must run on the main thread. The name is struck from the heartbeat checklist before any
     * argument check, so even a call that then throws counts as seen. Names without a case get
     * only that removal.
     */
    public void validateCall(String methodName,Object...extras){
        assertMainThread();
        if (methodNames != null) {
            methodNames.remove(methodName);
        }
        switch (methodName) {
            case "initInterface":
                // Initialization is rejected unless the application flag in AppConstants is
                // already true.
                if(!AppConstants.alreadyLoadApplication){
                    throw new IllegalArgumentException("没有继承YXApplication 或 YXApplication的onCreate未执行");
                }
                // initInterface and login both need at least four extras: indexes 0 and 3
                // non-null, index 1 a nonzero Integer, and index 2 with non-empty text.
                if (extras[0] == null || (Integer) extras[1] == 0 || TextUtils.isEmpty(extras[2].toString()) || extras[3] == null) {
                    throw new IllegalArgumentException("初始化方法initInterface参数有误，请检查！");
                } else {
                    logDebug();
                }
                break;
            case "login":
                if (extras[0] == null || (Integer)extras[1] == 0 || TextUtils.isEmpty(extras[2].toString()) || extras[3] == null) {
                    throw new IllegalArgumentException("登录方法login必要参数缺失，请检查！");
                }
                break;
            case "setUserListener":
                break;
            case "payment":
                // payment reads its PaymentInfo from index 1 and logs it before validating.
                PaymentInfo paymentInfo = (PaymentInfo)extras[1];
                ApiCallLogger.getInstance().logDebug(paymentInfo);
                // Amount must be a whole-number string: "600" passes, while "6.00" contains a dot
                // and throws.
                if (TextUtils.isEmpty(paymentInfo.getSubject()) || TextUtils.isEmpty(paymentInfo.getBillno()) || paymentInfo.getAmount().contains(".")) {
                    throw new IllegalArgumentException("payment方法中PaymentInfo必要参数缺失,请检查！" + "  ==>" + 
                            "检查方式：subject参数不能空 或 billno不能为空 或 amount只能为整形字符串");
                }
                break;
            case "switchAccount":
                break;
            case "setExtData":
                logDebug();
                break;
            case "exit":
                logDebug();
                break;
            case "onStart":
                logDebug();
                break;
            case "onCreate":
                logDebug();
                break;
            case "onStop":
                logDebug();
                break;
            case "onDestroy":
                logDebug();
                break;
            case "onResume":
                logDebug();
                break;
            case "onPause":
                logDebug();
                break;
            case "onRestart":
                logDebug();
                break;
            case "onNewIntent":
                logDebug();
                break;
            case "onActivityResult":
                logDebug();
                break;
            case "onKeyDown":
                logDebug();
                break;
            case "onConfigurationChanged":
                logDebug();
                break;
            case "onRequestPermissionsResult":
                logDebug();
                break;
        }
    }
    /**
     * @return 返回上一次的调用信息
     */
    public String getLastCaller() {
        return lastCaller;
    }

    /**
     * Builds four lines from the frame at index depth of the current thread's stack trace: thread
     * name, method, class, and a Class.method(File:line) path.
     */
    private String getCallerInfo(int depth) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        String format = "  Thread:" + Thread.currentThread().getName() + "\n  Method:" + stackTrace[depth].getMethodName()
                + "\n  Class:" + stackTrace[depth].getClassName();
        format += "\n  Path:" + stackTrace[depth].getClassName() + "." + stackTrace[depth].getMethodName()
                + "(" + stackTrace[depth].getFileName() + ":" + stackTrace[depth].getLineNumber() + ")" + "\n";
        return format;
    }

}
