/*
 * Drives password recovery in two steps: getCode requests an SMS code, then resetPwd sends the
 * phone, code and new password to the server. Results go to the attached view, and a failed reset
 * is shown as a toast.
 */
package com.velvino.ui.presenter;

import android.content.Context;

import com.velvino.common.base.BasePresenter;
import com.velvino.common.network.request.HttpRequestClient;
import com.velvino.model.protocol.params.ResetParams;
import com.velvino.model.protocol.params.SmsParams;
import com.velvino.ui.contract.ForgetPasswordContract;
import com.velvino.utils.ToastUtils;

public class ForgetPasswordPresenter extends BasePresenter<ForgetPasswordContract.View> implements ForgetPasswordContract.Presenter<ForgetPasswordContract.View> {
    @Override
    public void getCode(final Context context, String phoneNumber) {
        HttpRequestClient.sendPostRequest("/Api/Common/RequestSMS", new SmsParams(phoneNumber, 3), Object.class, new HttpRequestClient.ResultHandler<Object>(context) {
            @Override
            public void onSuccess(Object message, boolean success, String info) {
                // There is no success check here: the view gets the server's message either way
                // and decides what to show.
                mView.get().showCodeMsg(info);
            }
        });
    }

    @Override
    public void resetPwd(final Context context, String phone, String code, String password) {
        // The device type sent with the reset is fixed to "web" rather than read from the device.
        String strDeviceType = "web";
        HttpRequestClient.sendPostRequest("/Api/Common/ResetPwd", new ResetParams(phone, code, password,strDeviceType), Object.class, new HttpRequestClient.ResultHandler<Object>(context) {
            @Override
            public void onSuccess(Object message, boolean success, String info) {
                if (success) {
                    mView.get().resetSuccess(info);
                } else {
                    // Only the failure path shows a toast; on success the info text goes to the
                    // view instead.
                    ToastUtils.showShort(context, info);
                }
            }
        });
    }
}
