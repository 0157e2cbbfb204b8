/*
 * Declares registration by username and password or by phone and SMS code, plus getCode; both
 * paths report through registerSuccess with a LoginMessage, and ageType is passed as an int.
 */
package com.velvino.ui.contract;

import android.content.Context;

import com.velvino.model.protocol.bean.LoginMessage;

public interface RegisterContract {
    interface View {
        void registerSuccess(LoginMessage message);

        void getCodeSuccess();

        void showMsg(String msg);
    }

    interface Presenter<V> {
        void register(Context context, String userName, String passwd, String rePwd, int ageType);

        void phoneRegister(Context context, String userName, String phone, String code);

        void getCode(Context context, String phoneNumber);
    }
}
