/*
 * Phone-binding form in two steps. The send button enables only while the phone field holds 11
 * characters. Sending posts the phone and token to /user/bind_phone/get_code, and status 1 starts
 * a 60-second countdown that keeps the button disabled. Confirm checks network, phone and code,
 * then posts them to /user/bind_phone/auth and reports BIND_CONFIRM on status 1. The close icon
 * reports BIND_CANCEL, and the countdown is cancelled when the view leaves the window.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daldara.game.common.PostHelper;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import app.core.ResourceUtil;
import com.daldara.game.sdk.pay.RequestParams;
import com.daldara.game.sdk.pay.LoggingCallback;
import com.daldara.game.sdk.account.SignUtils;
import com.daldara.game.sdk.account.SdkHelper;

import java.util.HashMap;
import java.util.Map;

public class BindPhoneView extends FrameLayout implements View.OnClickListener {

    /**
     * Values passed to OnBindPhoneListener.bindPhoneClick: 1 for the close icon, 2 after a
     * confirmed server bind.
     */
    public static final int BIND_CANCEL = 1;
    public static final int BIND_CONFIRM = 2;

    public interface BindPhoneResultListener {
        void bindPhoneResult(int result);
    }

    public interface OnBindPhoneListener {
        void bindPhoneClick(int value);
    }

    private Activity mActivity;

    private EditText editPhone;
    private EditText editVerifyCode;
    private Button btnSendVerifyCode;
    private ImageView brCancel;
    private Button btnConfirm;
    private OnBindPhoneListener mBindPhoneListener;
    private String mUserToken;

    private JsonObjectCoder mJsonObjectCoder;

    public BindPhoneView(Activity activity, String token, OnBindPhoneListener bindPhoneListener) {
        super(activity);
        this.mActivity = activity;
        this.mBindPhoneListener = bindPhoneListener;
        this.mUserToken = token;

        mJsonObjectCoder = new JsonObjectCoder();

        initViews();
    }

    private void initViews() {
        inflate(mActivity, ResourceUtil.getLayoutId("br_bind_phone"), this);
        editPhone = (EditText) findViewById(ResourceUtil.getViewId("br_verifyPhoneAccount"));
        editVerifyCode = (EditText) findViewById(ResourceUtil.getViewId("br_verifyPhoneNumber"));

        btnSendVerifyCode = (Button) findViewById(ResourceUtil.getViewId("br_verifyPhoneRequest"));
        // The send button stays disabled until the phone field holds exactly 11 characters; see
        // phoneWatcher.
        btnSendVerifyCode.setEnabled(false);
        // phoneWatcher and timer are field initializers, which run before the constructor body, so
        // they are already set here.
        editPhone.addTextChangedListener(phoneWatcher);

        brCancel = (ImageView) findViewById(ResourceUtil.getViewId("br_bindPhoneCancel"));
        btnConfirm = (Button) findViewById(ResourceUtil.getViewId("br_bindPhoneSubmit"));

        brCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnSendVerifyCode.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v == brCancel) {
            mBindPhoneListener.bindPhoneClick(BIND_CANCEL);
        } else if (v == btnConfirm) {
            doBindPhone();
        } else if (v == btnSendVerifyCode) {
            getPhoneSms();
        }
    }

    /**
     * Network and phone format are checked in that order; either check failing stops here before
     * the progress indicator or request.
     */
    private void getPhoneSms() {
        final String account = editPhone.getText().toString();
        if (!SdkHelper.getInstance().checkNetworkAndWarn(mActivity)) {
            return;
        }
        if (!SdkHelper.getInstance().formatPhone(mActivity, account)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", account);
        params.put("userToken", mUserToken);
        SdkHelper.getInstance().showProgress(mActivity, "正在获取验证码");
        PostHelper.sendPost(SignUtils.toUrl("/user/bind_phone/get_code"),
                new RequestParams(mActivity).addParams(params),
                new LoggingCallback(mActivity) {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] bytes) {
                        String result = new String(bytes);
                        Map<String, Object> resultMap = mJsonObjectCoder.decode(result, null);
                        if (statusCode == 200) {
                            int status = Integer.parseInt(resultMap.get("status").toString());
                            if (status == 1) {
                                // The button is disabled right away because the first tick is
                                // posted, not run at once; without this a second tap could send
                                // another request.
                                timer.start();
                                btnSendVerifyCode.setEnabled(false);
                            } else {
                                SdkHelper.getInstance().toast(mActivity, resultMap.get("msg").toString());
                            }
                        }
                    }
                });
    }

    /**
     * Checks run network, phone, then code; the code itself is verified only by the server.
     */
    private void doBindPhone() {
        String phone = editPhone.getText().toString();
        String phoneCode = editVerifyCode.getText().toString();

        if (!SdkHelper.getInstance().checkNetworkAndWarn(mActivity)) {
            return;
        }
        if (!SdkHelper.getInstance().formatPhone(mActivity, phone)) return;
        if (!SdkHelper.getInstance().formatPhoneCode(mActivity, phoneCode)) return;

        Map<String, String> params = new HashMap<>();
        params.put("userToken", mUserToken);
        params.put("phone", phone);
        params.put("phoneCode", phoneCode);
        SdkHelper.getInstance().showProgress(mActivity, "绑定中");
        PostHelper.sendPost(SignUtils.toUrl("/user/bind_phone/auth"),
                new RequestParams(mActivity).addParams(params),

                new LoggingCallback(mActivity) {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] bytes) {
                        String result = new String(bytes);
                        Map<String, Object> resultMap = mJsonObjectCoder.decode(result, null);
                        // Only HTTP 200 with status 1 confirms the bind; another status shows the
                        // server's msg, and a non-200 shows a generic retry toast. Either way the
                        // form stays open.
                        if (statusCode == 200) {
                            int status = Integer.parseInt(resultMap.get("status").toString());
                            if (status == 1) {
                                mBindPhoneListener.bindPhoneClick(BIND_CONFIRM);
                            } else {
                                SdkHelper.getInstance().toast(mActivity, resultMap.get("msg").toString());
                            }
                        } else {
                            SdkHelper.getInstance().toast(mActivity, "绑定失败，请重试");
                        }
                    }
                });
    }

    /**
     * Only the length is checked, e.g. 10 or 12 characters keep the button disabled; whether the
     * text is a valid number is left to formatPhone when sending.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String phoneNum = editPhone.getText().toString();
            if (phoneNum.length() == 11) {
                btnSendVerifyCode.setEnabled(true);
            } else {
                btnSendVerifyCode.setEnabled(false);
            }
        }
    };

    /**
     * The form is never shown again once it is closed, so the countdown ends with it.
     */
    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops further onTick and onFinish calls from changing the button after the
        // view leaves the window.
        super.onDetachedFromWindow();
        timer.cancel();
    }

    //倒计时
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        // Shows whole seconds left, e.g. 59999 ms → 59秒后重试.
        @Override
        public void onTick(long millisUntilFinished) {
            btnSendVerifyCode.setText(millisUntilFinished / 1000 + "秒后重试");
            // Disabled again on every tick because editing the phone back to 11 characters would
            // re-enable the button through phoneWatcher.
            btnSendVerifyCode.setEnabled(false);
        }

        // setText with the resource id restores the original label, and the button is re-enabled
        // without checking the phone length; formatPhone in getPhoneSms still checks the number
        // before any request.
        @Override
        public void onFinish() {
            btnSendVerifyCode.setText(ResourceUtil.getStringId("br_send_phone_verify"));
            btnSendVerifyCode.setEnabled(true);
        }
    };
}
