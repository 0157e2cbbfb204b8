/*
 * Shows the saved account as logging in and runs a three-second countdown on the join button. The
 * auto-login listener fires either when the countdown finishes or when the button is tapped.
 * Tapping the switch text cancels the countdown and calls the switch-account listener instead.
 * Both listeners are called without null checks, so both must be non-null.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.ResourceUtil;
import com.daldara.game.sdk.account.AccountStore;

import java.util.Locale;

/**
 * 自动登录视图
 */

public class AutoLoginView extends FrameLayout implements View.OnClickListener {

    private Activity mActivity;

    private TextView mTvSwitchLoginAccount;
    private Button mBtnJoinGame;
    private CountDownTimer mCountDownTimer;
    private OnAutoLoginListener mOnAutoLoginListener;  //自动登录监听
    private OnSwitchAccountListener mOnSwitchAccountListener; //切换账号监听

    public interface OnAutoLoginListener {
        void onAutoLoginListener();
    }

    public interface OnSwitchAccountListener {
        void onSwitchAccountListener();
    }

    public interface OnLoginDoneListener {
        void onLoginDone();
    }

    public interface OnLoginCancelListener {
        void onLoginCancel();
    }

    public AutoLoginView(Activity activity, OnAutoLoginListener autoLoginListener, OnSwitchAccountListener onSwitchAccountListener) {
        super(activity);
        mActivity = activity;
        mOnAutoLoginListener = autoLoginListener;
        mOnSwitchAccountListener = onSwitchAccountListener;

        initViews();
    }

    private void initViews() {
        inflate(mActivity, ResourceUtil.getLayoutId("br_auto_login_view"), this);
        String account = AccountStore.getInstance(mActivity).getAccount();

        TextView tvAccount = (TextView) findViewById(ResourceUtil.getViewId("br_autoLoginAccount"));
        mTvSwitchLoginAccount = (TextView) findViewById(ResourceUtil.getViewId("br_autoLoginSwitch"));
        mTvSwitchLoginAccount.setOnClickListener(this);
        tvAccount.setText(String.format(Locale.getDefault(), "账号 %s 登录中...", account));

        mBtnJoinGame = (Button) findViewById(ResourceUtil.getViewId("br_autoLoginSubmit"));
        mBtnJoinGame.setOnClickListener(this);
        // The label starts at 3 before the first tick arrives.
        mBtnJoinGame.setText(mActivity.getResources().getString(ResourceUtil.getStringId("br_login_switch_account"), 3));

        // Ticks about once a second and shows whole seconds left, e.g. 1999 ms → 1; onFinish shows
        // 0 and triggers auto-login.
        mCountDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mBtnJoinGame.setText(mActivity.getResources().getString(ResourceUtil.getStringId("br_login_switch_account"), (int) Math.abs(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                mBtnJoinGame.setText(mActivity.getResources().getString(ResourceUtil.getStringId("br_login_switch_account"), 0));
                mOnAutoLoginListener.onAutoLoginListener();
            }
        };
        mCountDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        // Cancelling first keeps the timer's onFinish from calling the auto-login listener a
        // second time, and disabling the button blocks repeated taps.
        if (v == mBtnJoinGame) {
            mCountDownTimer.cancel();
            mBtnJoinGame.setEnabled(false);
            mOnAutoLoginListener.onAutoLoginListener();
        } else if (v == mTvSwitchLoginAccount) {
            // Cancelled so auto-login cannot fire after the user has chosen to switch accounts.
            mCountDownTimer.cancel();
            mOnSwitchAccountListener.onSwitchAccountListener();
        }
    }
}
