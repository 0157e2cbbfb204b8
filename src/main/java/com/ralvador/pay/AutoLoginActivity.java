/*
 * Shows the saved account's name and, three seconds after creation, logs in with its stored
 * credentials through the account login helper, which reports back through the LoginListener
 * callbacks. A cancel tap or a missing current user sends the user to the login screen instead. On
 * success it either opens identity verification or just closes. The cancel button and the delayed
 * task share the cancelled flag, so a cancel made during the wait stops the login.
 */
package com.ralvador.pay;

import app.user.UserManager;
import app.pay.LoginRequest;
import app.pay.listener.LoginListener;
import app.core.AppUtils;
import app.core.ResourceUtil;
import app.core.MessageDispatcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralvador.pay.dao.data.User;

public class AutoLoginActivity extends BaseActivity implements LoginListener {

    public boolean cancelled;
    public LoginRequest loginPresenter;

    /**
     * Finishing right after the launch keeps this screen out of the back stack behind the login
     * screen.
     */
    private void goToLogin() {
        LoginActivity.launch(this);
        finish();
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AutoLoginActivity.class));
    }

    @Override
    public void onSuccess(boolean needIdentityVerify) {
        // The verification screen is started before finish so it takes over from this one; in both
        // cases this screen closes.
        if (needIdentityVerify) {
            IdentityVerifyActivity.start(this);
        }
        finish();
    }

    @Override
    public void onError(int code, String msg) {
        // Error code 2011 only shows the returned message and closes; every other error falls back
        // to the manual login screen.
        if (code == 2011) {
            AppUtils.showToast(msg);
            finish();
        } else {
            goToLogin();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutId("xiyoupay_activity_autologin"));

        UserManager helper = UserManager.getInstance();
        User user = helper.findCurrentUser();
        // Returning here leaves loginPresenter null, which is why onDestroy checks it before
        // removing the listener.
        if (user == null) {
            goToLogin();
            return;
        }

        TextView usernameView = findViewById(ResourceUtil.getViewId("tv_username"));
        usernameView.setText(user.getUserName());
        loginPresenter = helper.getAccountLoginHelper();
        loginPresenter.addListener(this);

        findViewById(ResourceUtil.getViewId("btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelled = true;
                loginPresenter.cancel();
                goToLogin();
            }
        });
        // Log in with the saved account after a short delay unless the user cancels first.
        MessageDispatcher.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is checked when the timer fires, because the posted task stays queued
                // after a cancel tap.
                if (!cancelled) {
                    loginPresenter.login(AutoLoginActivity.this, user.getUserName(), user.getPassword(), null);
                }
            }
        }, 3000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loginPresenter != null) {
            loginPresenter.removeListener(this);
        }
    }
}
