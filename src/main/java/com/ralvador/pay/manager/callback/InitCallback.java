package com.ralvador.pay.manager.callback;

/**
 * 
 * @describe 初始化回调
 */
public interface InitCallback {
	/**
	 * 初始化成功
	 */
	public void onInitSuccess();
	/**
	 * 初始化失败
	 * 
	 * @param code
	 * @param msg
	 */
	public void onInitFail(int code, String msg);

}
