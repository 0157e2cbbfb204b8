package com.ralvador.pay.manager.callback;

import com.ralvador.pay.manager.outdata.PayResult;

/**
 * @describe 支付回调
 */
public interface PayCallback {
	/**
	 * 支付成功
	 * @param result
	 */
	public void onPaySuccess(PayResult result);

	/**
	 * 支付取消
	 */
	public void onPayCancel();

	/**
	 * 支付失败
	 * 
	 * @param code
	 * @param msg
	 */
	public void onPayFail(int code, String msg);

}
