/*
 * Marks the application as loaded and runs closeAndroidPDialog first on each onCreate. Normally it
 * then stores itself in AppConfig, starts the float and logging helpers and calls super.onCreate.
 * Afterwards it reads agent, app id and key into AppConstants. If setInit(true) was called before
 * a later onCreate, that call only initialises AdManager.
 */
package com.velvino;

import android.content.Context;
import android.content.res.Configuration;

import com.daldara.game.sdk.DaldaRaApplication;
import com.velvino.constants.AppConfig;
import com.velvino.constants.AppConstants;
import com.velvino.log.LogUtils;
import com.velvino.othersdk.manager.AdManager;
import com.velvino.utils.FloatUtils;
import com.velvino.utils.Utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class YXApplication extends DaldaRaApplication {
	
	private boolean canInit = false;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		AppConstants.alreadyLoadApplication = true;
		closeAndroidPDialog();
		// canInit starts false, so the system's onCreate takes this branch; the else branch resets
		// the flag, giving one AdManager init per setInit(true).
		if(!canInit) {
			AppConfig.mApplication = this;
			// The float ball follows the resumed activity from here on.
			FloatUtils.getInstance();
			LogUtils.getInstance().openRootDebug(false);
			super.onCreate();
			AppConstants.ver_id = Utils.getAgent(this);
			// parseInt throws NumberFormatException if the value is not a decimal int, failing
			// startup.
			AppConstants.appId = Integer.parseInt(Utils.getQmAppid(this));
			AppConstants.appKey = Utils.getQmAppkey(this);
		}else {
			AdManager.getInstance().init(this);
			canInit = false;
		}
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}
	
	public void setInit(boolean canInit) {
		this.canInit = canInit;
	}

	// 通过反射关闭Android P上调用隐藏API时的警告弹窗
	private void closeAndroidPDialog(){
		// Each reflective block catches and prints its own failure, so the second still runs when
		// the first fails.
		try {
			Class<?> aClass = Class.forName("android.content.pm.PackageParser$Package");
			Constructor<?> declaredConstructor = aClass.getDeclaredConstructor(String.class);
			declaredConstructor.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Class<?> cls = Class.forName("android.app.ActivityThread");
			Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
			declaredMethod.setAccessible(true);
			// currentActivityThread is static, so invoke takes null as its target.
			Object activityThread = declaredMethod.invoke(null);
			Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
			mHiddenApiWarningShown.setAccessible(true);
			// Marks the hidden-API warning as already shown on the current ActivityThread.
			mHiddenApiWarningShown.setBoolean(activityThread, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
