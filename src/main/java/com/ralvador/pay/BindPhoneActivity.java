/*
 * Binds a phone number to the current account in two steps: an SMS code request sent through
 * ImageLoader, then a bind request through BindPhonePresenter, whose result arrives in this
 * activity's onSuccess or onFailure. Both steps require the phone field to be digits only. A
 * loading dialog covers the bind request and cancels the presenter when its button is pressed. It
 * is dismissed through the base class, so a result that arrives while the activity is stopped is
 * handled on the next start. A successful bind updates the user session and closes the screen.
 */
package com.ralvador.pay;

import app.pay.dialog.LoadingDialog;
import app.user.UserManager;
import pay.sdk.core.presenter.BindPhonePresenter;
import app.pay.ImageLoader;
import app.pay.listener.PasswordListener;
import app.pay.net.model.AccountResponse;
import app.core.AppUtils;
import app.core.ResourceUtil;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ralvador.pay.view.VerifyCodeButton;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener, PasswordListener<AccountResponse> {

    public EditText phoneInput;
    public EditText codeInput;
    public VerifyCodeButton verifyCodeButton;

    public LoadingDialog loadingDialog;
    public BindPhonePresenter presenter;

    private void requestVerifyCode() {
        String phone = phoneInput.getText().toString();
        if (!AppUtils.isDigitsOnly(phone)) {
            AppUtils.showToastRes(ResourceUtil.getStringId("xiyoupay_tip_phone_number_format"));
            return;
        }
        // The button is disabled before the request so repeated taps cannot send several codes;
        // only a failure re-enables it, while a success starts its countdown instead.
        verifyCodeButton.setEnabled(false);
        new ImageLoader().sendSmsCode(phone, new PasswordListener<String>() {
            @Override
            public void onSuccess(String response) {
                verifyCodeButton.startCountdown();
                codeInput.requestFocus();
            }

            @Override
            public void onFailure(int code, String msg) {
                AppUtils.showToastRes(ResourceUtil.getStringId("xiyoupay_tip_sms_code_fail"));
                verifyCodeButton.setEnabled(true);
            }
        });
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            dismissOrDefer(loadingDialog.getDialog());
        }
    }

    private void showLoading() {
        if (loadingDialog == null) {
            // The dialog is built lazily and reused, so later submits show the same instance and
            // its cancel action targets this activity's presenter.
            loadingDialog = new LoadingDialog(this, ResourceUtil.getStringId("xiyoupay_bind_phone"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.cancel();
                        }
                    });
        }
        showDialog(loadingDialog.getDialog());
    }

    private void submit() {
        String code = codeInput.getText().toString();
        // An empty code stops here; any non-empty code is passed on without further checks.
        if (code.length() == 0) {
            AppUtils.showToastRes(ResourceUtil.getStringId("xiyoupay_tip_need_verify_code"));
            return;
        }
        String phone = phoneInput.getText().toString();
        if (!AppUtils.isDigitsOnly(phone)) {
            AppUtils.showToastRes(ResourceUtil.getStringId("xiyoupay_tip_phone_number_format"));
            return;
        }
        showLoading();
        presenter.bindPhone(phone, code);
    }

    @Override
    public void onSuccess(AccountResponse response) {
        dismissLoading();
        UserManager.getInstance().updateSession(response);
        AppUtils.showToastRes(ResourceUtil.getStringId("xiyoupay_tip_bind_phone_success"));
        finish();
    }

    @Override
    public void onFailure(int code, String msg) {
        dismissLoading();
        // A null message falls back to the generic failure text; otherwise the returned message is
        // shown as is.
        if (msg == null) {
            AppUtils.showToastRes(ResourceUtil.getStringId("xiyoupay_tip_bind_phone_fail"));
        } else {
            AppUtils.showToast(msg);
        }
    }

    @Override
    public void onClick(View v) {
        // View ids come from name lookups at runtime, so they are compared with if/else, since a
        // switch needs constant case labels.
        int id = v.getId();
        if (id == ResourceUtil.getViewId("btn_submit")) {
            submit();
        } else if (id == ResourceUtil.getViewId("btn_verify_code")) {
            requestVerifyCode();
        } else if (id == ResourceUtil.getViewId("ic_close")) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutId("xiyoupay_activity_bind_phone"));

        phoneInput = findViewById(ResourceUtil.getViewId("et_phone_number"));
        codeInput = findViewById(ResourceUtil.getViewId("et_verify_code"));
        verifyCodeButton = findViewById(ResourceUtil.getViewId("btn_verify_code"));

        findViewById(ResourceUtil.getViewId("btn_submit")).setOnClickListener(this);
        findViewById(ResourceUtil.getViewId("ic_close")).setOnClickListener(this);

        verifyCodeButton.setOnClickListener(this);

        // The presenter is created for this activity and registered as its callback; onDestroy
        // removes that registration.
        presenter = new BindPhonePresenter();
        presenter.setCallback(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.removeCallback(this);
    }
}
