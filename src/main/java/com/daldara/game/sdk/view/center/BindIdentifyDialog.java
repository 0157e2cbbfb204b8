/*
 * Dialog that hosts BindIdentifyView for the stored token; the init data's identify setting
 * decides whether back can close it.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;

import com.daldara.game.sdk.account.AccountStore;
import com.daldara.game.sdk.login.InitDataStore;
import com.daldara.game.sdk.widget.BaseDialog;

/**
 * 当前账号的实名认证窗口。实名未关闭时为强制：没有取消图标，返回键也关不掉，只有认证成功才关闭
 */
public class BindIdentifyDialog extends BaseDialog {

    public BindIdentifyDialog(Activity activity) {
        super(activity);
        // Cancelable only when identification is closed; otherwise back is ignored.
        setCancelable(InitDataStore.getInstance().isIdentifyClose());
        setContentView(new BindIdentifyView(activity, AccountStore.getInstance(activity).getToken(), new BindIdentifyView.OnBindIdentifyListener() {
            @Override
            public void bindIdentifyClick(int value) {
                // Any result value closes the dialog.
                dismiss();
            }
        }));
    }
}
