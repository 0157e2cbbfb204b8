/*
 * Declares the phone-login presenter (login, getCode) and its view; only login success carries
 * data, a LoginMessage, while problems arrive as showLoginFail or showMsg.
 */
package com.velvino.ui.contract;

import android.content.Context;

import com.velvino.model.protocol.bean.LoginMessage;

public interface PhoneLoginContract {
    interface View {
        void loginSuccess(LoginMessage message);

        void showLoginFail();

        void getCodeSuccess();

        void showMsg(String msg);
    }

    interface Presenter<V> {
        void login(Context context, String phoneNumber, String code);

        void getCode(Context context, String phoneNumber);
    }
}
