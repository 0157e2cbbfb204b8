/*
 * Dialog built from the br_dialog_exit layout with two buttons; each outcome is reported once
 * through the caller's callback, and the cancel button and the back key share the cancel path.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.view.View;

import com.daldara.game.sdk.ResultCallback;
import com.daldara.game.sdk.widget.BaseDialog;

import app.core.ResourceUtil;

/**
 * 退出确认：确定报 243，取消（含返回键）报 241
 */
public class ExitConfirmDialog extends BaseDialog {

    public ExitConfirmDialog(Activity activity, final ResultCallback callback) {
        super(activity);
        setContentView(ResourceUtil.getLayoutId("br_dialog_exit"));
        findViewById(ResourceUtil.getViewId("br_exitConfirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removed first so that dismissing after confirm can never also report 241.
                setOnCancelListener(null);
                dismiss();
                callback.onResult(243, "退出游戏");
            }
        });
        findViewById(ResourceUtil.getViewId("br_exitCancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel(), unlike dismiss(), fires the cancel listener, so this button reports
                // 241 the same way back does.
                cancel();
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface dialog) {
                callback.onResult(241, "继续游戏");
            }
        });
    }
}
