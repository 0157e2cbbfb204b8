/*
 * Loads the pay URL from the launching Bundle into a JavaScript-enabled WebView and lets the page
 * drive payment through methods exposed as appAndroidJS. Page calls arrive off the main thread, so
 * most bridge methods post their work to mHandler, which belongs to the thread that built the
 * view. Results go to the SDK pay callback: 223 with the order number on success, and 221 with the
 * cancel string on cancel. Either outcome finishes the activity. The back key is routed into the
 * page's own history or close function.
 */
package com.daldara.game.sdk.view.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import app.core.ResourceUtil;
import com.daldara.game.sdk.DaldaRaSdkManager;
import com.daldara.game.sdk.ResultCallback;
import com.daldara.game.sdk.task.alipay.Alipay;
import com.daldara.game.sdk.view.center.BindIdentifyDialog;
import com.daldara.game.sdk.view.web.BoRanWebChromeClient;
import com.daldara.game.sdk.view.web.BoRanWebViewClient;
import com.daldara.game.sdk.view.web.BoRanWebViewDownLoadListener;

public class PayWebView extends WebView {
	/**
	 * Position codes; PAY_GAME is what the amount screen puts in KEY_POSITION and what the Alipay
	 * calls here pass along.
	 */
	public static final int PAY_COIN = 1;
	public static final int PAY_GAME = 2;

	private Activity mActivity;
	/**
	 * Bound to the constructing thread's looper, normally the main thread, so posted runnables run
	 * there.
	 */
	private Handler mHandler = new Handler();
	private float mMoney;
	private String mProductName;
	private String mExtInfo;
	private String mServerId;
	private String mRoleId;
	private String mRoleName;
	private String mPayUrl;
	private ClipboardManager mClipboardManager;

	public PayWebView(Activity activity, Bundle bundle) {
		super(activity);
		this.mActivity = activity;
		mMoney = bundle.getFloat("KEY_MONEY");
		mProductName = bundle.getString("KEY_PRDUCTNAME");
		mExtInfo = bundle.getString("KEY_EXTINFO");
		mServerId = bundle.getString("KEY_SERVERID");
		mRoleId = bundle.getString("KEY_ROLEID");
		mRoleName = bundle.getString("KEY_ROLENAME");
		mPayUrl = bundle.getString("KEY_PAY_URL");
		mClipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

		initView();
		// A failure while reading the debug setting is only logged, so the page still loads.
		try {
			if (DaldaRaSdkManager.getInstance().getSetting().isDEBUG()) {
				Log.i(DaldaRaSdkManager.TAG, "url：" + mPayUrl);
			}
		} catch (Exception e) {
			Log.i(DaldaRaSdkManager.TAG, "支付页面检查DEBUG：" + e.getMessage());
		}

		loadUrl(mPayUrl);
	}

