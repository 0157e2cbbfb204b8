/*
 * Declares the password-reset presenter requests, getCode and resetPwd; the view receives both
 * outcomes only as message text.
 */
package com.velvino.ui.contract;

import android.content.Context;

public interface ForgetPasswordContract {
    interface View {
        void showCodeMsg(String msg);

        void resetSuccess(String msg);
    }

    interface Presenter<V> {
        void getCode(Context context, String phoneNumber);

        void resetPwd(Context context, String phone, String code, String password);
    }
}
