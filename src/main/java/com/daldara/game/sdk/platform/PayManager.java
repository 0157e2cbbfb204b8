/*
 * Runs a payment in two steps. init posts the order built from DaldaRaSdkManager.payInfo, plus the
 * common parameters, to /order/create. On status 1 it stores orderNum in that same PayData and
 * calls pay. pay either opens the SDK pay screen at position 2 or hands the order to the channel
 * platform and maps its result code. Failures before the platform is reached report 222 through
 * getPayCallback. State is shared through the singleton's platform field, set by setPlatform, and
 * the static payInfo object, which is changed in place.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.os.Bundle;

import com.daldara.game.common.PostHelper;
import com.daldara.game.sdk.DaldaRaSdkManager;
import com.daldara.game.sdk.account.AccountStore;
import com.daldara.game.sdk.account.SignUtils;
import com.daldara.game.sdk.pay.LoggingCallback;
import com.daldara.game.sdk.pay.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付：向 SDK 服务器下单，再交给渠道平台支付（6 成功、7 取消、其它失败）；没有平台、或登录不走平台
 * （登录状态不是 2）时打开 SDK 的支付界面。结果经 getPayCallback 报 223 / 221 / 222
 */
public class PayManager {

    /**
     * Created lazily; getInstance is synchronized, so concurrent first calls still produce one
     * instance.
     */
    private static PayManager instance;

    private IPlatformSdk platform;

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public void setPlatform(IPlatformSdk platform) {
        this.platform = platform;
    }

    public void init(final Activity activity) {
        // Must be non-null, or getMoney throws. The success callback keeps this reference, so
        // orderNum is written to this object even if payInfo is replaced in the meantime.
        final PayData payInfo = DaldaRaSdkManager.payInfo;
        Map<String, String> params = new HashMap<>();
        // getToken returns "" when no token is stored, so the order is still posted.
        params.put("userToken", AccountStore.getInstance(activity).getToken());
        params.put("money", String.valueOf(payInfo.getMoney()));
        // String.valueOf on a null String gives the text "null", so a missing field is sent as
        // "null" rather than left out.
        params.put("productId", String.valueOf(payInfo.getProductId()));
        params.put("productName", String.valueOf(payInfo.getProductName()));
        params.put("extInfo", String.valueOf(payInfo.getExtInfo()));
        params.put("serverId", String.valueOf(payInfo.getServerId()));
        params.put("roleId", String.valueOf(payInfo.getRoleId()));
        params.put("roleName", String.valueOf(payInfo.getRoleName()));
        // Uses the same test as pay, so the pay way sent to the server matches the path taken,
        // unless the setting changes in between.
        params.put("payWay", platformPays() ? platform.getPayWayCode(activity) : "daldara");
        PostHelper.sendPost(SignUtils.toUrl("/order/create"), new RequestParams(activity).addParams(params), new LoggingCallback() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] body) {
                try {
                    JSONObject result = new JSONObject(new String(body));
                    // optInt returns 0 when status is absent or not numeric, so that case is
                    // reported as 222 with the server's msg, or "" if there is none.
                    if (result.optInt("status") != 1) {
                        DaldaRaSdkManager.getInstance().getPayCallback().onResult(222, result.optString("msg"));
                        return;
                    }
                    // getString throws when orderNum is absent, and the catch reports it as 222.
                    payInfo.setBoRanOrderNum(result.getString("orderNum"));
                    // optString gives "" when payUrl is absent; the SDK pay screen then receives
                    // an empty address.
                    pay(activity, payInfo, result.optString("payUrl"));
                } catch (JSONException e) {
                    DaldaRaSdkManager.getInstance().getPayCallback().onResult(222, e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, byte[] body, Throwable error) {
                // Replaces LoggingCallback's failure logging with a 222 report that includes the
                // HTTP status.
                DaldaRaSdkManager.getInstance().getPayCallback().onResult(222, "下单失败 statusCode = " + statusCode);
            }
        });
    }

    /** The channel platform pays only when it also logs in (PlatformLogin's test); else the SDK's own pay page. */
    private boolean platformPays() {
        // getSetting must be non-null here, unlike in RequestParams, which checks it.
        return platform != null && DaldaRaSdkManager.getInstance().getSetting().getLockLoginChannelStatus() == 2;
    }

    private void pay(Activity activity, final PayData payInfo, String payUrl) {
        if (!platformPays()) {
            // Order details and the server's payUrl travel to the SDK pay screen as extras; the
            // keys must match what that screen reads.
            Bundle extras = new Bundle();
            extras.putFloat("KEY_MONEY", payInfo.getMoney());
            extras.putString("KEY_PRDUCTNAME", payInfo.getProductName());
            extras.putString("KEY_EXTINFO", payInfo.getExtInfo());
            extras.putString("KEY_SERVERID", payInfo.getServerId());
            extras.putString("KEY_ROLEID", payInfo.getRoleId());
            extras.putString("KEY_ROLENAME", payInfo.getRoleName());
            extras.putString("KEY_PAY_URL", payUrl);
            new PayLauncher(activity).open(2, extras);
            return;
        }
        platform.payPlatformSdk(activity, payInfo, DaldaRaSdkManager.getInstance().getSetting(), new PlatformCallBackListener() {
            @Override
            public void callBack(int code, String msg, boolean isForce) {
                // Code 6 reports 223 with the order number, code 7 reports 221 with the platform's
                // message, and any other code reports 222.
                switch (code) {
                    case 6:
                        DaldaRaSdkManager.getInstance().getPayCallback().onResult(223, payInfo.getBoRanOrderNum());
                        break;
                    case 7:
                        DaldaRaSdkManager.getInstance().getPayCallback().onResult(221, msg);
                        break;
                    default:
                        DaldaRaSdkManager.getInstance().getPayCallback().onResult(222, msg);
                        break;
                }
            }
        });
    }
}
