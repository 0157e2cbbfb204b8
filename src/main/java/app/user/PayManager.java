/*
 * Drives one payment from request to outcome and reports it to a single PayCallback. pay checks
 * the init data and the login, stores the order and opens PayDetailActivity. getChannels supplies
 * the selectable channels, and onChannelInfo turns the chosen item into an order request through
 * orderCreator. startPay then picks a handler by channel type, starts payFlow polling and launches
 * the handler with this object as its result callback. Results come back through onPayFinished,
 * onPayResult, onQueryFail and onPayError, and every place that invokes payCallback clears it
 * afterwards, so each setPayCallback yields at most one success, failure or cancel.
 */
package app.user;

import app.core.AppUtils;
import app.core.Logger;
import app.core.ResourceUtil;
import app.pay.OrderCreator;
import app.pay.PayQueryTask;
import app.pay.PluginInstaller;
import app.pay.listener.PayResultListener;
import app.pay.listener.PayListener;
import app.pay.net.model.OrderResponse;
import app.pay.AlipayHandler;
import app.pay.PayHandler;
import app.pay.WechatPayHandler;

import android.app.Activity;
import android.content.Intent;

import com.ralvador.pay.PayDetailActivity;
import com.ralvador.pay.manager.callback.PayCallback;
import com.ralvador.pay.manager.outdata.OrderInfo;
import com.ralvador.pay.manager.outdata.PayResult;

import java.util.ArrayList;

/**
 * Implements both listener interfaces and the handler result callback, so order creation, polling
 * and the handler all report back into this one object.
 */
public class PayManager implements PayListener, PayResultListener, PayHandler.ResultCallback {
    public final OrderCreator orderCreator;
    public final PayQueryTask payFlow;
    /**
     * Set by pay only after the open check passes; onChannelInfo builds the order from it and
     * onPayFinished passes it on to payFlow.
     */
    public OrderInfo orderInfo;
    public PluginInstaller pluginInstaller;
    /**
     * Lazily built cache for getChannels; it stays null until the first call.
     */
    public ArrayList<ChannelItem> channels;
    /**
     * One-shot: each outcome path invokes it and then sets it to null, so a new callback has to be
     * set for every payment.
     */
    public PayCallback payCallback;

    /**
     * Trade number of the running payment. pay and onChannelInfo clear it, startPay sets it, and
     * isPaying and retryPay read it.
     */
    public String tradeNo;
    /**
     * Handler chosen by startPay; continuePay uses it and onActivityResult consumes and clears it.
     */
    public PayHandler activeChannel;

    public PayManager() {
        orderCreator = new OrderCreator();
        // Registering here means every event from the order creator and the query task reaches the
        // listener methods below.
        orderCreator.addListener(this);

        payFlow = new PayQueryTask();
        payFlow.addListener(this);
    }

    /**
     * The holder defers construction until getInstance first touches SingletonHolder, and class
     * initialization makes that creation happen once.
     */
    public static class SingletonHolder {
        public static final PayManager instance = new PayManager();

        public static PayManager getInstance() {
            return instance;
        }
    }

    public static PayManager getInstance() {
        return SingletonHolder.getInstance();
    }

    // paying is open and at least one channel code was given
    private boolean isPayOpen() {
        // Before the init response arrives, getLoginType is -1 and getToken is null, so paying
        // stays closed until init succeeds.
        String token = PaySdk.getInstance().getToken();
        return PaySdk.getInstance().getLoginType() == 1 && token != null && token.length() != 0;
    }

    /**
     * Emptying the list makes the next getChannels call rebuild it from the current token.
     */
    public void clearChannels() {
        if(channels != null) {
            channels.clear();
        }
    }

    @Override
    public void onPayFinished(int code, String msg) {
        if (payFlow != null) {
            Logger.logError("pay result paysdk wx setClientPayResult");
            // Forwards the client-side result together with the current trade number and order, so
            // payFlow can settle that order.
            payFlow.onClientResult(tradeNo, code, msg, orderInfo);
        }
    }

    @Override
    public void onOrderCreated(OrderResponse response) {
        // Creates the installer on the first created order; startPay reads it to decide whether
        // the code 1 handler gets a plugin package name.
        if (pluginInstaller == null) {
            pluginInstaller = new PluginInstaller();
        }

    }

    /**
     * One selectable pay channel. code uses the same values 1 and 2 that startPay tests,
     * packageName is checked for installation, and the two resource ids are for display.
     */
    public static class ChannelItem {
        public final String code;
        public final String packageName;
        public final int nameRes;
        public final int iconRes;