	private void initView() {
		configWebView();
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void configWebView() {
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);

		WebSettings webSettings = this.getSettings();
		// Form data is not saved, and cache, history and form data are cleared below, so each
		// payment page starts without leftovers from earlier sessions.
		webSettings.setSaveFormData(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDomStorageEnabled(true);
		// Focus lets the key listener below receive the back key.
		this.requestFocus();

		this.clearCache(true);

		this.clearHistory();

		this.clearFormData();

		setWebChromeClient(new BoRanWebChromeClient(mActivity));
		this.setWebViewClient(new BoRanWebViewClient(mActivity, false, false));
		this.setDownloadListener(new BoRanWebViewDownLoadListener(mActivity));
		this.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				// Back key-down is always consumed. On a URL containing "_6lyx_init_home" the
				// page's closePayNative() runs; elsewhere the WebView steps back. Any exception,
				// for example from a null URL, is logged. Other keys and key-up return false.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					try {
						if (getUrl().contains("_6lyx_init_home")) {
							PayWebView.this.loadUrl("javascript: closePayNative()");
						} else {
							goBack();
						}
					} catch (Exception e) {
						Log.i(DaldaRaSdkManager.TAG, "判断官方地址失败：" + e.getMessage());
					}
					return true;
				}
				return false;
			}
		});
		// Only JSInterfaceObj is registered; page script reaches its methods through the global
		// name appAndroidJS.
		this.addJavascriptInterface(new JSInterfaceObj(), "appAndroidJS");
	}

	//在主线程结束当前Activity
	public void close() {
		// Posting lets callers on any thread finish the activity on the handler's thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				PayWebView.this.mActivity.finish();
			}
		});
	}

	//充值成功回调
	private void callBackSuccess(String orderNum) {
		// Success code 223 carries the order number; finishing right after closes the pay screen.
		DaldaRaSdkManager.getInstance().getPayCallback().onResult(223, orderNum);
		mActivity.finish();
	}

	//检测应用是否安装
	private boolean checkApkExist(Context context, String packageName) {
		// A null or empty name counts as not installed; otherwise getApplicationInfo throws
		// NameNotFoundException for a missing package.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Each method is invoked by page script on a WebView background thread.
	 */
	class JSInterfaceObj {
		@JavascriptInterface
		public void payCancel() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					DaldaRaSdkManager.getInstance().getPayCallback().onResult(221, mActivity.getResources().getString(ResourceUtil.getStringId("br_pay_cancel")));
					PayWebView.this.mActivity.finish();
				}
			});
		}

		@JavascriptInterface
		public void paySuccess(final String orderNum) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callBackSuccess(orderNum);
				}
			});
		}

		@JavascriptInterface
		public void haveWeChat() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Answers the page by calling its haveWeChat function with 1 when the package
					// is installed and 2 when not.
					String wchatInfoJS = "javascript: haveWeChat(" + (checkApkExist(mActivity, "com.tencent.mm")?"1":"2") + ")";
					loadUrl(wchatInfoJS);
				}
			});
		}

		@JavascriptInterface
		public void haveZFB() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Same answer format as haveWeChat, sent to the page's haveZFB function.
					String zFBInfoJS = "javascript: haveZFB(" + (checkApkExist(mActivity, "com.eg.android.AlipayGphone")?"1":"2") + ")";
					loadUrl(zFBInfoJS);
				}
			});
		}

		@JavascriptInterface
		public void androidAliPay(String price, String productName, String orderNo) {
			Alipay alipay = new Alipay(mActivity);
			alipay.doAlipay(productName, price, orderNo, PAY_GAME, new ResultCallback() {
				@Override
				public void onResult(int status, String statusInfo) {
					if (status == 1) {
						callBackSuccess(statusInfo);
					}
				}
			});
		}

		@JavascriptInterface
		public void webGoBack() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Steps back only when history exists; otherwise the call does nothing.
					if (canGoBack()) {
						PayWebView.super.goBack();
					}
				}
			});
		}

		@JavascriptInterface
		public void copyText(final String content) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// The clip gets no label; the toast confirms the copy to the user.
					mClipboardManager.setPrimaryClip(ClipData.newPlainText(null, content));
					Toast.makeText(PayWebView.this.mActivity, "内容复制成功", Toast.LENGTH_SHORT).show();
				}
			});
		}

		@JavascriptInterface
		public void bindIdentify() {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Opens the identity-binding dialog on the main thread.
					new BindIdentifyDialog(mActivity).show();
				}
			});
		}
	}

	/**
	 * Mirrors JSInterfaceObj's page-callable methods, result codes 221 and 223, and main-thread
	 * posting.
	 */
	class PayJsBridge {

		@JavascriptInterface
		public void payCancel() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					DaldaRaSdkManager.getInstance().getPayCallback().onResult(221, mActivity.getResources().getString(ResourceUtil.getStringId("br_pay_cancel")));
					PayWebView.this.mActivity.finish();
				}
			});
		}

		@JavascriptInterface
		public void paySuccess(final String orderNum) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callBackSuccess(orderNum);
				}
			});
		}

		@JavascriptInterface
		public void haveWeChat() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String wchatInfoJS = "javascript: haveWeChat(" + (checkApkExist(mActivity, "com.tencent.mm")?"1":"2") + ")";
					loadUrl(wchatInfoJS);
				}
			});
		}

		@JavascriptInterface
		public void haveZFB() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String zFBInfoJS = "javascript: haveZFB(" + (checkApkExist(mActivity, "com.eg.android.AlipayGphone")?"1":"2") + ")";
					loadUrl(zFBInfoJS);
				}
			});
		}

		@JavascriptInterface
		public void androidAliPay(String price, String productName, String orderNo) {
			Alipay alipay = new Alipay(mActivity);
			alipay.doAlipay(price, productName, orderNo, PAY_GAME, new ResultCallback() {
				@Override
				public void onResult(int code, String data) {
					// Only code 1 is forwarded; the data string becomes the order number passed to
					// callBackSuccess.
					if (code == 1) {
						callBackSuccess(data);
					}
				}
			});
		}

		@JavascriptInterface
		public void webGoBack() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (canGoBack()) {
						PayWebView.super.goBack();
					}
				}
			});
		}

		@JavascriptInterface
		public void copyText(final String content) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mClipboardManager.setPrimaryClip(ClipData.newPlainText(null, content));
					Toast.makeText(PayWebView.this.mActivity, "内容复制成功", Toast.LENGTH_SHORT).show();
				}
			});
		}

		@JavascriptInterface
		public void bindIdentify() {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// The dialog is a UI object, so it is built and shown inside the main-looper
					// post.
					new BindIdentifyDialog(mActivity).show();
				}
			});
		}
	}
}
