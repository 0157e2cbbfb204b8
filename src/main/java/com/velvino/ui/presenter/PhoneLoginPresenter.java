/*
 * Logs in with a phone number and SMS code: getCode requests the code, and login posts the number
 * and code and expects a LoginMessage back. A rejected login and a transport failure both end in
 * showLoginFail, so the view can reset its state either way. Only the rejection also shows the
 * server's message as a toast.
 */
package com.velvino.ui.presenter;

import android.content.Context;

import com.velvino.common.base.BasePresenter;
import com.velvino.common.network.request.HttpRequestClient;
import com.velvino.model.protocol.bean.LoginMessage;
import com.velvino.model.protocol.params.PhoneParams;
import com.velvino.model.protocol.params.SmsParams;
import com.velvino.ui.contract.PhoneLoginContract;
import com.velvino.utils.ToastUtils;

public class PhoneLoginPresenter extends BasePresenter<PhoneLoginContract.View> implements PhoneLoginContract.Presenter<PhoneLoginContract.View> {
    @Override
    public void login(final Context context, String phoneNumber, String code) {
        // The third PhoneParams argument is a fixed "2"; BindPhonePresenter builds PhoneParams
        // without it.
        HttpRequestClient.sendPostRequest("/api/Accounts/login", new PhoneParams(phoneNumber,code,"2"), LoginMessage.class, new HttpRequestClient.ResultHandler<LoginMessage>(context) {
            @Override
            public void onSuccess(LoginMessage message, boolean success, String info) {
                if (success) {
                    mView.get().loginSuccess(message);
                } else {
                    ToastUtils.showShort(context, info);
                    mView.get().showLoginFail();
                }
            }

            // Called when the request itself fails, not when the server answers with success
            // false; there is no server text here, so no toast is shown.
            @Override
            public void onFailure(Throwable throwable) {
                mView.get().showLoginFail();
            }
        });
    }

    @Override
    public void getCode(final Context context, String phoneNumber) {
        HttpRequestClient.sendPostRequest("/Api/Common/RequestSMS", new SmsParams(phoneNumber, 4), Object.class, new HttpRequestClient.ResultHandler<Object>(context) {

            @Override
            public void onSuccess(Object message, boolean success, String info) {
                if (success) {
                    mView.get().getCodeSuccess();
                }
                mView.get().showMsg(info);
            }
        });
    }
}
