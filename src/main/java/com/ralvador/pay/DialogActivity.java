/*
 * Runs one payment for the channel chosen by the position extra, staying on screen while an order
 * is created, a payment plugin is requested and the result is queried. PayManager supplies the
 * order creator and query task, which report back to this activity as PayListener and
 * PayResultListener. onChannelInfo starts the flow, and onOrderCreated hands the order to the
 * plugin installer, whose callbacks show or hide the plugin prompt and then start the payment. A
 * broadcast receiver forwards pay-result intents to XiYouPay, and onResume schedules a retry while
 * a payment is in progress. A result, a query failure or an order error closes the activity.
 */
package com.ralvador.pay;

import app.user.PayManager;
import app.callback.StateListener;
import app.pay.PayQueryTask;
import app.pay.OrderCreator;
import app.pay.PluginInstaller;
import app.pay.listener.PayListener;
import app.pay.listener.PayResultListener;
import app.pay.net.model.OrderResponse;
import app.core.AppUtils;
import app.core.Logger;
import app.core.ResourceUtil;
import app.core.MessageDispatcher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.ralvador.pay.manager.XiYouPay;
import com.ralvador.pay.manager.outdata.PayResult;

import java.util.ArrayList;

public class DialogActivity extends BaseActivity implements PayListener, PayResultListener {

    public OrderCreator orderCreator;
    public PayQueryTask payQueryTask;
    public PluginInstaller pluginInstaller;
    public View cancelView;
    public View pluginView;
    public boolean paused;

    /**
     * Registered in onCreate for the action built from this package name and unregistered in
     * onDestroy.
     */
    public BroadcastReceiver payResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug("pay result samplepay wx onReceive");
            XiYouPay.getInstance().handlePayIntent(intent);
        }
    };

    private void hidePluginView() {
        if (pluginView != null) {
            pluginView.setVisibility(View.GONE);
        }
    }

    public static void start(Activity activity, int position) {
        Intent i = new Intent(activity, DialogActivity.class);
        i.putExtra("position", position);
        activity.startActivity(i);
    }

    private void showPluginView() {
        // The prompt view and its two click handlers are set up on first use only; later calls
        // just make it visible again.
        if (pluginView == null) {
            pluginView = findViewById(ResourceUtil.getViewId("ll_plugin"));
            pluginView.findViewById(ResourceUtil.getViewId("tv_plugin_cancel")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pluginInstaller != null) {
                        pluginInstaller.cancel();
                    }
                }
            });
            pluginView.findViewById(ResourceUtil.getViewId("tv_plugin_sure")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pluginInstaller != null) {
                        pluginInstaller.waitForInstall(DialogActivity.this);
                    }
                }
            });
        }
        pluginView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onOrderCreated(OrderResponse response) {
        cancelView.setVisibility(View.GONE);
        final PayManager helper = PayManager.getInstance();
        pluginInstaller = helper.getPluginInstaller();
        // onFinish shows the install prompt; onStateChanged hides it and, on success, starts
        // payment with the same order.
        pluginInstaller.requestPlugin(this, response, new StateListener() {

            @Override
            public void onFinish() {
                showPluginView();
            }

            @Override
            public void onStateChanged(boolean success) {
                hidePluginView();
                if (success) {
                    // If startPay returns true the activity stays open to wait for the result; a
                    // false return or a failed install falls through to finish.
                    if (helper.startPay(DialogActivity.this, response)) {
                        return;
                    }
                } else {
                    helper.onPluginInstallFail();
                }
                finish();
            }
        });
    }

    @Override
    public void onPayResult(PayResult result) {
        finish();
    }

    @Override
    public void onQueryFail(int code, String message) {
        finish();
    }

    @Override
    public void onPayError(int errCode, String msg) {
        AppUtils.showToastRes(ResourceUtil.getStringId("xiyoupay_pay_placeorder_fail"));
        finish();
    }

    /**
     * Back presses do nothing; the screen closes only through the finish calls in onCreate and the
     * callbacks.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutId("xiyoupay_activity_dialog"));
        cancelView = findViewById(ResourceUtil.getViewId("tv_cancel"));

        // The receiver is registered before the position check, so the unconditional unregister in
        // onDestroy always has a matching registration.
        IntentFilter filter = new IntentFilter();
        filter.addAction(getPackageName() + ".payentry");
        // the plugin app sends this broadcast from its own package
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and above the export flag is passed explicitly; older versions use the
            // two-argument form, which has no such flag.
            registerReceiver(payResultReceiver, filter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(payResultReceiver, filter);
        }
        Logger.logDebug("pay registerReceiver action="
                + getPackageName() + ".payentry");

        // A missing extra yields -1 and closes the screen before any listener is added, so the
        // null checks in onDestroy cover this path.
        int position = getIntent().getIntExtra("position", -1);
        if (position == -1) {
            finish();
            return;
        }

        PayManager helper = PayManager.getInstance();
        orderCreator = helper.getOrderCreator();
        payQueryTask = helper.getPayFlow();
        orderCreator.addListener(this);
        payQueryTask.addListener(this);
        ArrayList<PayManager.ChannelItem> payments = PayManager.getInstance().getChannels();
        // The position must index an existing channel, for example position 2 needs at least three
        // channels; the activity stays open only when onChannelInfo returns true.
        if (payments != null && payments.size() > position) {
            if (helper.onChannelInfo(payments.get(position))) {
                return;
            }
        }
        finish();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(payResultReceiver);
        super.onDestroy();
        if (orderCreator != null) {
            orderCreator.removeListener(this);
        }
        if (payQueryTask != null) {
            payQueryTask.removeListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The paused flag lets the delayed retry from onResume skip itself if the activity has
        // left the foreground during the wait; payQueryTask is reset on both pause and stop.
        paused = true;
        if (payQueryTask != null) {
            payQueryTask.reset();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Check the order again once the activity stays in the foreground for a moment.
        if (PayManager.getInstance().isPaying()) {
            MessageDispatcher.getMainHandler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Both flags are read when the task runs 500 ms later; stopped comes
                            // from BaseActivity and is set in onStop.
                            if (!paused && !stopped) {
                                Logger.logDebug("pay start queryOrder");
                                PayManager.getInstance().retryPay();
                            }
                        }
                    }
                    , 500
            );
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (payQueryTask != null) {
            payQueryTask.reset();
        }
    }
}
