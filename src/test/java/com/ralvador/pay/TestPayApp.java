package com.ralvador.pay;

import app.core.DeviceInfo;
import app.core.MessageDispatcher;
import app.floatwindow.FloatManager;
import app.user.PayManager;
import app.user.PaySdk;
import app.user.UserManager;

import com.ralvador.pay.dao.SqlHelper;
import com.ralvador.pay.manager.UserDatabase;

import stub.PayServer;

/**
 * PayApp for the tests: each test is a fresh process, so the pay SDK's process-wide state and the
 * stand-in's accounts are cleared before PayApp.onCreate runs (the pay screens of an earlier test
 * stop listening); the init result is kept.
 */
public class TestPayApp extends PayApp {
    public String initResult;

    @Override
    public void onCreate() {
        reset();
        super.onCreate();
    }

    /** Clears the pay SDK's process-wide state and the stand-in's accounts, as a new process starts without them. */
    public static void reset() {
        if (MessageDispatcher.workerLooper != null) {
            MessageDispatcher.workerLooper.quit();
        }
        MessageDispatcher.mainHandler = MessageDispatcher.workerHandler = null;
        MessageDispatcher.mainQueue = MessageDispatcher.workerQueue = null;
        MessageDispatcher.workerLooper = null;
        UserManager.instance = null;
        PaySdk.instance = null;
        FloatManager.instance = null;
        SqlHelper.instance = null;
        UserDatabase.instance = null;
        DeviceInfo.cachedId = null;
        PayManager pay = PayManager.getInstance();
        pay.clearChannels();
        pay.orderCreator.payListeners.retainAll(java.util.List.of(pay));
        pay.payFlow.resultListeners.retainAll(java.util.List.of(pay));
        pay.payCallback = null;
        pay.activeChannel = null;
        PayServer.reset();
    }

    /** The SDK's worker thread ends with the test, before Robolectric closes the test's database under it. */
    public static void stopWorker() throws InterruptedException {
        if (MessageDispatcher.workerThread != null) {
            MessageDispatcher.workerThread.quitSafely();
            MessageDispatcher.workerThread.join(5000);
        }
    }

    @Override
    public void onInitSuccess() {
        initResult = "success";
    }

    @Override
    public void onInitFail(int code, String msg) {
        initResult = "fail " + code;
    }
}
