package com.ralvador.pay.manager;

import app.core.DeviceInfo;
import app.core.Logger;
import app.user.PayManager;
import app.user.PaySdk;
import app.user.UserManager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ralvador.pay.manager.callback.InitCallback;
import com.ralvador.pay.manager.callback.LoginCallback;
import com.ralvador.pay.manager.callback.PayCallback;
import com.ralvador.pay.manager.callback.UploadUserCallback;
import com.ralvador.pay.manager.outdata.OrderInfo;

/**
 * 初始化
 *
 * 登录、登出、传入用户信息
 *
 * 支付
 *
 * 异常上报
 */

public class XiYouPay {
	public boolean mReportError = true;

	public static volatile XiYouPay instance;

	/**
	 * Lazy singleton using double-checked locking on the volatile field.
	 */
	public static XiYouPay getInstance() {
		if (instance == null) {
			synchronized (XiYouPay.class) {
				if (instance == null) {
					instance = new XiYouPay();
				}
			}
		}
		return instance;
	}

	/**
	 * 开启或者关闭调试模式
	 * 
	 * @param enabled
	 */
	public void debugAble(boolean enabled) {
		// This is a global Logger switch, not a per-instance setting.
		Logger.debugEnabled = enabled;
	}

	/**
	 * 获取当前登录的用户ID
	 * 
	 * @return 当前登录用户的ID
	 */
	public String getUserId() {
		return UserManager.getInstance().getUserId();
	}

	/**
	 * 获取当前登录的用户名
	 * 
	 * @return 当前登录用户的用户名
	 */
	public String getUserName() {
		return UserManager.getInstance().getUserName();
	}

	/**
	 * 是否已经登录
	 * 
	 * @return true已经登录，false未登录
	 */
	public boolean isLoggedIn() {
		return UserManager.getInstance().isLoggedIn();
	}

	/**
	 * 设置context
	 * 
	 * @param context
	 */
	public void setContext(Context context) {
		DeviceInfo.init(context);
	}

	/**
	 * 初始化
	 * 
	 * @param application
	 * @param callback
	 *            初始化回调
	 */
	public void init(Application application, InitCallback callback) {
		// Delegates with a null product code, id and key, so each comes from the manifest meta-data.
		init(application, null, null, null, callback);
	}

	/**
	 * 
	 * 初始化
	 * 
	 * @param application
	 * @param productCode
	 * @param productId
	 * @param signKey
	 * @param callback
	 *            初始化回调
	 */
	public void init(Application application, String productCode, String productId, String signKey,
			InitCallback callback) {
		// Install runs before getInstance().init(), so keep this order.
		PaySdk.install(application);
		PaySdk.getInstance().init(productCode, productId, signKey, callback);
	}

	/**
	 * 获取当前的包名
	 * 
	 * @return sdk包名
	 */
	public String getSdkPackageName() {
		// This is a fixed string and does not depend on the host app's package name.
		return "com.ralvador.pay";
	}

	/**
	 * 打开登录界面
	 * 
	 * @param context
	 * @param callback
	 */
	public void login(Activity context, LoginCallback callback) {
		// A null callback leaves any previously set login callback in place.
		if (callback != null) {
			UserManager.getInstance().setLoginCallback(callback);
		}
		UserManager.getInstance().login(context);
	}

	/**
	 * 登出
	 */
	public void logout() {
		// Logout also clears PayManager's channels, not only the user session.
		UserManager.getInstance().logout();
		PayManager.getInstance().clearChannels();
	}

	/**
	 * 异常上报设置
	 * 
	 * @param isReportError
	 */
	public void setReportError(boolean isReportError) {
		// Only stores the flag for isReportError(). handleException records errors whatever its
		// value.
		this.mReportError = isReportError;
	}

	/**
	 * 是否开启异常上报
	 * 
	 * @return
	 */
	public boolean isReportError() {
		return mReportError;
	}

	/**
	 * 异常上报
	 * @param e
	 */
	public void handleException(Throwable e) {
		PaySdk.getInstance().recordError(e);
	}

	/**
	 * 支付
	 *
	 * @param context
	 * @param orderParameter 订单参数对象
	 * @param callback 支付回调
	 */
	public void pay(Activity context, OrderInfo orderParameter, PayCallback callback) {
		// The callback is set before pay() starts. Unlike login, it is set even when null.
		PayManager.getInstance().setPayCallback(callback);
		PayManager.getInstance().pay(context, orderParameter);
	}

	/**
	 * 处理支付返回的Intent
	 * 
	 * @param intent
	 */
	public void handlePayIntent(Intent intent) {
		// Hand PayManager the Intent that the host Activity receives as its result.
		PayManager.getInstance().onActivityResult(intent);
	}

	/**
	 * 上传用户信息
	 *
	 * @param role 角色
	 * @param roleLevel 角色等级
	 * @param callback 上传用户信息回调
	 */
	public void uploadUser(Activity context, String role, String roleLevel, UploadUserCallback callback) {
		UserManager.getInstance().upload(context, role, roleLevel, callback);
	}

}
