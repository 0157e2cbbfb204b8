/*
 * Callbacks telling the caller to log in again or that logout happened.
 */
package com.velvino.listener;

public interface IKLUserListener {
	/**
	 * 通知重新登录的回调
	 */
	public void returnLogin(Object data);

	/**
	 * 登出回调
	 */
	public void onLogout(Object data);
}
