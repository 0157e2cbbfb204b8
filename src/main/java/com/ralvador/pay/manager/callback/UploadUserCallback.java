package com.ralvador.pay.manager.callback;

/**
 * 上报角色接口回调
 */
public interface UploadUserCallback {
	/**
	 * 上报角色信息成功
	 *
	 * @param userId
	 * @param role
	 * @param roleLevel
	 */
	public void onUploadUserSuccess(String userId, String role, String roleLevel);

	/**
	 * 上报角色信息失败
	 *
	 * @param code 错误码
	 * @param msg  错误描述信息
	 */
	public void onUploadUserFail(int code, String msg);
}
