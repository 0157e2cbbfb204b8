/*
 * Binds the base wrapper to the VelviNo SDK singleton. init, login, pay, logout and exit call into
 * VelviNo, and its listener callbacks become the base class's on...Result calls, which carry JSON
 * to Lua. Logouts and account switches reach Lua through a user listener registered during init,
 * not from logout directly. Most lifecycle overrides call super and then forward the same event to
 * VelviNo with mActivity, so onCreate must have set the activity first.
 */
package com.ralvarex.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;

import com.velvino.VelviNo;
import com.velvino.constants.AppConstants;
import com.velvino.listener.ApiListenerInfo;
import com.velvino.listener.IDdtListener;
import com.velvino.listener.IKLUserListener;
import com.velvino.listener.IKLExitListener;
import com.velvino.listener.InitListener;
import com.velvino.listener.UserApiListenerInfo;
import com.velvino.model.data.LoginMessageInfo;
import com.velvino.model.data.PaymentInfo;
import com.velvino.model.data.RoleData;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for VelviNo. The channel name reported to Lua is TAG.
 */
public class YXSDKWrapper extends SDKWrapper {

    public static final String TAG = "yxsdk";

    /**
     * appid and appkey are passed unchanged into every PaymentInfo built by pay.
     */
    private final static int appid = 0;
    private final static String appkey = "YOUR_APP_KEY";

    YXSDKWrapper() {}

    @Override
    public Boolean isSplashScreen() {
        return false;
    }

    @Override
    public void init() {

        // A false return defers init. The base onRequestPermissionsResult calls init again once
        // the required permissions are granted.
        if (!checkAndRequestPermission()) {
            return;
        }

        // A stored init result is replayed to Lua without touching the SDK. That path also skips
        // registering the user listener again.
        if (!mInitResult.equals("")) {
            onInitResult(mInitResult, "", "");
        } else {
            // The SDK's onCreate is forwarded here rather than in this class's onCreate override,
            // so the SDK sees it only when init actually initialises it.
            VelviNo.getInstance().onCreate(mActivity);
            VelviNo.getInstance().initInterface(mActivity, new InitListener() {
                // Success ignores the SDK's string; only fail passes it on to Lua, as the message.
                @Override
                public void Success(String s) {
                    onInitResult("success", "", "");
                }

                @Override
                public void fail(String s) {
                    onInitResult("fail", s, "");
                }
            });

            // A "switchAccount" logout or a returnLogin goes to Lua as the switch-account result;
            // every other user-listener notification as a successful logout.
            class UserListener implements UserApiListenerInfo, IKLUserListener {
                /**
                 * user is compared with equals against a String, so any non-String object counts
                 * as a plain logout.
                 */
                public void onLogout(Object user) {
                    if ("switchAccount".equals(user)) {
                        returnLogin(user);
                    } else {
                        onLogoutResult("success", "", "");
                    }
                }

                public void returnLogin(Object data) {
                    // data goes into the message field, and trace and info stay empty. So a
                    // switchAccount logout reaches Lua as result "success" with message
                    // "switchAccount" and no info key.
                    onSwitchAccountResult("success", String.valueOf(data), "", "");
                }
            }
            VelviNo.getInstance().setUserListener(new UserListener());
        }
    }

    @Override
    public void login() {
        // Only onSuccess is implemented. A null LoginMessageInfo produces no call to
        // onLoginResult, so Lua's login handler is not called.
        VelviNo.getInstance().login(mActivity, new IDdtListener<LoginMessageInfo>() {
            @Override
            public void onSuccess(LoginMessageInfo loginMessageInfo) {
                if (loginMessageInfo != null) {
                    // A login the fusion server refused comes with result "fail" and its message.
                    if ("fail".equals(loginMessageInfo.getResult())) {
                        onLoginResult("fail", loginMessageInfo.getMsg(), "", "");
                        return;
                    }
                    String uid = loginMessageInfo.getUid();
                    // Builds the info Lua receives: the SDK uid, an empty username, and the
                    // channel name under both cid and channelName. For example, uid 1001 gives
                    // {"uid":"1001","username":"","cid":"yxsdk","channelName":"yxsdk"}.
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("uid", uid);
                        ret.put("username", "");
                        ret.put("cid", getChannelName());
                        ret.put("channelName", getChannelName());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This runs after the try either way, so a JSONException still reports success
                    // with whatever fields were put.
                    onLoginResult("success", "", "", ret.toString());
                }
            }
        });
    }