        public ChannelItem(String code, String packageName, int nameRes, int iconRes) {
            this.code = code;
            this.packageName = packageName;
            this.nameRes = nameRes;
            this.iconRes = iconRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getNameRes() {
            return nameRes;
        }

        /**
         * Static accessors that onChannelInfo uses when building the order request.
         */
        private static String getPackageName(ChannelItem item) {
            return item.packageName;
        }

        private static String getCode(ChannelItem item) {
            return item.code;
        }
    }

    // open the pay page when paying is open and the user is logged in
    public void pay(Activity context, OrderInfo orderInfo) {
        // Clears any previous trade, so isPaying reports false until startPay sets a new one.
        tradeNo = null;

        // Fails with -131 when the check does not pass, and in that case the order info is not
        // stored.
        if (!isPayOpen()) {
            if (payCallback != null) {
                payCallback.onPayFail(-131, AppUtils.getString(ResourceUtil.getStringId("xiyoupay_pay_close")));
                payCallback = null;
            }
            return;
        }

        this.orderInfo = orderInfo;

        // Without a login the payment fails with -130 instead of opening the page, but orderInfo
        // has already been replaced.
        if (UserManager.getInstance().isLoggedIn()) {
            context.startActivity(new Intent(context, PayDetailActivity.class));
        } else {
            if (payCallback != null) {
                payCallback.onPayFail(-130, AppUtils.getString(ResourceUtil.getStringId("xiyoupay_pay_need_login")));
                payCallback = null;
            }
        }

    }

    // start to pay
    public boolean startPay(Activity context, OrderResponse data) {
        // Channel types 1 and 2 select a handler. Any other value fails with -133 and returns
        // false, leaving activeChannel as it was.
        if ("1".equals(data.getChannelType())) {
            activeChannel = new WechatPayHandler();

            // The plugin package name is applied only when onOrderCreated has built an installer
            // and that installer says the plugin is required.
            if (this.pluginInstaller != null && this.pluginInstaller.isPluginRequired()) {
                activeChannel.setPackageName(this.pluginInstaller.getPackageName());
            }
        } else if ("2".equals(data.getChannelType())) {
            activeChannel = new AlipayHandler();
        } else {
            if (payCallback != null) {
                payCallback.onPayFail(-133, AppUtils.getString(ResourceUtil.getStringId("xiyoupay_pay_plat_err")));
                this.payCallback = null;
            }
            return false;
        }

        int payType;
        // Pay mode 1 maps to TYPE_APP and 4 maps to TYPE_SCHEME; any other value, for example 2,
        // falls through to TYPE_WAP.
        switch (data.getPayMode()) {
            case 1:
                payType = PayHandler.TYPE_APP;
                break;
            case 4:
                payType = PayHandler.TYPE_SCHEME;
                break;
            default:
                payType = PayHandler.TYPE_WAP;
        }

        activeChannel.setPayType(payType);
        // The trade number is set and polling is started before the handler runs, so isPaying and
        // retryPay already work while the handler is in front. A false return from pay does not
        // stop the polling.
        tradeNo = data.getTradeNo();
        payFlow.startQuery(context, data, activeChannel, 10);

        // A false return fails the payment with -134 and is also returned to the caller.
        boolean result = activeChannel.pay(context, data.getPayParams(), this);
        if (!result) {
            if (payCallback != null) {
                payCallback.onPayFail(-134, AppUtils.getString(ResourceUtil.getStringId("xiyoupay_pay_order_err")));
                this.payCallback = null;
            }
        }
        return result;
    }

    public boolean continuePay(Activity context, String url) {
        // Returns false when no handler is active, which includes the time after onActivityResult
        // has consumed it.
        return activeChannel != null && activeChannel.payWithUrl(context, url);
    }

    // cancel the task
    public void cancelPay() {
        // Reports a cancel only if a callback is still pending; it leaves activeChannel and
        // payFlow untouched.
        if (payCallback != null) {
            payCallback.onPayCancel();
            payCallback = null;
        }
    }

    // hand the result intent to the running channel once
    public void onActivityResult(Intent intent) {
        if (activeChannel != null) {
            // Clearing the handler afterwards means a repeated result is ignored and continuePay
            // returns false.
            activeChannel.handleIntent(intent);
            activeChannel = null;
        }
    }

    public void setPayCallback(PayCallback callback) {
        payCallback = callback;
    }

