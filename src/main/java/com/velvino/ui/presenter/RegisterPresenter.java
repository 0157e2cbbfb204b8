/*
 * Handles sign-up either by username and password or by username, phone and SMS code; both post to
 * the same register endpoint and expect a LoginMessage. Both set AppConstants.userName and regType
 * before sending, so those fields hold the attempted values even if registration fails. A
 * successful result goes first to the view, then to AdManager with the same message. getCode
 * supplies the SMS code for the phone route.
 */
package com.velvino.ui.presenter;

import android.content.Context;

import com.velvino.common.base.BasePresenter;
import com.velvino.common.network.request.HttpRequestClient;
import com.velvino.constants.AppConstants;
import com.velvino.model.protocol.bean.LoginMessage;
import com.velvino.model.protocol.params.PhoneRegisterParams;
import com.velvino.model.protocol.params.RegisterParams;
import com.velvino.model.protocol.params.SmsParams;
import com.velvino.othersdk.manager.AdManager;
import com.velvino.ui.contract.RegisterContract;
import com.velvino.utils.ToastUtils;

public class RegisterPresenter extends BasePresenter<RegisterContract.View> implements RegisterContract.Presenter<RegisterContract.View> {

    @Override
    public void register(final Context context, String userName, String passwd, String rePwd, int ageType) {
        AppConstants.userName = userName;
        AppConstants.regType = "userReg";
        // rePwd is passed to the server as is; no local comparison with passwd happens here.
        HttpRequestClient.sendPostRequest("/api/Accounts/register", new RegisterParams(userName, passwd, rePwd, "", "0"), LoginMessage.class, new HttpRequestClient.ResultHandler<LoginMessage>(context) {
            @Override
            public void onSuccess(LoginMessage message, boolean success, String info) {
                if (success) {
                    mView.get().registerSuccess(message);
                    AdManager.getInstance().register(context,message);
                } else {
                    ToastUtils.showShort(context, info);
                }
            }

            // Empty override: a transport failure produces no toast and no view callback.
            @Override
            public void onFailure(Throwable throwable) {
            }
        });
    }

    @Override
    public void phoneRegister(final Context context, String userName, String phone, String code) {
        AppConstants.userName = userName;
        AppConstants.regType = "phoneReg";
        HttpRequestClient.sendPostRequest("/api/Accounts/register", new PhoneRegisterParams(userName, phone, code,"4"), LoginMessage.class, new HttpRequestClient.ResultHandler<LoginMessage>(context) {
            @Override
            public void onSuccess(LoginMessage message, boolean success, String info) {
                if (success) {
                    // Replaces the typed name with the server's uname and keeps the returned
                    // password in AppConstants.pwd, which the password route does not do.
                    AppConstants.userName = message.getUname();
                    AppConstants.pwd = message.getPwd();
                    mView.get().registerSuccess(message);
                    AdManager.getInstance().register(context,message);
                } else {
                    ToastUtils.showShort(context, info);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });
    }

    @Override
    public void getCode(final Context context, String phoneNumber) {
        HttpRequestClient.sendPostRequest("/Api/Common/RequestSMS", new SmsParams(phoneNumber, 1), Object.class, new HttpRequestClient.ResultHandler<Object>(context) {

            @Override
            public void onSuccess(Object message, boolean success, String info) {
                // The showMsg call below runs on success and failure alike, after getCodeSuccess
                // when the code was sent.
                if (success) {
                    mView.get().getCodeSuccess();
                }
                mView.get().showMsg(info);
            }
        });
    }
}
