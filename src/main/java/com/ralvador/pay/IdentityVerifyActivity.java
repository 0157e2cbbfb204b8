/*
 * Collects a real name and ID number and submits them through the EidVerifyRequest obtained from
 * UserManager, receiving the result through a secondary callback set in onCreate and cleared in
 * onDestroy. The screen closes at once when no verification is needed, after calling bindPhone, or
 * when no request is available. canSkipIdentityVerify decides whether the close icon and the back
 * key work. Leaving by success, the close icon or an allowed back press calls
 * UserManager.bindPhone. Close and back also call showFloatIfVerifySkippable.
 */
package com.ralvador.pay;

import app.pay.dialog.LoadingDialog;
import app.user.UserManager;
import app.pay.EidVerifyRequest;
import app.pay.net.RequestCallback;
import app.pay.net.model.AccountResponse;
import app.core.AppUtils;
import app.core.ResourceUtil;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class IdentityVerifyActivity extends BaseActivity implements View.OnClickListener {

    public EditText realNameInput;
    public EditText idNumberInput;
    public boolean closable;

    public LoadingDialog loadingDialog;
    public EidVerifyRequest presenter;

    private void dismissLoading() {
        if (loadingDialog != null) {
            dismissOrDefer(loadingDialog.getDialog());
        }
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, IdentityVerifyActivity.class));
    }

    private void showFloatIfVerifySkippable() {
        UserManager.getInstance().showFloatIfVerifySkippable();
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, ResourceUtil.getStringId("xiyoupay_identity_verify"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    presenter.cancel();
                }
            });
        }
        showDialog(loadingDialog.getDialog());
    }

    private void submit() {
        // The loading dialog is shown before the fields are read; the inputs are sent as typed,
        // with no local checks.
        showLoading();
        String realName = realNameInput.getText().toString();
        String idNumber = idNumberInput.getText().toString();
        presenter.verifyIdentity(realName, idNumber);
    }

    @Override
    public void onBackPressed() {
        // When skipping is not allowed the back press is swallowed and the screen stays open.
        if (closable) {
            UserManager.getInstance().bindPhone(this);
            showFloatIfVerifySkippable();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtil.getViewId("btn_submit")) {
            submit();
        } else if (id == ResourceUtil.getViewId("ic_close")) {
            UserManager.getInstance().bindPhone(this);
            showFloatIfVerifySkippable();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutId("xiyoupay_activity_identity_verify"));

        // The real name and ID number are read from the views with the ids et_account and
        // et_password.
        realNameInput = findViewById(ResourceUtil.getViewId("et_account"));
        idNumberInput = findViewById(ResourceUtil.getViewId("et_password"));

        findViewById(ResourceUtil.getViewId("btn_submit")).setOnClickListener(this);

        UserManager helper = UserManager.getInstance();
        if (helper.needsIdentityVerify()) {
            presenter = helper.getIdentityRequest();
            // A null request closes the screen before any callback is set, which is why onDestroy
            // checks presenter for null.
            if (presenter == null) {
                finish();
                return;
            }
        } else {
            helper.bindPhone(this);
            finish();
            return;
        }
        closable = helper.canSkipIdentityVerify();
        if (closable) {
            findViewById(ResourceUtil.getViewId("ic_close")).setOnClickListener(this);
        } else {
            // INVISIBLE rather than GONE hides the icon while keeping its space in the layout.
            findViewById(ResourceUtil.getViewId("ic_close")).setVisibility(View.INVISIBLE);
        }
        presenter.setSecondaryCallback(new RequestCallback<AccountResponse>() {
            @Override
            public void onSuccess(int sequence, AccountResponse response) {
                dismissLoading();
                UserManager.getInstance().bindPhone(IdentityVerifyActivity.this);
                AppUtils.showToastRes(ResourceUtil.getStringId("xiyoupay_tip_identity_success"));
                finish();
            }

            @Override
            public void onError(int sequence, int errCode, String msg) {
                dismissLoading();
                // On error the screen stays open with its inputs, so the user can submit again.
                AppUtils.showToastRes(ResourceUtil.getStringId("xiyoupay_tip_identity_fail"));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.setSecondaryCallback(null);
        }
    }
}
