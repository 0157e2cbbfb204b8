/*
 * Hosts the SDK's login, payment and web screens in one activity, choosing what to show from an
 * int under KEY_POSITION in the launching intent's extras. Callers use start or loadUrl to build
 * that intent. start first finishes the last created instance, which onCreate stores in a static
 * field, so only one SDK screen stays open. loadUrl instead stacks a web page on top. Result
 * callbacks reach the web view only when position 4 built it.
 */
package com.daldara.game.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.daldara.game.common.util.UtilDPI;
import app.core.ResourceUtil;
import com.daldara.game.sdk.view.CommonWebView;
import com.daldara.game.sdk.view.center.AutoLoginView;
import com.daldara.game.sdk.view.center.LoginHomeDialog;
import com.daldara.game.sdk.view.center.TrumpetLoginDialog;
import com.daldara.game.sdk.view.pay.PayGameUserEnterView;
import com.daldara.game.sdk.view.pay.PayWebView;
import com.daldara.game.sdk.widget.BaseDialog;

/*
 * 
 * 主Activity
 */
@SuppressWarnings("deprecation")
public class SDKActivity extends Activity {
	public final static String INTENT_KEY_WEB_VIEW_URL = "intent_key_web_view_url";

	/**
	 * Set only for position 4 and stays null for every other screen, so onActivityResult then
	 * forwards nothing.
	 */
	private CommonWebView mCommonWebView;

	/**
	 * The last instance whose onCreate ran; start uses it to close the previous screen.
	 */
	private static SDKActivity instance;

	/**
	 * 启动SDKActivity进行界面显示
	 */
	public static void start(Context context, int position) {
		Intent it = new Intent(context, SDKActivity.class);
		it.putExtra("KEY_POSITION", position);
		start(context, it);
	}

	/**
	 * 启动SDKActivity显示网页
	 */
	public static void loadUrl(Context context, String url){
		Intent it = new Intent(context, SDKActivity.class);
		it.putExtra("KEY_POSITION", 4);
		it.putExtra(INTENT_KEY_WEB_VIEW_URL,url);
		// Opens over the screen that asked for it (the login dialog stays beneath), so no finish here.
		context.startActivity(it);
	}

	/**
	 * If no instance exists yet, the finish call throws, the throwable is swallowed, and the new
	 * intent is still launched.
	 */
	public static void start(Context context, Intent intent) {
		try {
			SDKActivity.instance.finish();
		} catch (Throwable e) {
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// A missing key reads as 0, which matches no case, so the activity opens with no content.
		int position = bundle.getInt("KEY_POSITION");
		switch (position) {
			case 1: // 登录
				new LoginHomeDialog(this, bundle.getBoolean("KEY_IS_NOT_AUTO_LOGIN"),bundle.getBoolean("IS_LOGIN_SIMPLE")).show();
				break;
			case 2: // 支付
				float money = bundle.getFloat("KEY_MONEY");
				// A zero or negative amount opens PayGameUserEnterView in a dialog that ignores
				// outside touches; any positive amount, e.g. 6.0, fills the activity with
				// PayWebView instead.
				if (money <= 0) {
					BaseDialog dialog = new BaseDialog(this, ResourceUtil.getStyleId("br_dialog_login"));
					PayGameUserEnterView view = new PayGameUserEnterView(this, dialog, bundle);
					dialog.setContentView(view);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					// Width is applied after show(); 460 goes through UtilDPI.dpToPx before being
					// used as the window width.
					WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
					params.width = UtilDPI.dpToPx(this, 460);
					dialog.getWindow().setAttributes(params);
				} else {
					PayWebView payWebView = new PayWebView(this, bundle);
					this.setContentView(payWebView);
				}
				break;
			case 5: // 小号重新登录
				// Choosing to switch account opens LoginHomeDialog with the first flag true, the
				// flag position 1 reads from KEY_IS_NOT_AUTO_LOGIN.
				new TrumpetLoginDialog(this, new AutoLoginView.OnSwitchAccountListener() {
					@Override
					public void onSwitchAccountListener() {
						new LoginHomeDialog(SDKActivity.this,true, false).show();
					}
				}).show();
				break;
			case 4: // 网页
				mCommonWebView  = new CommonWebView(this,bundle.getString(INTENT_KEY_WEB_VIEW_URL));
				this.setContentView(mCommonWebView);
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(mCommonWebView!=null){
			mCommonWebView.onActivityResult(requestCode,resultCode,data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("SDKActivity", "onDestroy");
	}


}
