/*
 * Builds an Alipay order string from the subject, price, order number and a notify address chosen
 * by pay type. It then runs payV2 on a new thread and posts the result back to the main looper
 * before calling the callback, so the callback always runs on the UI thread.
 */
package com.daldara.game.sdk.task.alipay;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.daldara.game.sdk.ResultCallback;
import com.daldara.game.sdk.login.FloatingConfig;

import java.util.Map;

/**
 * 原生支付宝支付：把订单交给支付宝 SDK（在工作线程），结果回到主线程：
 * 成功（resultStatus 9000）报 1 与订单号，其它报 2 与支付宝的说明
 */
public class Alipay {

    /**
     * The only type value that selects the coin notify address.
     */
    public static final int PAY_COIN = 1;

    private final Activity activity;

    public Alipay(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param type 1 (PAY_COIN) notifies the coin address, any other value the game-pay address
     */
    public void doAlipay(String subject, String price, final String orderNum, int type, final ResultCallback callback) {
        String notifyUrl = type == PAY_COIN ? FloatingConfig.getInstance().getAliPayCoinNotifyUrl() : FloatingConfig.getInstance().getAliPayNotifyUrl();
        // Each value is URI-encoded so that an & or = inside the subject or price cannot split a
        // field; a null notify address becomes the text "null".
        final String orderInfo = "out_trade_no=" + Uri.encode(orderNum) + "&total_amount=" + Uri.encode(price)
                + "&subject=" + Uri.encode(subject) + "&notify_url=" + Uri.encode(String.valueOf(notifyUrl));
        // payV2 blocks until the player finishes in Alipay, so it runs off the main thread; each
        // call starts its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Putting the constant first also treats a missing resultStatus as
                        // failure, which reports 2 with memo, and memo may be null.
                        if ("9000".equals(result.get("resultStatus"))) {
                            callback.onResult(1, orderNum);
                        } else {
                            callback.onResult(2, result.get("memo"));
                        }
                    }
                });
            }
        }).start();
    }
}
