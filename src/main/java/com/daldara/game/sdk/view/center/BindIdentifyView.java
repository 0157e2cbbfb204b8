/*
 * Real-name verification form that posts the name, ID number and user token to
 * /user/bind_identify. Both fields are checked locally before any request. Results go out through
 * OnBindIdentifyListener: BIND_CANCEL from the close icon, BIND_CONFIRM only when the server
 * returns status 1. When InitDataStore says identification is not closed, the close icon is
 * hidden, so the form can only be left by a successful bind.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daldara.game.common.PostHelper;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import app.core.ResourceUtil;
import com.daldara.game.sdk.login.InitDataStore;
import com.daldara.game.sdk.pay.RequestParams;
import com.daldara.game.sdk.pay.LoggingCallback;
import com.daldara.game.sdk.account.SignUtils;
import com.daldara.game.sdk.account.SdkHelper;

import java.util.HashMap;
import java.util.Map;

public class BindIdentifyView extends FrameLayout implements View.OnClickListener {

    /**
     * Values passed to OnBindIdentifyListener.bindIdentifyClick: 1 for the close icon, 2 for a
     * confirmed server bind.
     */
    public static final int BIND_CANCEL = 1;
    public static final int BIND_CONFIRM = 2;

    public interface BindIdentifyResultListener {
        void bindIdentifyResult(int result);
    }

    public interface OnBindIdentifyListener {
        void bindIdentifyClick(int value);
    }

    private Activity mActivity;

    private EditText editRealName;
    private EditText editCertificationNumber;
    private ImageView brCancel;
    private Button btnConfirm;
    private OnBindIdentifyListener mBindIdentifyListener;
    private String mUserToken;

    private JsonObjectCoder mJsonObjectCoder;

    public BindIdentifyView(Activity activity, String token, OnBindIdentifyListener bindIdentifyListener) {
        super(activity);
        this.mActivity = activity;
        this.mBindIdentifyListener = bindIdentifyListener;
        this.mUserToken = token;

        mJsonObjectCoder = new JsonObjectCoder();

        initViews();
    }

    private void initViews() {
        inflate(mActivity, ResourceUtil.getLayoutId("br_bind_identify"), this);
        editRealName = (EditText) findViewById(ResourceUtil.getViewId("br_bindIdentifyName"));
        editCertificationNumber = (EditText) findViewById(ResourceUtil.getViewId("br_bindIdentifyNumber"));
        brCancel = (ImageView) findViewById(ResourceUtil.getViewId("br_bindIdentifyCancel"));

        // Forced when isIdentifyClose() is false; GONE also removes the icon from layout, not just
        // from sight.
        boolean isForceIdentify = !InitDataStore.getInstance().isIdentifyClose();
        brCancel.setVisibility(isForceIdentify ? View.GONE : View.VISIBLE);

        btnConfirm = (Button) findViewById(ResourceUtil.getViewId("br_bindIdentifySubmit"));

        brCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v == brCancel) {
            mBindIdentifyListener.bindIdentifyClick(BIND_CANCEL);
        } else if (v == btnConfirm) {
            doBindIdentify();
        }
    }

    /**
     * 绑定实名
     */
    private void doBindIdentify() {
        String realName = editRealName.getText().toString();
        String realNumber = editCertificationNumber.getText().toString();

        // Name is checked before the ID number; a false from either stops the submit before any
        // progress or request.
        if (!SdkHelper.getInstance().formatRealName(mActivity, realName)) return;
        if (!SdkHelper.getInstance().formatIdentify(mActivity, realNumber)) return;

        Map<String, String> params = new HashMap<>();
        params.put("userToken", mUserToken);
        params.put("realName", realName);
        params.put("identify", realNumber);
        SdkHelper.getInstance().showProgress(mActivity, "认证中");
        PostHelper.sendPost(SignUtils.toUrl("/user/bind_identify"),
                new RequestParams(mActivity).addParams(params),

                new LoggingCallback(mActivity) {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] bytes) {
                        String result = new String(bytes);
                        // The body is decoded before the status check, and the map is read only on
                        // HTTP 200.
                        Map<String, Object> resultMap = mJsonObjectCoder.decode(result, null);
                        if (statusCode == 200) {
                            // Only status 1 counts as success; any other status shows the server's
                            // msg as a toast and leaves the form open for another try.
                            int status = Integer.parseInt(resultMap.get("status").toString());
                            if (status == 1) {
                                mBindIdentifyListener.bindIdentifyClick(BIND_CONFIRM);
                            } else {
                                SdkHelper.getInstance().toast(mActivity, resultMap.get("msg").toString());
                            }
                        } else {
                            // A non-200 response shows a generic retry message and leaves the form
                            // open.
                            SdkHelper.getInstance().toast(mActivity, "认证失败，请重试");
                        }
                    }
                });
    }
}
