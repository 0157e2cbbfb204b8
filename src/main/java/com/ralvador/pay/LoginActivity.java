/*
 * Login screen that sends an account and password, or a one-tap quick registration, to the shared
 * helpers obtained from UserManager. Both flows use one loading dialog. pendingAction records
 * which request is running, so the dialog's cancel button stops the right helper. The activity
 * listens to both helpers: onSuccess and onError dismiss the dialog, and onDestroy removes the
 * listeners. Saved users fill a popup menu under the account field, and picking one fills both
 * fields.
 */
package com.ralvador.pay;

import app.core.AppUtils;
import app.core.ResourceUtil;
import app.pay.LoginRequest;
import app.pay.RegisterTask;
import app.pay.dialog.LoadingDialog;
import app.pay.listener.LoginListener;
import app.user.UserManager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.ralvador.pay.dao.data.User;

public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginListener {
    public EditText accountInput;
    public EditText passwordInput;
    public ImageView moreAccountIcon;
    public PopupMenu accountPopupMenu;
    /**
     * Input type read from the layout once; it is restored whenever the visibility toggle is
     * turned back off.
     */
    public int passwordInputType;
    public LoadingDialog loginDialog;

    /**
     * Created on the first quick registration and null until then, so onDestroy and the dialog's
     * cancel button check it before use.
     */
    public RegisterTask quickLoginHelper;
    public LoginRequest loginManager;

    //"3"：账号登录中，"2"：快速注册中
    public String pendingAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId("xiyoupay_activity_login"));
        accountInput = findViewById(ResourceUtil.getViewId("et_account"));
        passwordInput = findViewById(ResourceUtil.getViewId("et_password"));
        moreAccountIcon = findViewById(ResourceUtil.getViewId("ic_more_account"));
        findViewById(ResourceUtil.getViewId("btn_submit")).setOnClickListener(this);
        findViewById(ResourceUtil.getViewId("ic_password_mode")).setOnClickListener(this);
        findViewById(ResourceUtil.getViewId("tv_recover_account")).setOnClickListener(this);
        moreAccountIcon.setOnClickListener(this);

        // The registration entries get click listeners only when UserManager allows another user;
        // otherwise they are set to GONE so they take no space.
        if (UserManager.getInstance().canAddUser()) {
            findViewById(ResourceUtil.getViewId("btn_quick_register")).setOnClickListener(this);
            findViewById(ResourceUtil.getViewId("tv_to_register")).setOnClickListener(this);
        } else {
            findViewById(ResourceUtil.getViewId("btn_quick_register")).setVisibility(View.GONE);
            findViewById(ResourceUtil.getViewId("tv_to_register")).setVisibility(View.GONE);
        }
        this.loginManager = UserManager.getInstance().getAccountLoginHelper();
        // Paired with removeListener in onDestroy, so this activity stops getting results after it
        // is destroyed.
        loginManager.addListener(this);
        // Prefills the fields with the current user; with no current user fillAccount does nothing
        // and the fields stay empty.
        fillAccount(UserManager.getInstance().findCurrentUser());
        // Read before any toggle happens, so it holds the layout's original password type.
        passwordInputType = passwordInput.getInputType();
        // With no saved users the popup is never built and accountPopupMenu stays null, so the
        // icon is hidden and made unclickable to keep onClick from calling show() on it.
        if (UserManager.getInstance().getUsers().size() == 0) {
            moreAccountIcon.setVisibility(View.INVISIBLE);
            moreAccountIcon.setClickable(false);
        } else {
            moreAccountIcon.setVisibility(View.VISIBLE);
            accountPopupMenu = new PopupMenu(this, accountInput);
            // The user list is read while holding the UserManager instance's lock.
            synchronized (UserManager.getInstance()) {
                for (User user : UserManager.getInstance().getUsers()) {
                    accountPopupMenu.getMenu().add(user.getUserName());
                }
            }
            accountPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Menu items carry only the user name, so the user is looked up again by
                    // title; if none matches, fillAccount returns false and the click is reported
                    // unhandled.
                    User user = UserManager.getInstance().findUserByName(item.getTitle().toString());
                    return fillAccount(user);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loginManager.removeListener(this);
        if (quickLoginHelper != null) {
            quickLoginHelper.removeListener(this);
        }
    }

    /**
     * The boolean reports whether a user was given, and it also serves as the popup menu's handled
     * result.
     */
    private boolean fillAccount(User user) {
        if (user != null) {
            accountInput.setText(user.getUserName());
            passwordInput.setText(user.getPassword());
            return true;
        } else {
            return false;
        }
    }

    /**
     * With a current user, its saved credentials are filled in and sent through the normal submit
     * path; otherwise a new account is registered automatically.
     */
    private void quickLogin() {
        User user = UserManager.getInstance().findCurrentUser();
        if (user != null) {
            fillAccount(user);
            submitLogin();
        } else {
            startQuickLogin();
        }
    }

    private void submitLogin() {
        showLoginDialog();
        String account = accountInput.getText().toString();
        String password = passwordInput.getText().toString();
        loginManager.login(this, account, password, null);
        // Set after the request starts; the dialog's cancel button reads it when clicked, not when
        // the dialog is built.
        pendingAction = "3";
    }

    private void startQuickLogin() {
        showLoginDialog();
        // The listener is added only when the helper is first fetched, so repeated quick-register
        // taps do not register it twice.
        if (quickLoginHelper == null) {
            this.quickLoginHelper = UserManager.getInstance().getRegisterTask();
            quickLoginHelper.addListener(this);
        }
        quickLoginHelper.autoRegister(this, null);
        pendingAction = "2";
    }

    private void dismissLoading() {
        // loginDialog is null if no request was ever started, and then there is nothing to
        // dismiss.
        if (loginDialog != null)
            dismissOrDefer(loginDialog.getDialog());
    }

    private void showLoginDialog() {
        // The dialog is built once and reused by both flows.
        if (loginDialog == null) {
            loginDialog = new LoadingDialog(this, ResourceUtil.getStringId("xiyoupay_login_title"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if ("3".equals(pendingAction)) {
                        loginManager.cancel();
                    } else if ("2".equals(pendingAction) && quickLoginHelper != null) {
                        quickLoginHelper.cancel();
                    }
                }
            });
        }

        showDialog(loginDialog.getDialog());
    }

    /**
     * Called for either flow. It opens identity verification when required and phone binding
     * otherwise, then shows a toast and closes this screen.
     */
    @Override
    public void onSuccess(boolean needIdentityVerify) {
        dismissLoading();
        if (needIdentityVerify) {
            IdentityVerifyActivity.start(this);
        } else {
            UserManager.getInstance().bindPhone(this);
        }
        AppUtils.showToastRes(ResourceUtil.getStringId("xiyoupay_tip_login_success"));

        finish();
    }

    @Override
    public void onError(int code, String message) {
        // A message from the helper is preferred over the generic failure text. Only code 2011
        // closes the screen; any other code leaves it open for another try.
        dismissLoading();
        if (message == null)
            AppUtils.showToastRes(ResourceUtil.getStringId("xiyoupay_tip_login_fail"));
        else
            AppUtils.showToast(message);
        if (code == 2011)
            finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving with back also cancels the login flow in UserManager.
        UserManager.getInstance().cancelLogin();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are compared against ResourceUtil lookups made on each click.
        if (id == ResourceUtil.getViewId("btn_quick_register")) {
            quickLogin();
        } else if (id == ResourceUtil.getViewId("btn_submit")) {
            submitLogin();
        } else if (id == ResourceUtil.getViewId("tv_to_register")) {
            startActivity(new Intent(this, RegisterActivity.class));
            finish();
        } else if (id == ResourceUtil.getViewId("ic_more_account")) {
            accountPopupMenu.show();
        } else if (id == ResourceUtil.getViewId("ic_password_mode")) {
            // The icon's selected state tracks visibility: on the first tap, unselected becomes
            // selected, and the field switches to a visible password type.
            boolean checked = !v.isSelected();
            passwordInput.setInputType(checked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : passwordInputType);
            v.setSelected(checked);
        } else if (id == ResourceUtil.getViewId("tv_recover_account")) {
            startActivity(new Intent(this, RecoverAccountActivity.class));
            finish();
        }
    }

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }
}
