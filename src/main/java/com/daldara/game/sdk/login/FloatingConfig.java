/*
 * Process-wide holder for floating-menu settings taken from an init data map. Callers get the
 * single instance, call load once the map is ready, then read values through the getters. Until a
 * load succeeds, strings and the item list are null and closeTrumpet is true. load first asks
 * isCallerAllowed whether the class that called load sits under the SDK's own package prefix, and
 * returns without touching any field if not. extraInfo is set separately and load never changes
 * it.
 */
package com.daldara.game.sdk.login;

import com.daldara.game.sdk.user.model.FloatingItem;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FloatingConfig {

    private static FloatingConfig instance;

    private String webViewUrl;

    private String payWebViewUrl;

    private String aliPayNotifyUrl;

    private String aliPayCoinNotifyUrl;

    private String userToken;

    private String extraInfo;

    private List<FloatingItem> floatingItems;

    private boolean closeTrumpet;

    /**
     * closeTrumpet starts true, so it reads as closed before any load.
     */
    private FloatingConfig() {
        closeTrumpet = true;
    }

    public static FloatingConfig getInstance() {
        if (instance == null) {
            synchronized (FloatingConfig.class) {
                if (instance == null) {
                    instance = new FloatingConfig();
                }
            }
        }
        return instance;
    }

    public void load(Map<String, Object> initData) {
        if (!isCallerAllowed()) {
            return;
        }

        // These five keys must be present with non-null values; otherwise toString throws, and
        // every field after the failing key keeps its old value.
        this.webViewUrl = initData.get("webViewUrl").toString();
        this.payWebViewUrl = initData.get("payWebViewUrl").toString();
        aliPayNotifyUrl = initData.get("aliPayNotifyUrl").toString();
        aliPayCoinNotifyUrl = initData.get("aliPayCoinNotifyUrl").toString();
        userToken = initData.get("userToken").toString();
        // 值为1时关闭喇叭，其它值开启喇叭
        closeTrumpet = TextUtils.equals(String.valueOf(initData.get("closeTrumpet")),"1");
        Log.e("initData", initData.keySet().toString());
        // Reset first so a previous load's items never survive; a missing, non-list or empty
        // floatingItems value leaves null rather than an empty list.
        floatingItems = null;
        if (initData.containsKey("floatingItems")
                && initData.get("floatingItems") instanceof List) {
            List<Map> floatingList = (List<Map>) initData.get("floatingItems");
            if (!floatingList.isEmpty()) {
                floatingItems = new ArrayList<>();
                for (Map map : floatingList) {
                    FloatingItem floatingItem = new FloatingItem();
                    floatingItem.setName(map.get("name").toString());
                    floatingItem.setIcon(map.get("icon").toString());
                    floatingItem.setLinkUrl(map.get("linkUrl").toString());
                    // Only the text true, ignoring case, gives true; false, 1 or any other text
                    // gives false.
                    floatingItem.setNewMsg(Boolean.parseBoolean(map.get("newMsg").toString()));
                    floatingItems.add(floatingItem);
                }
            }
        }
    }

    /**
     * 通过故意触发的异常取调用栈，只允许 SDK 自身的类调用
     */
    public static boolean isCallerAllowed() {
        try {
            int[] arr = new int[2];
            int i = arr[4];
        } catch (ArrayIndexOutOfBoundsException e) {
            // Frame 0 is this method and frame 1 its caller, so frame 2 is the caller's caller;
            // called from load, that is load's caller. Empty class names and stacks shorter than
            // three frames are let through.
            StackTraceElement[] stackTrace = e.getStackTrace();
            if (stackTrace != null && stackTrace.length >= 3) {
                String className = stackTrace[2].getClassName();
                return TextUtils.isEmpty(className)
                        || className.startsWith("com.daldara.game.sdk");
            } else {
                return true;
            }
        }
        return true;
    }

    public List<FloatingItem> getFloatingItems() {
        return floatingItems;
    }

    public String getAliPayNotifyUrl() {
        return aliPayNotifyUrl;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getAliPayCoinNotifyUrl() {
        return aliPayCoinNotifyUrl;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public boolean isCloseTrumpet() { return closeTrumpet;}
}
