/*
 * Shows an amount-entry form inside a BaseDialog, checks the typed sum and, on confirm, starts
 * SDKActivity with the PAY_GAME position, the amount, and order fields copied from the supplied
 * Bundle. The dialog's dismiss listener ends the host activity on every path. A flag set just
 * before dismissal decides whether the pay callback first receives the cancel code 221. The
 * three-argument constructor is the one that runs init, which needs the activity, dialog and
 * bundle.
 */
package com.daldara.game.sdk.view.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.core.ResourceUtil;
import com.daldara.game.sdk.DaldaRaSdkManager;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.account.SdkHelper;
import com.daldara.game.sdk.widget.BaseDialog;

public class PayGameUserEnterView extends RelativeLayout implements View.OnClickListener {
	private Activity mActivity;
	private View convertMainView;
	private Bundle bundle;

	private LinearLayout layRechargeUserEnterExit;
	private EditText edtUserEnterValue;
	private Button btnCancel, btnConfirm;
	private BaseDialog mSdkDialog;
	/**
	 * False means a dismissal counts as a user cancel; only the confirm path sets it true before
	 * dismissing.
	 */
	private boolean isDialogAutoCancel = false;
	private float moneyFloat;

	public PayGameUserEnterView(Activity activity, BaseDialog dialog, Bundle bundle) {
		super(activity.getApplicationContext());
		this.mActivity = activity;
		this.mSdkDialog = dialog;
		this.bundle = bundle;
		init();
	}

	/**
	 * Builds an empty layout: no inflation, listeners or dialog are set up.
	 */
	public PayGameUserEnterView(Context context) {
		super(context);
	}

	private void init() {
		// Inflates with the activity context, while the superclass received the application
		// context.
		this.convertMainView = inflate(mActivity, ResourceUtil.getLayoutId("br_recharge_user_enter"), null);
		addView(convertMainView);

		layRechargeUserEnterExit = (LinearLayout) convertMainView.findViewById(ResourceUtil.getViewId("br_userRechargeClose"));
		edtUserEnterValue = (EditText) convertMainView.findViewById(ResourceUtil.getViewId("br_userRechargeValue"));
		btnCancel = (Button) convertMainView.findViewById(ResourceUtil.getViewId("br_userRechargeCancel"));
		btnConfirm = (Button) convertMainView.findViewById(ResourceUtil.getViewId("br_userRechargeSubmit"));
		layRechargeUserEnterExit.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// Any dismissal not preceded by a successful confirm, such as the close area, the cancel
		// button or the back key, reports cancellation before finishing the activity.
		mSdkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!isDialogAutoCancel){
					DaldaRaSdkManager.getInstance().getPayCallback().onResult(221, mActivity.getResources().getString(ResourceUtil.getStringId("br_pay_cancel")));
				}
				mActivity.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == btnCancel || v == layRechargeUserEnterExit) {
			isDialogAutoCancel = false;
			mSdkDialog.dismiss();
		} else if (v == btnConfirm) {
			String money = edtUserEnterValue.getText().toString();
			if (money != null && money.length() != 0 && !".".equals(money)) {
				// 最多保留两位小数
				if (money.indexOf(".") != -1 && money.length() - money.indexOf(".") > 2) {
					money = money.substring(0, money.indexOf(".") + 3);
				}
				moneyFloat = Float.valueOf(money);
				// Accepted range is above 0 and below 10000; "0.001" truncates to "0.00", parses
				// to 0 and is rejected here.
				if (moneyFloat <= 0){
					SdkHelper.getInstance().toast(mActivity, "充值金额最低不能小于0.01元");
					return;
				}else if (moneyFloat >= 10000){
					SdkHelper.getInstance().toast(mActivity, "最大充值金额不能超过一万元");
					return;
				}
				Intent intent = new Intent(mActivity, SDKActivity.class);
				intent.putExtra("KEY_POSITION", PayWebView.PAY_GAME);
				intent.putExtra("KEY_MONEY", moneyFloat);
				intent.putExtra("KEY_PRDUCTNAME", bundle.getString("KEY_PRDUCTNAME"));
				intent.putExtra("KEY_EXTINFO", bundle.getString("KEY_EXTINFO"));
				intent.putExtra("KEY_SERVERID", bundle.getString("KEY_SERVERID"));
				intent.putExtra("KEY_ROLEID", bundle.getString("KEY_ROLEID"));
				intent.putExtra("KEY_ROLENAME", bundle.getString("KEY_ROLENAME"));
				intent.putExtra("KEY_PAY_URL", bundle.getString("KEY_PAY_URL"));
				SDKActivity.start(mActivity, intent);
				// Sets the flag before dismissing so the dismiss listener skips the cancel
				// callback but still finishes the activity.
				if (mSdkDialog != null && mSdkDialog.isShowing()) {
					isDialogAutoCancel = true;
					mSdkDialog.dismiss();
				}
			} else {
				SdkHelper.getInstance().toast(mActivity, "充值金额不能为空");
			}
		}
	}

}
