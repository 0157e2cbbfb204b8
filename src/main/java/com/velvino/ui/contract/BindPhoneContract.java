/*
 * Declares the phone-binding presenter requests, getCode and bindPhone, whose outcomes the view
 * receives through three callbacks.
 */
package com.velvino.ui.contract;

import android.content.Context;

public interface BindPhoneContract {
    interface View {
        void getCodeSuccess();

        void showMsg(String msg);

        void bindPhoneSuccess();
    }

    interface Presenter<V> {
        void getCode(Context context, String phone);

        void bindPhone(Context context, String phoneNumber, String code);
    }
}
