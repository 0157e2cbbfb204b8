/*
 * Callback pair for initialization: success with a data string, failure with a message.
 */
package com.velvino.listener;

public interface InitListener {
	/**
	 * 初始化成功回调
	 */
	void Success(String data);

	/**
	 * 初始化失败回调
	 */
	void fail(String msg);
}
