/*
 * Process-wide cache of the parts of an init response that later screens read. store copies fields
 * from a UserInitRes and marks the store initialized, but only after checkCaller accepts the class
 * that called store; a rejected call changes nothing. Before a successful store, strings are null,
 * flags false and isInitialized false.
 */
package com.daldara.game.sdk.login;

import android.text.TextUtils;

import com.daldara.game.sdk.user.model.UserInitRes;

/**
 * 存储初始化接口下发的部分通用数据
 */
public class InitDataStore {

    private static InitDataStore instance;

    private boolean initialized;

    private String forgotPwdUrl;

    private String loginFbTips;

    private String bulletinUrl;

    private String sdkTitle;

    private String loginProtocolUrl;

    private String loginPolicyUrl;

    private String statementUrl;

    private String simulatorRegister;

    private boolean identifyClose = false;


    /**
     * Both flags stay false and dUrl stays null until store copies them.
     */
    private boolean isUp = false;
    private String dUrl = null;

    private InitDataStore() {
    }

    public static InitDataStore getInstance() {
        if (instance == null) {
            synchronized (InitDataStore.class) {
                if (instance == null) {
                    instance = new InitDataStore();
                }
            }
        }
        return instance;
    }

    /**
     * userInitRes must be non-null; each accepted call overwrites every field, and initialized,
     * once set, stays true.
     */
    public void store(UserInitRes userInitRes) {
        if (!checkCaller()) {
            return;
        }
        initialized = true;
        forgotPwdUrl = userInitRes.getForgotPwdUrl();
        loginFbTips = userInitRes.getLoginFbTips();
        bulletinUrl = userInitRes.getBulletinUrl();
        sdkTitle = userInitRes.getSdkTitle();
        statementUrl = userInitRes.getStatementUrl();
        loginProtocolUrl = userInitRes.getLoginProtocolUrl();
        loginPolicyUrl = userInitRes.getLoginPolicyUrl();
        simulatorRegister = userInitRes.getSimulatorRegister();
        identifyClose = userInitRes.isIdentifyClose();
        isUp = userInitRes.isUp();
        dUrl = userInitRes.getDUrl();
    }

    /**
     * Lets callers tell stored values from defaults, since the parser itself can supply empty
     * strings.
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * 通过故意触发的异常取调用栈，只允许 SDK 自身的类调用
     */
    public static boolean checkCaller() {
        try {
            int[] arr = new int[2];
            int i = arr[4];
        } catch (ArrayIndexOutOfBoundsException e) {
            // Frame 0 is checkCaller and frame 1 store, so frame 2 is store's caller. Unlike
            // FloatingConfig, classes under the ads prefix also pass. Empty class names and stacks
            // shorter than three frames pass as well.
            StackTraceElement[] stackTrace = e.getStackTrace();
            if (stackTrace != null && stackTrace.length >= 3) {
                String className = stackTrace[2].getClassName();
                return TextUtils.isEmpty(className)
                        || className.startsWith("com.daldara.game.sdk")
                        || className.startsWith("com.daldara.game.ads");
            } else {
                return true;
            }
        }
        return true;
    }

    public String getLoginFbTips() {
        return loginFbTips;
    }

    public String getForgotPwdUrl() {
        return forgotPwdUrl;
    }

    public String getBulletinUrl() {
        return bulletinUrl;
    }

    public String getSdkTitle() {
        return sdkTitle;
    }

    public String getLoginProtocolUrl() {
        return loginProtocolUrl;
    }

    public String getLoginPolicyUrl() {
        return loginPolicyUrl;
    }

    public String getSimulatorRegister() {
        return simulatorRegister;
    }

    public boolean isIdentifyClose() {
        return identifyClose;
    }

    public boolean isUp() {
        return isUp;
    }
    public String getDUrl() {
        return dUrl;
    }
}
