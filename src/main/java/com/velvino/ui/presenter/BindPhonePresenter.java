/*
 * Handles the phone-binding screen: getCode asks the server to text a verification code to the
 * number, and bindPhone sends that number and code to bind it to the account. Each request is
 * posted asynchronously, and its handler reports the result back to the attached view.
 */
package com.velvino.ui.presenter;

import android.content.Context;

import com.velvino.common.base.BasePresenter;
import com.velvino.common.network.request.HttpRequestClient;
import com.velvino.model.protocol.params.PhoneParams;
import com.velvino.model.protocol.params.SmsParams;
import com.velvino.ui.contract.BindPhoneContract;
import com.velvino.utils.ToastUtils;

public class BindPhonePresenter extends BasePresenter<BindPhoneContract.View> implements BindPhoneContract.Presenter<BindPhoneContract.View> {
    @Override
    public void getCode(final Context context, String phone) {
        // Uses the same RequestSMS endpoint as the other flows; only the integer passed to
        // SmsParams tells these requests apart.
        HttpRequestClient.sendPostRequest("/Api/Common/RequestSMS", new SmsParams(phone, 2), Object.class, new HttpRequestClient.ResultHandler<Object>(context) {

            @Override
            public void onSuccess(Object message, boolean success, String info) {
                if (success){
                    mView.get().getCodeSuccess();
                }
                // Runs whether or not the request succeeded, so the server's message is always
                // shown, after getCodeSuccess when the code was sent.
                mView.get().showMsg(info);
            }
        });
    }

    @Override
    public void bindPhone(final Context context, String phoneNumber, String code) {
        HttpRequestClient.sendPostRequest("/Api/member/bind_phone", new PhoneParams(phoneNumber,code), Object.class, new HttpRequestClient.ResultHandler<Object>(context) {
            @Override
            public void onSuccess(Object message, boolean success, String info) {
                if (success){
                    mView.get().bindPhoneSuccess();
                } else {
                    ToastUtils.showShort(context, info);
                }
            }
        });
    }
}
