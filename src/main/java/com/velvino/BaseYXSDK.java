package com.velvino;

import android.content.Context;

public abstract class BaseYXSDK {

	/**
	 * 填充登录信息
	 */
	public abstract void wrapLoginInfo();

	/**
	 * 加载H5地址
	 */
	public abstract void onLoadH5Url();

	/**
	 * 切换账号
	 * 
	 * @param finishSelf
	 */
	public abstract void doSwitchAccount(boolean finishSelf);

	/**
	 * 支付回调
	 * 
	 * @param payResult 支付结果
	 */
	public abstract void payCallback(String payResult);
	
	public abstract Context getContext();

	/**
	 * 返回登录回调
	 * 
	 * @param userId
	 */
	public abstract void returnLogin(String userId);

	private static BaseYXSDK sInstance;

	/**
	 * No locking here, so call from one thread or two QMSDKClient instances may be created.
	 */
	public static BaseYXSDK getInstance() {
		if (sInstance == null) {
			sInstance = new QMSDKClient();
		}
		return sInstance;
	}

}
