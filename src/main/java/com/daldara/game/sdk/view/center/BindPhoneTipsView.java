/*
 * Prompt that asks the user to bind a phone, with cancel and bind buttons. Each button forwards
 * one of the two constants to OnBindPhoneDialogClickListener, and the view itself makes no
 * request.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import app.core.ResourceUtil;

public class BindPhoneTipsView extends FrameLayout implements View.OnClickListener {


    /**
     * Values passed to bindDialogClick: 1 for cancel, 2 for bind.
     */
    public static final int BIND_CANCEL = 1;
    public static final int BIND_PHONE = 2;

    public interface BindPhoneTipClickListener {
        void bindPhoneTipClick(int value);
    }

    public interface OnBindPhoneDialogClickListener {
        void bindDialogClick(int value);
    }

    private Activity mActivity;
    private Button btnCancel;
    private Button btnBind;
    private OnBindPhoneDialogClickListener mBindPhoneDialogClickListener;
    private String mToken;


    public BindPhoneTipsView(Activity activity, String tokenParams, OnBindPhoneDialogClickListener bindPhoneDialogClickListener) {
        super(activity);
        this.mActivity = activity;

        this.mToken = tokenParams;
        this.mBindPhoneDialogClickListener = bindPhoneDialogClickListener;
        initViews();
    }

    private void initViews() {
        inflate(mActivity, ResourceUtil.getLayoutId("br_bind_phone_tip"), this);

        btnCancel = (Button) findViewById(ResourceUtil.getViewId("br_bindPhoneTipCancel"));
        btnBind = (Button) findViewById(ResourceUtil.getViewId("br_bindPhoneTipSubmit"));

        btnCancel.setOnClickListener(this);
        btnBind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps on any other view are ignored.
        if (v == btnCancel) {
            mBindPhoneDialogClickListener.bindDialogClick(BIND_CANCEL);
        } else if (v == btnBind) {
            mBindPhoneDialogClickListener.bindDialogClick(BIND_PHONE);
        }
    }
}
