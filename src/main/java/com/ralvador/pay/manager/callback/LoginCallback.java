package com.ralvador.pay.manager.callback;

/**
 * @describe 登录回调
 */
public interface LoginCallback {
	/**
	 * 登录成功
	 *
	 * @param userId
	 * @param userName
	 * @param token
	 */
	public void onLoginSuccess(String userId, String userName, String token);

	/**
	 * 登录取消
	 */
	public void onLoginCancel();

	/**
	 * 登录失败
	 * 
	 * @param code
	 * @param msg
	 */
	public void onLoginFail(int code, String msg);

}
