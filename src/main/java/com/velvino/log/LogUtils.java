/*
 * Singleton debug logger and checker for SDK entry calls. Each log call first records a stack
 * frame of the caller into methodInfo and then hands its objects to a LogPrinterType, which reads
 * that frame back through getMethodMsg, so recording must come before printing. Output is gated by
 * logOpen or rootDebug, except in superLog, json and xml. checkSDKMethod requires the main thread,
 * validates the arguments of each entry point and removes its name from methodList. Once debugging
 * is opened, a Handler timer logs the names that were never checked.
 */
package com.velvino.log;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velvino.constants.AppConstants;
import com.velvino.log.interfaces.LogPrinterType;
import com.velvino.model.data.PaymentInfo;

import java.util.ArrayList;
import java.util.List;

public class LogUtils {

    /**
     * PrinterType falls back to this tag when the tag is empty, and v through e, json and xml
     * always pass an empty tag.
     */
    public static String TAG = "yxylsdk_debug_log";

    private static LogUtils logUtils;

    /**
     * Created when the class loads; openDebug rebuilds it, and superLog recreates it if it is
     * null.
     */
    private static LogPrinterType logPrinterType = LogPrinterFactory.getInstance().createType(0);

    private Handler mHandler;
    private Runnable mRunnable;

    private boolean logOpen = false;
    private boolean rootDebug = false;

    /**
     * Written by every logging method just before printing and read back by the printer through
     * getMethodMsg.
     */
    private String methodInfo = "";

    public static final String SDK_INIT = "initInterface";
    public static final String SDK_LOGIN = "login";
    public static final String SDK_PAYMENT = "payment";
    public static final String SDK_SETUSERLISTER = "setUserListener";
    public static final String SDK_SWITHACCOUNT = "switchAccount";
    public static final String SDK_SETEXTDATA = "setExtData";
    public static final String SDK_EXIT = "exit";
    public static final String SDK_ONSTART = "onStart";
    public static final String SDK_ONCREATE = "onCreate";
    public static final String SDK_ONSTOP = "onStop";
    public static final String SDK_ONDESTORY = "onDestroy";
    public static final String SDK_ONRESUME = "onResume";
    public static final String SDK_ONPAUSE = "onPause";
    public static final String SDK_ONRESTART = "onRestart";
    public static final String SDK_ONNEWINTENT = "onNewIntent";
    public static final String SDK_ONACTRESULT = "onActivityResult";
    public static final String SDK_ONKEYDOWN = "onKeyDown";
    public static final String SDK_CONFCHANGED = "onConfigurationChanged";
    public static final String SDK_ONREQPERRESULT = "onRequestPermissionsResult";
    public static final String SDK_GETCERTIF = "getCertificateData";
    public static final String SDK_APPINIT = "applicationInit";

    //方法检查队列
    private static List<String> methodList;

    /**
     * Adds nineteen names; SDK_GETCERTIF and SDK_APPINIT are not added, so the timer never reports
     * them.
     */
    private static void addMethods(List<String> list) {
        list.add(SDK_INIT);
        list.add(SDK_LOGIN);
        list.add(SDK_PAYMENT);
        list.add(SDK_SETUSERLISTER);
        list.add(SDK_SWITHACCOUNT);
        list.add(SDK_SETEXTDATA);
        list.add(SDK_EXIT);
        list.add(SDK_ONSTART);
        list.add(SDK_ONCREATE);
        list.add(SDK_ONSTOP);
        list.add(SDK_ONDESTORY);
        list.add(SDK_ONRESUME);
        list.add(SDK_ONPAUSE);
        list.add(SDK_ONRESTART);
        list.add(SDK_ONNEWINTENT);
        list.add(SDK_ONACTRESULT);
        list.add(SDK_ONKEYDOWN);
        list.add(SDK_CONFCHANGED);
        list.add(SDK_ONREQPERRESULT);
    }

    /**
     * Double-checked creation; methodList is built only here, which is why checkSDKMethod tests it
     * for null when an instance comes from the public constructor.
     */
    public static LogUtils getInstance() {
        if (logUtils == null) {
            synchronized (LogUtils.class) {
                if (logUtils == null) {
                    logUtils = new LogUtils();
                    methodList = new ArrayList<>();
                    addMethods(methodList);
                }
            }
        }
        return logUtils;
    }

    public void openRootDebug(boolean open) {
        rootDebug = open;
        openCheckMethod(open);
    }