    /**
     * paymentInfo must be a JSON object with productPrice, orderID, roleID, roleName, roleLevel
     * and serverID. A missing or mistyped key throws JSONException, which is printed; the payment
     * is then never started and Lua gets no result.
     */
    @Override
    public void pay(String paymentInfo) {
        try {
            JSONObject info = new JSONObject(paymentInfo);
            PaymentInfo payInfo = new PaymentInfo();
            payInfo.setAppid(appid);
            payInfo.setAppKey(appkey);
            payInfo.setAgent("");
            // productPrice is read with getInt, which also accepts a numeric string and truncates
            // decimals, then becomes the string the setter takes. For example, 6 or "6" both give
            // "6".
            payInfo.setAmount(info.getInt("productPrice") + "");
            payInfo.setBillno(info.getString("orderID"));
            // The order id is also sent as the extra info.
            payInfo.setExtrainfo(info.getString("orderID"));
            payInfo.setSubject("钻石");
            payInfo.setIstest("0");
            payInfo.setRoleid(info.getString("roleID"));
            payInfo.setRolename(info.getString("roleName"));
            payInfo.setRolelevel(info.getString("roleLevel"));
            payInfo.setServerid(info.getString("serverID"));
            payInfo.setUid("");
            // Only onSuccess reaches Lua, with the SDK's data as the result string and empty
            // message, trace and info.
            VelviNo.getInstance().payment(mActivity, payInfo, new ApiListenerInfo() {
                @Override
                public void onSuccess(Object data) {
                    super.onSuccess(data);
                    onPayResult(String.valueOf(data), "", "", "");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Success reaches Lua through the user listener once the SDK has logged out.
     */
    @Override
    public void logout() {
        VelviNo.getInstance().switchAccount();
    }

    @Override
    public void exit() {
        // Success reports to Lua, calls the base finish hook (not overridden here, so it does
        // nothing), and ends the process. A fail is only logged by onExitResult.
        VelviNo.getInstance().exit(mActivity, new IKLExitListener() {
            @Override
            public void exitSuccess(String s) {
                onExitResult("success", s, "");
                YXSDKWrapper.this.finish();
                System.exit(0);
            }

            @Override
            public void fail(String s) {
                onExitResult("fail", s, "");
            }
        });
    }

    @Override
    public void setGameRoleInfo(String roleInfo) {
        // roleInfo is stored in mLastRoleInfo before parsing, so it is kept even when the JSON is
        // invalid. Every key read below is required; one missing key throws and the SDK gets no
        // role data.
        Log.e("setGameRoleInfo", roleInfo);
        mLastRoleInfo = roleInfo;
        try {
            JSONObject info = new JSONObject(roleInfo);
            RoleData data = new RoleData();
            String scene_Id = "";
            // type maps "1", "2" and "3" to the SDK scene names, and any other value leaves
            // scene_Id empty. getString also turns a numeric 3 into "3", so {"type":3,...} sends
            // levelUp.
            switch (info.getString("type")) {
                case "1":
                    scene_Id = "createRole";
                    break;
                case "2":
                    scene_Id = "enterServer";
                    break;
                case "3":
                    scene_Id = "levelUp";
                    break;

            }
            data.setScene_Id(scene_Id);
            data.setRoleid(info.getString("roleID"));
            data.setRolename(info.getString("roleName"));
            data.setRolelevel(info.getString("roleLevel"));
            data.setServerid(info.getString("serverID"));
            data.setServername(info.getString("serverName"));

            data.setBalance(info.getString("Balance"));
            data.setVip(info.getString("roleVip"));
            data.setPartyname(info.getString("rolePartyName"));
            data.setRolectime(info.getString("roleCreateTime"));
            data.setRolelevelmtime(info.getString("roleUpLevelTime"));

            VelviNo.getInstance().setExtData(mActivity, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // -------------------- 生命周期中要添加的回调 --------------------------

    @Override
    public void onCreate(AppActivity activity) {
        super.onCreate(activity);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VelviNo.getInstance().onActivityResult(mActivity,requestCode,resultCode,data);
        // Returns false even though the SDK has already received the result.
        return false;
    }

    @Override
    public void onDestroy() {
        // The SDK is shut down before the base hook, the reverse of the order used by the other
        // lifecycle overrides.
        VelviNo.getInstance().onDestroy(mActivity);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        VelviNo.getInstance().onPause(mActivity);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        VelviNo.getInstance().onRestart(mActivity);
    }

    @Override
    public void onStart() {
        super.onStart();
        VelviNo.getInstance().onStart(mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        VelviNo.getInstance().onResume(mActivity);
    }

    @Override
    public void onStop() {
        super.onStop();
        VelviNo.getInstance().onStop(mActivity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        VelviNo.getInstance().onNewIntent(intent);
    }

    /**
     * Back is always consumed and routed into the SDK exit flow. Other keys go to the SDK first,
     * then false leaves them to the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            VelviNo.getInstance().exit(mActivity, new IKLExitListener() {
                @Override
                public void exitSuccess(String s) {
                    // Unlike exit(), this path tells Lua nothing; it finishes the activity
                    // directly before ending the process.
                    mActivity.finish();
                    System.exit(0);
                }

                @Override
                public void fail(String s) {
                }
            });
            return true;
        } else {
            VelviNo.getInstance().onKeyDown(keyCode,event);
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        VelviNo.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The base check runs first and may call init again before the SDK receives the same
        // result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        VelviNo.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The customer-service page, on the address the fusion login gave.
     */
    @Override
    public void showCustomerService() {
        mActivity.startActivity(new Intent(mActivity, ServiceActivity.class).putExtra("url", AppConstants.serviceUrl));
    }

    @Override
    public void customerService(String extraInfo) {
        // extraInfo is ignored; every call opens the same page.
        showCustomerService();
    }

    @Override
    public String getChannelName() {
        // The same value is also written into the login info as cid and channelName.
        return TAG;
    }
}
