package com.ralvador.pay;

import pay.sdk.core.manager.AccountManager;
import pay.sdk.core.presenter.LoginPresenter;
import pay.sdk.core.presenter.listener.LoginListener;
import pay.sdk.core.util.CommonUtil;
import app.core.ResourceUtil;
import pay.sdk.core.util.ThreadUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralvador.pay.dao.data.User;

public class AutoLoginActivity extends BaseActivity implements LoginListener {

    public boolean cancelled;
    public LoginPresenter loginPresenter;

    private void goToLogin() {
        LoginActivity.launch(this);
        finish();
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AutoLoginActivity.class));
    }

    @Override
    public void onVerifyRequired(boolean need) {
        if (need) {
            IdentityVerifyActivity.start(this);
        }
        finish();
    }

    @Override
    public void onFailure(int code, String msg) {
        if (code == 2011) {
            CommonUtil.showToast(msg);
            finish();
        } else {
            goToLogin();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutId("xiyoupay_activity_autologin"));

        AccountManager helper = AccountManager.getInstance();
        User user = helper.findCurrentUser();
        if (user == null) {
            goToLogin();
            return;
        }

        TextView usernameView = (TextView) findViewById(ResourceUtil.getViewId("tv_username"));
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
        ThreadUtil.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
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