    @Override
    public void onPayResult(PayResult data) {
        // Only PAY_SUCCESS counts as success; every other status is reported as a cancel, not as a
        // failure.
        if (data.getStatus() == PayResult.PAY_SUCCESS) {
            // finish orders
            Logger.logError("pay result paysdk onQueryOrderSuccess");
            if (payCallback != null) {
                Logger.logError("pay result paysdk payCallback onPaySuccess");
                payCallback.onPaySuccess(data);
                payCallback = null;
            }
        } else {
            // orders are canceled
            Logger.logError("pay result paysdk onQueryOrderCancel");
            if (payCallback != null) {
                Logger.logError("pay result paysdk payCallback onPayCancel");
                payCallback.onPayCancel();
                payCallback = null;
            }
        }
    }

    public boolean onChannelInfo(ChannelItem item) {
        tradeNo = null;

        // Fails with -132 when pay has not stored an order or no item was chosen.
        if (orderInfo == null || item == null) {
            if (payCallback != null) {
                payCallback.onPayFail(-132, AppUtils.getString(ResourceUtil.getStringId("xiyoupay_pay_parmas_err")));
                payCallback = null;
            }
            return false;
        }

        // The eighth argument is 1 when the channel's app package is installed and 0 otherwise;
        // the last argument is the channel code.
        orderCreator.createOrder(
                orderInfo.getAmountTotal(),
                orderInfo.getExtaData(),
                orderInfo.getOrderId(),
                orderInfo.getGoodsId(),
                orderInfo.getGoodsName(),
                orderInfo.getGoodsNum(),
                orderInfo.getGoodsPrice(),
                AppUtils.isPackageInstalled(ChannelItem.getPackageName(item)) ? 1 : 0,
                ChannelItem.getCode(item)

        );

        return true;
    }

    @Override
    public void onQueryFail(int errCode, String msg) {
        Logger.logError("pay result paysdk onQueryOrderFail");
        if (payCallback != null) {
            Logger.logError("pay result paysdk payCallback onPayFail:" + errCode);
            payCallback.onPayFail(errCode, msg == null ? "" : msg);
            payCallback = null;
        }
    }

    @Override
    public void onPayError(int resultCode, String msg) {
        if (payCallback != null) {
            payCallback.onPayFail(resultCode, msg == null ? "" : msg);
            payCallback = null;
        }
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    // build the channel list from the comma separated channel codes
    public ArrayList<ChannelItem> getChannels() {
        if (channels == null) {
            channels = new ArrayList<>();
        }

        // The list is built only while empty, so it stays cached until clearChannels runs. With no
        // token it stays empty and is tried again on the next call.
        if (channels.isEmpty()) {
            String channelCodes = PaySdk.getInstance().getToken();
            if (channelCodes != null) {
                // Codes other than 1 and 2 are skipped, so a token of 1,3,2 yields two items in
                // that order.
                String[] items = channelCodes.split(",");
                for (String key : items) {
                    if ("1".equals(key)) {
                        channels.add(new ChannelItem("1", "com.tencent.mm",
                                ResourceUtil.getStringId("xiyoupay_pay_wx"),
                                ResourceUtil.getDrawableId("xiyoupay_ic_wepay")));
                    } else if ("2".equals(key)) {
                        channels.add(new ChannelItem("2", "com.eg.android.AlipayGphone",
                                ResourceUtil.getStringId("xiyoupay_pay_zhifubao"),
                                ResourceUtil.getDrawableId("xiyoupay_ic_alipay")));
                    }
                }
            }
        }
        return channels;
    }

    public int getShowChannelMode() {
        // Returns 1 only when more than one channel exists and the init limit is 1. For example, a
        // token of 1,2 with limit 1 gives 1, while a token of 1 gives 0.
        return getChannels().size() > 1 && PaySdk.getInstance().getLimit() == 1 ? 1 : 0;
    }

    public PluginInstaller getPluginInstaller() {
        return pluginInstaller;
    }

    public OrderCreator getOrderCreator() {
        return orderCreator;
    }

    public PayQueryTask getPayFlow() {
        return payFlow;
    }

    public boolean isPaying() {
        // True only between startPay and the next pay or onChannelInfo call, and only while
        // payFlow still needs an HTTP request.
        return tradeNo != null && payFlow.isNeedHttpRequest();
    }

    public void onPluginInstallFail() {
        if (payCallback != null) {
            // Fails the pending payment with -135 and a localized message.
            payCallback.onPayFail(-135, AppUtils.getString(ResourceUtil.getStringId("xiyoupay_tip_install_plugin_fail")));
            payCallback = null;
        }
    }

    public void retryPay() {
        // Asks payFlow to query the current trade again, and does nothing when no payment is in
        // progress.
        if (isPaying()) {
            payFlow.queryOrder(tradeNo);
        }
    }

}
