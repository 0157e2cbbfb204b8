/*
 * Submits a name and ID number for real-name verification and checks the ID format locally. On
 * success, the server's isnonage and isbanlogin flags are copied into static AppConstants fields,
 * where other code can read them, before the view is told.
 */
package com.velvino.ui.presenter;

import android.content.Context;

import com.velvino.common.base.BasePresenter;
import com.velvino.common.network.request.HttpRequestClient;
import com.velvino.constants.AppConstants;
import com.velvino.model.protocol.bean.ResCertificate;
import com.velvino.model.protocol.params.RealNameParams;
import com.velvino.ui.contract.RealNameContract;
import com.velvino.utils.ToastUtils;

public class RealNamePresenter extends BasePresenter<RealNameContract.View> implements RealNameContract.Presenter<RealNameContract.View> {
    @Override
    public void certificate(final Context context, String name, String idCard) {
        HttpRequestClient.sendPostRequest("/Api/Member/certificateverify", new RealNameParams(name, idCard), ResCertificate.class, new HttpRequestClient.ResultHandler<ResCertificate>(context) {
            @Override
            public void onSuccess(ResCertificate message, boolean success, String info) {
                if(success){
                    // Stored before certificateSuccess so the view sees the new flags when it
                    // reacts.
                    AppConstants.isnonage=message.getIsnonage();
                    AppConstants.isbanlogin = message.getIsbanlogin();
                    mView.get().certificateSuccess();
                } else{
                    ToastUtils.showShort(context, info);
                    mView.get().certificateFail();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                mView.get().certificateFail();
            }
        });
    }

    @Override
    public boolean checkIdValidation(String idNumber) {
        // Accepts 15 or 18 digits, or 17 digits followed by x or X. For example,
        // "12345678901234567X" passes and a 16-digit string fails. A null idNumber throws
        // NullPointerException.
        return idNumber.matches("[0-9]{17}x") || idNumber.matches("[0-9]{17}X") || idNumber.matches("[0-9]{15}") || idNumber.matches("[0-9]{18}");
    }
}
