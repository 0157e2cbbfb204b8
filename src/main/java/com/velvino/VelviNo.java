/*
 * Abstract face of the SDK. The game reaches it through getInstance, which builds and keeps a
 * single QMSDKClient, and each account, payment, role, logging and lifecycle call is declared here
 * for that subclass to carry out. Calls that take a listener return nothing, so their results
 * arrive only through that listener, such as the LoginMessageInfo of login or the ResCertificate
 * of getCertificateData.
 */
package com.velvino;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.velvino.listener.ApiListenerInfo;
import com.velvino.listener.IDdtListener;
import com.velvino.listener.IKLExitListener;
import com.velvino.listener.InitListener;
import com.velvino.listener.UserApiListenerInfo;
import com.velvino.model.data.LoginMessageInfo;
import com.velvino.model.data.PaymentInfo;
import com.velvino.model.data.RoleData;
import com.velvino.model.protocol.bean.ResCertificate;

public abstract class VelviNo {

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

	public abstract void exit(Activity context, IKLExitListener exitlistener);

	public abstract void switchAccount();

	public abstract void getCertificateData(Context context, IDdtListener<ResCertificate> listener);

	public abstract void setUserListener(UserApiListenerInfo userlistener);

	public abstract void setExtData(Context context, RoleData roleData);

	public abstract void applicationInit(Context context);

	public abstract void onStart(Activity activity);

	public abstract void onCreate(Activity activity);

	public abstract void onStop(Activity activity);

	public abstract void onDestroy(Activity activity);

	public abstract void onResume(Activity activity);

	public abstract void onPause(Activity activity);

	public abstract void onRestart(Activity activity);

	public abstract void onNewIntent(Intent intent);

	public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	public abstract void openLog(Context context, boolean isOpen);

	public abstract String getAgent(Context context);

	public abstract void onKeyDown(int keyCode, KeyEvent event);

	public abstract void onConfigurationChanged(Configuration newConfig);

	public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	public abstract void initInterface(Context activity, InitListener listener);

	public abstract void login(Activity activity, IDdtListener<LoginMessageInfo> loginListener);

	/**
	 * The PaymentInfo order is filled by the game through its setters before this call; the
	 * outcome comes back through payListener.
	 */
	public abstract void payment(Activity activity, PaymentInfo payInfo, ApiListenerInfo payListener);

	/**
	 * Held for the life of the process. Once set, every getInstance call returns this same object,
	 * and no shown code resets it to null.
	 */
	private static VelviNo sInstance;

	/**
	 * No locking here, so call from one thread or two QMSDKClient instances may be created.
	 */
	public static VelviNo getInstance() {
		if (sInstance == null) {
			// The concrete class is fixed here, so using another implementation means changing
			// this line.
			sInstance = new QMSDKClient();
		}
		return sInstance;
	}

}