    public LogUtils() {
    }

    /**
     * Raises stackDepth to 5 when opening; openDebug(false) leaves it at its current value.
     */
    public void openDebug(boolean open) {
        logOpen = open;
        if (open) {
            stackDepth = 5;
        }
        openCheckMethod(open);
        logPrinterType = LogPrinterFactory.getInstance().createType(0);
    }

    /**
     * The mHandler null check lets only one timer start, even if both openDebug and openRootDebug
     * are called; passing false does not cancel a running timer.
     */
    private void openCheckMethod(boolean open) {
        synchronized (this) {
            if (open) {
                if (mHandler == null) {
                    // new Handler() binds to the calling thread's Looper, so this must run on a
                    // thread that has one.
                    mHandler = new Handler();
                    mRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Passes the list as the whole varargs array, so each unchecked name
                            // is logged as a separate object; nothing prints once both flags are
                            // off.
                            e(null, methodList.toArray());
                            timeCount += mDelay;
                            // timeCount grows 30000 per run, so run 20 reaches 600000, which is
                            // not below endTime; the timer stops after 20 runs, about ten minutes.
                            if (timeCount < endTime) {
                                mHandler.postDelayed(mRunnable, mDelay);
                            } else {
                                mHandler.removeCallbacks(mRunnable);
                            }
                        }
                    };
                    mHandler.postDelayed(mRunnable, mDelay);
                }
            }
        }

    }

    final private long mDelay = 30 * 1000;
    final private long endTime = 10 * 60 * 1000;
    private long timeCount = 0;

    /**
     * The stack-trace index reported by the log methods; it starts at 3 and openDebug(true) sets
     * it to 5.
     */
    public static int stackDepth = 3;

    /**
     * Prints without checking logOpen or rootDebug, and always reports frame 4 instead of
     * stackDepth.
     */
    public void superLog(int type, String tag, Throwable throwable, Object... objs) {
        if (logPrinterType == null) {
            logPrinterType = LogPrinterFactory.getInstance().createType(0);
        }
        this.methodInfo = getMethodInfo(4);
        logPrinterType.superLog(type, tag, throwable, objs);
    }

    /**
     * Unlike the v-to-e methods, this passes the caller's tag and level straight through to the
     * printer.
     */
    public void log(int type, String tag, Throwable throwable, Object... objs) {
        if (!(logOpen || rootDebug)) {
            return;
        }
        this.methodInfo = getMethodInfo(stackDepth);
        logPrinterType.log(type, tag, throwable, objs);
    }

    public void v(Object... objs) {
        if (!(logOpen || rootDebug)) {
            return;
        }
        this.methodInfo = getMethodInfo(stackDepth);
        logPrinterType.v("", objs);
    }

    public void d(Object... objs) {
        if (!(logOpen || rootDebug)) {
            return;
        }
        this.methodInfo = getMethodInfo(stackDepth);
        logPrinterType.d("", objs);
    }

    public void i(Object... objs) {
        if (!(logOpen || rootDebug)) {
            return;
        }
        this.methodInfo = getMethodInfo(stackDepth);
        logPrinterType.i("", objs);
    }

    public void w(Object... objs) {
        if (!(logOpen || rootDebug)) {
            return;
        }
        this.methodInfo = getMethodInfo(stackDepth);
        logPrinterType.w("", objs);
    }

    public void e(Throwable throwable, Object... objs) {
        if (!(logOpen || rootDebug)) {
            return;
        }
        this.methodInfo = getMethodInfo(stackDepth);
        logPrinterType.e("", throwable, objs);
    }

    /**
     * Reports frame stackDepth + 1 because checkThread adds one frame between the SDK caller and
     * getMethodInfo.
     */
    private void checkThread() { //检测UI主线程
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalArgumentException("SDK方法请在UI主线程运行， 方法调用信息：" + getMethodInfo(stackDepth + 1));
        }
    }

    /**
     * A null type makes the switch throw. Names with no case, such as SDK_GETCERTIF, pass after
     * the thread check with no further action.
     */
    public void checkSDKMethod(String type, Object... objs) {
        checkThread();
        if (methodList != null) {
            // Removing the name means the periodic log lists only entry points that have never
            // been checked.
            methodList.remove(type);
        }

        switch (type) {
            case SDK_INIT:
                if (!AppConstants.alreadyLoadApplication) {
                    throw new IllegalArgumentException("没有继承YXApplication 或 YXApplication的onCreate未执行");
                }
                // objs is context, app id, key and listener. objs[1] is unboxed as an Integer and
                // objs[2] has toString called, so both must be non-null to reach the message.
                if (!(objs[0] != null && (int) objs[1] != 0 && !TextUtils.isEmpty(objs[2].toString()) && objs[3] != null)) {
                    throw new IllegalArgumentException("初始化方法" + SDK_INIT + "参数有误，请检查！");
                }
                d("appid:" + (int) objs[1], "appkey:" + objs[2].toString(), "context is null:" + (objs[0] == null), "listener is null:" + (objs[3] == null));
                break;
            case SDK_LOGIN:
                if (!(objs[0] != null && (int) objs[1] != 0 && !TextUtils.isEmpty(objs[2].toString()) && objs[3] != null)) {
                    throw new IllegalArgumentException("登录方法" + SDK_LOGIN + "必要参数缺失，请检查！");
                }
                break;
            case SDK_PAYMENT:
                PaymentInfo paymentInfo = (PaymentInfo) objs[1];
                LogUtils.getInstance().d(paymentInfo);
                // The amount must contain no decimal point, so "600" passes and "6.00" throws.
                if (TextUtils.isEmpty(paymentInfo.getSubject())
                        || TextUtils.isEmpty(paymentInfo.getBillno())
                        || paymentInfo.getAmount().contains(".")) {
                    throw new IllegalArgumentException(
                            SDK_PAYMENT
                                    + "方法中PaymentInfo"
                                    + "必要参数缺失,请检查！  ==>检查方式："
                                    + "subject参数不能空 或 billno不能为空 或 amount只能为整形字符串");
                }
                break;
            case SDK_SETUSERLISTER:
                break;
            case SDK_SWITHACCOUNT:
                break;
            case SDK_SETEXTDATA:
                d("context is null:" + (objs[0] == null), objs[1]);
                break;
            case SDK_EXIT:
                d("context is null:" + (objs[0] == null), "listener is null:" + (objs[1] == null));
                break;
            case SDK_ONSTART:
                d(SDK_ONSTART);
                break;
            case SDK_ONCREATE:
                d(SDK_ONCREATE);
                break;
            case SDK_ONSTOP:
                d(SDK_ONSTOP);
                break;
            case SDK_ONDESTORY:
                d("onDestory");
                break;
            case SDK_ONRESUME:
                d(SDK_ONRESUME);
                break;
            case SDK_ONPAUSE:
                d(SDK_ONPAUSE);
                break;
            case SDK_ONRESTART:
                d(SDK_ONRESTART);
                break;
            case SDK_ONNEWINTENT:
                d(SDK_ONNEWINTENT);
                break;
            case SDK_ONACTRESULT:
                d(SDK_ONACTRESULT);
                break;
            case SDK_ONKEYDOWN:
                d(SDK_ONKEYDOWN);
                break;
            case SDK_CONFCHANGED:
                d(SDK_CONFCHANGED);
                break;
            case SDK_ONREQPERRESULT:
                d(SDK_ONREQPERRESULT);
                break;
        }
    }

    /**
     * json and xml print whatever the debug flags are.
     */
    public void json(String json) {
        this.methodInfo = getMethodInfo(stackDepth);
        logPrinterType.json("", json);
    }

    public void xml(String xml) {
        this.methodInfo = getMethodInfo(stackDepth);
        logPrinterType.xml("", xml);
    }

    public String getMethodMsg() {
        return this.methodInfo;
    }

    /**
     * Builds four lines (thread, method, class and a Path like Foo.bar(Foo.java:42)) from one
     * frame. An index past the stack length throws ArrayIndexOutOfBoundsException.
     */
    private String getMethodInfo(int stackLevel) {
        final StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        final StringBuilder builder = new StringBuilder();
        builder.append("  Thread:").append(Thread.currentThread().getName()).append("\n");
        builder.append("  Method:").append(stackTraceElements[stackLevel].getMethodName()).append("\n");
        builder.append("  Class:").append(stackTraceElements[stackLevel].getClassName()).append("\n");
        builder.append("  Path:").append(stackTraceElements[stackLevel].getClassName()).append(".").append(stackTraceElements[stackLevel].getMethodName()).append("(").
                append(stackTraceElements[stackLevel].getFileName()).append(":").
                append(stackTraceElements[stackLevel].getLineNumber()).append(")").append("\n");
        return builder.toString();
    }
}
