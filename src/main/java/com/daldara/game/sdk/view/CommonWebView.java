/*
 * Shows a web page in an Android WebView and lets the page's JavaScript call native code through
 * an object registered as appAndroidJS. The constructor sets up the view, its clients, the
 * back-key handling and the bridge, then loads the URL it was given. Bridge calls are posted to
 * the main thread. They can close the host activity, clear or update the stored account, start a
 * payment, copy text, or report a package check. Some calls report back by loading a javascript:
 * URL that calls a function on the page. JSInterfaceCompat offers the same calls as
 * JSInterfaceObj, except that it clears user info only when a logout callback is registered.
 */
package com.daldara.game.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.sdk.DaldaRaSdkManager;
import com.daldara.game.sdk.account.AccountStore;
import com.daldara.game.sdk.account.SdkHelper;
import com.daldara.game.sdk.login.LoginHistoryDao;
import com.daldara.game.sdk.ResultCallback;
import com.daldara.game.sdk.task.alipay.Alipay;
import com.daldara.game.sdk.view.web.BoRanWebChromeClient;
import com.daldara.game.sdk.view.web.BoRanWebViewClient;
import com.daldara.game.sdk.view.web.BoRanWebViewDownLoadListener;

/**
 * @function: 一个WebView，提供JavaScript的交互。
 */
public class CommonWebView extends WebView {
   
   /**
    * Host activity that the back key, exitWebView, userExit and changeAccount finish; it is also
    * the Context for the clients, the account store, the payment helper and toasts.
    */
   private Activity mActivity;
   private String mUrl;
   /**
    * Fetched once in the constructor and used only by copyText, so clipboard writes need no
    * Context lookup at call time.
    */
   private ClipboardManager mClipboardManager;
   
   /**
    * Setup and the first loadUrl both run inside this constructor, so the caller gets a view that
    * is already loading the given URL.
    */
   public CommonWebView(Activity activity, String url) {
      super(activity);
      this.mActivity = activity;
      this.mUrl = url;
      // 获取剪贴板管理器
      mClipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
      initView();
   }
   
   
   /**
    * configWebView must run before loadUrl so that the settings, clients and the appAndroidJS
    * bridge are all in place when the first page starts running script.
    */
   private void initView() {
      // webView显示
      configWebView();
      // 加载H5地址
      loadUrl(mUrl);
   }
   
   
   /**
    * JavaScript and DOM storage are enabled for the page's scripts and the bridge. Form data is
    * not saved, and LOAD_NO_CACHE together with clearCache(true) below makes each page load go to
    * the network.
    */
   @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
   private void configWebView() {
      setVerticalScrollBarEnabled(false);// 隐藏滚动条
      setHorizontalScrollBarEnabled(false);// 隐藏横向滚动条
      WebSettings settings = getSettings();
      settings.setSaveFormData(false);// 是否保存表单数据
      settings.setUseWideViewPort(true);// 设定支持viewport
      settings.setAllowFileAccess(true);// 设置允许访问文件数据
      settings.setJavaScriptEnabled(true);
      settings.setBuiltInZoomControls(false);// 关闭缩放控件
      settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
      // 设置数据存储
      settings.setDomStorageEnabled(true);
      // 重置WebChromeClient和WebViewClient设置
      mBoRanWebChromeClient = new BoRanWebChromeClient(mActivity);
      // Kept in a field so that onActivityResult can forward results to this same client instance.
      setWebChromeClient(mBoRanWebChromeClient);
      // Kept in a field only so callers can reach it through getBoRanWebViewClient.
      mBoRanWebViewClient = new BoRanWebViewClient(mActivity, true, true);
      setWebViewClient(mBoRanWebViewClient);
      // 下载监听器
      setDownloadListener(new BoRanWebViewDownLoadListener(mActivity));
      // 按键监听器
      setOnKeyListener(new OnKeyListener() {
         @Override
         public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only ACTION_DOWN is handled, so one press acts once instead of again on ACTION_UP.
            // The activity is finished when the current URL contains the home marker or there is
            // no history; otherwise the page goes back one step.
            if (keyCode == KeyEvent.KEYCODE_BACK
                  && event.getAction() == KeyEvent.ACTION_DOWN) {
               // 拦截返回键：首页或无法后退时关闭界面，否则网页后退
               if ((getUrl() != null && getUrl().contains("_6lyx_init_home")) || !canGoBack()) {
                  mActivity.finish();
               } else {
                  goBack();
               }
               // Returning true consumes the back key in both branches, so the activity's default
               // back handling does not also run.
               return true;
            }
            return false;
         }
      });
      // An OnKeyListener receives key events only while its view has focus, so the back-key
      // handling above depends on this call.
      requestFocus();
      // 清除缓存，历史记录，表单数据
      clearCache(true);
      // Clearing history before the first load means canGoBack starts false, so the first back
      // press on the start page finishes the activity.
      clearHistory();
      clearFormData();
      // 添加JS桥的接口
      addJavascriptInterface(new JSInterfaceObj(), "appAndroidJS");
   }
   
   // 持有WebChromeClient，用于与activity的onActivityResult交互
   private BoRanWebChromeClient mBoRanWebChromeClient;
   private BoRanWebViewClient mBoRanWebViewClient;
   
   /**
    * Exposes the client created in configWebView; it is non-null once the constructor has
    * returned.
    */
   public BoRanWebViewClient getBoRanWebViewClient(){
      return mBoRanWebViewClient;
   }
   
   /**
    * 测试手机是否安装了指定包名的apk，安装了返回true，未安装或不存在返回false
    */
   private boolean checkApkExist(Context context, String packageName) {
      // A null or empty name returns false without querying the package manager.
      if (packageName == null || "".equals(packageName))
         return false;
      try {
         // getApplicationInfo throws NameNotFoundException when no package has this name, and that
         // exception is mapped to false.
         context.getPackageManager().getApplicationInfo(packageName,
               PackageManager.GET_META_DATA);
         return true;
      } catch (PackageManager.NameNotFoundException e) {
         return false;
      }
   }
   
   
   /**
    * The host activity has to call this from its own onActivityResult; the result is passed on
    * unchanged to the chrome client.
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent intent) {
      if (null != mBoRanWebChromeClient) {
         mBoRanWebChromeClient.onActivityResult(requestCode, resultCode, intent);
      }
   }
   
   /**
    * @function: JS交互接口，注册名为appAndroidJS
    */
   class JSInterfaceObj{
      /**
       * JS调用关闭webview
       */
      @JavascriptInterface
      public void exitWebView() {
         // Methods marked @JavascriptInterface are invoked on a WebView background thread, so each
         // call posts its UI work to the main looper. The same pattern runs through both bridge
         // classes.
         new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
               if (mActivity != null) {
                  mActivity.finish();
               }
            }
         });
      }
      /**
       * h5退出用户登录状态
       */
      @JavascriptInterface
      public void userExit() {
         new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
               if (mActivity != null) {
                  // Forces landscape before finishing only when the SDK setting is landscape; any
                  // other setting leaves the orientation unchanged.
                  if (DaldaRaSdkManager.getInstance().getSetting().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                     mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                  }
                  //清除用户信息
                  AccountStore.getInstance(mActivity).clearUserInfo();
                  // Stored user info has already been cleared at this point, whether or not a
                  // callback exists. The callback, when registered, receives code 215 and the
                  // logout text, and the activity is finished after it returns.
                  if (DaldaRaSdkManager.getInstance().getLogoutCallback() != null) {
                     DaldaRaSdkManager.getInstance().getLogoutCallback().onResult(215, "注销");
                  }
                  //退出
                  mActivity.finish();
               }
            }
         });
      }
      /**
       * h5切换账号
       */
      @JavascriptInterface
      public void changeAccount() {
         // Does exactly what userExit does: same orientation step, same clearing, same callback
         // code 215 and same finish.
         new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
               if (mActivity != null) {
                  if (DaldaRaSdkManager.getInstance().getSetting().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                     mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                  }
                  //清除用户信息
                  AccountStore.getInstance(mActivity).clearUserInfo();
                  if (DaldaRaSdkManager.getInstance().getLogoutCallback() != null) {
                     DaldaRaSdkManager.getInstance().getLogoutCallback().onResult(215, "注销");
                  }
                  //退出
                  mActivity.finish();
               }
            }
         });
      }
      /**
       * javascript调用 在修改密码成功后调用, 这是为了保证本地的登录信息的正确
       */
      @JavascriptInterface
      public void onPwdChange(final String account, final String pwd) {
         //判断账号和密码都不为空
         if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            // Checked on the calling thread, so an empty account or password never posts any work.
            return;
         }
         new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
               // The stored password is replaced only when a user is logged in and the stored
               // account equals the account given by the page; any other account is ignored.
               if (mActivity != null) {
                  //判断用户已登录，然后对比账号和本地的是否一致
                  if (AccountStore.getInstance(mActivity).isLogin() &&
                        AccountStore.getInstance(mActivity).getAccount().equals(account)) {
                     //md5加密
                     String md5Pwd = new MD5Encode().authEncode(pwd, SdkHelper.getInstance().getDeviceId(mActivity));
                     //更新cookie 中保存的账号信息
                     AccountStore.getInstance(mActivity).pwdChange(md5Pwd);
                     //更新数据库 中保存的账号信息
                     try {
                        // Runs after AccountStore has been updated. If the database update throws,
                        // the exception is only printed and the store keeps the new hash.
                        new LoginHistoryDao(mActivity).updatePassword(account, md5Pwd);
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  }
               }
            }
         });
      }
      /**
       * 实名验证完成后的回调
       */
      @JavascriptInterface
      public void identityAuthenticationCallBack(int code) {
         // Only logs the code; no native state changes.
         Log.d("JSInterfaceObj", "code:" + code);
      }
      /**
       * javascript调用 调用支付宝支付
       */
      @JavascriptInterface
      public void androidAliPay(final String ptName, final String orderPrice, final String orderNum) {
         //判断参数不能为空
         if (TextUtils.isEmpty(ptName) || TextUtils.isEmpty(orderPrice)
               || TextUtils.isEmpty(orderNum)) {
            // If any of the three values is empty, the call returns with no payment and no
            // JavaScript callback.
            return;
         }
         new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
               // A new payment helper is created for each call, on the main thread, using the host
               // activity.
               Alipay alipay = new Alipay(mActivity);
               alipay.doAlipay(ptName, orderPrice, orderNum, Alipay.PAY_COIN, new ResultCallback() {
                  @Override
                  public void onResult(int code, String msg) {
                     // Only code 1 counts as success. For order "A100", code 1 loads javascript:
                     // paySuccess("A100"), and any other code loads javascript: payFail("A100").
                     if (code == 1) {
                        loadUrl("javascript: paySuccess(\"" + orderNum + "\")");
                     }else{
                        loadUrl("javascript: payFail(\"" + orderNum + "\")");
                     }
                  }
               });
            }
         });
         
      }
      /**
       * 调用原生界面后退
       */
      @JavascriptInterface
      public void webGoBack() {
         new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
               if (canGoBack()) {
                  // Guarded by canGoBack, so on the first page this does nothing. Unlike the back
                  // key, it never finishes the activity.
                  CommonWebView.super.goBack();
               }
            }
         });
      }
      /**
       * 判断是否安装有微信的客户端 1 安装 2 未安装
       */
      @JavascriptInterface
      public void haveWeChat() {
         new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
               // Starts at 1 and is reassigned in both branches: if the package exists the page
               // gets haveWeChat(1), otherwise haveWeChat(2).
               int installState = 1;
               if (checkApkExist(mActivity, "com.tencent.mm")) {
                  installState = 1;
               } else {
                  installState = 2;
               }
               String url = "javascript: haveWeChat(" + installState + ")";
               loadUrl(url);
            }
         });
      }
      /**
       * 复制文本
       */
      @JavascriptInterface
      public void copyText(final String text) {
         new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
               // Copies as plain text with a null label; a null text is passed straight through to
               // newPlainText.
               ClipData clipData = ClipData.newPlainText(null, text);
               mClipboardManager.setPrimaryClip(clipData);
               
               // The toast is shown right after setPrimaryClip returns, without reading the
               // clipboard back.
               Toast.makeText(mActivity, "内容复制成功", Toast.LENGTH_SHORT).show();
            }
         });
      }
   }
   
   /**
    * @function: 与JSInterfaceObj相同的JS交互接口，基于DaldaRaSdkManager和AccountStore实现
    */
   class JSInterfaceCompat{
      /**
       * JS调用关闭webview
       */
      @JavascriptInterface
      public void exitWebView() {
         // Same behaviour as JSInterfaceObj.exitWebView: finishes the host activity on the main
         // thread.
         new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
               if (mActivity != null) {
                  mActivity.finish();
               }
            }
         });
      }
      /**
       * h5退出用户登录状态
       */
      @JavascriptInterface
      public void userExit() {
         new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
               if (mActivity != null) {
                  if (DaldaRaSdkManager.getInstance().getSetting().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                     mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                  }
                  //清除用户信息
                  if (DaldaRaSdkManager.getInstance().getLogoutCallback() != null) {
                     // Unlike JSInterfaceObj, user info is cleared only when a logout callback is
                     // registered. Without one, the activity still finishes but the stored account
                     // stays.
                     AccountStore.getInstance(mActivity).clearUserInfo();
                     DaldaRaSdkManager.getInstance().getLogoutCallback().onResult(215, "注销");
                  }
                  //退出
                  mActivity.finish();
               }
            }
         });
      }
      /**
       * h5切换账号
       */
      @JavascriptInterface
      public void changeAccount() {
         new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
               if (mActivity != null) {
                  if (DaldaRaSdkManager.getInstance().getSetting().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                     mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                  }
                  //清除用户信息
                  if (DaldaRaSdkManager.getInstance().getLogoutCallback() != null) {
                     // Same rule as userExit in this class: clearing depends on a registered
                     // logout callback, and finish runs either way.
                     AccountStore.getInstance(mActivity).clearUserInfo();
                     DaldaRaSdkManager.getInstance().getLogoutCallback().onResult(215, "注销");
                  }
                  //退出
                  mActivity.finish();
               }
            }
         });
      }
      /**
       * javascript调用 在修改密码成功后调用, 这是为了保证本地的登录信息的正确
       */
      @JavascriptInterface
      public void onPwdChange(final String account, final String pwd) {
         //判断账号和密码都不为空
         if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            return;
         }
         new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
               if (mActivity != null) {
                  //判断用户已登录，然后对比账号和本地的是否一致
                  if (AccountStore.getInstance(mActivity).isLogin() &&
                        AccountStore.getInstance(mActivity).getAccount().equals(account)) {
                     // Same hash input as JSInterfaceObj, the password plus the device id, so both
                     // bridges store the same value for the same password.
                     String md5Pwd = new MD5Encode().authEncode(pwd, SdkHelper.getInstance().getDeviceId(mActivity));
                     //更新本地保存的账号信息
                     AccountStore.getInstance(mActivity).pwdChange(md5Pwd);
                     //更新数据库 中保存的账号信息
                     try {
                        new LoginHistoryDao(mActivity).updatePassword(account, md5Pwd);
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  }
               }
            }
         });
      }
      /**
       * 实名验证完成后的回调
       */
      @JavascriptInterface
      public void identityAuthenticationCallBack(int code) {
         // Logs under the JSInterfaceObj tag, so log lines from the two bridges cannot be told
         // apart by tag.
         Log.d("JSInterfaceObj", "code:" + code);
      }
      /**
       * javascript调用 调用支付宝支付
       */
      @JavascriptInterface
      public void androidAliPay(final String ptName, final String orderPrice, final String orderNum) {
         //判断参数不能为空
         if (TextUtils.isEmpty(ptName) || TextUtils.isEmpty(orderPrice)
               || TextUtils.isEmpty(orderNum)) {
            return;
         }
         new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
               Alipay alipay = new Alipay(mActivity);
               alipay.doAlipay(ptName, orderPrice, orderNum, Alipay.PAY_COIN, new ResultCallback() {
                  @Override
                  public void onResult(int code, String msg) {
                     // Same mapping as JSInterfaceObj: code 1 loads paySuccess with the order
                     // number, and any other code loads payFail.
                     if (code == 1) {
                        loadUrl("javascript: paySuccess(\"" + orderNum + "\")");
                     }else{
                        loadUrl("javascript: payFail(\"" + orderNum + "\")");
                     }
                  }
               });
            }
         });
         
      }
      /**
       * 调用原生界面后退
       */
      @JavascriptInterface
      public void webGoBack() {
         new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
               if (canGoBack()) {
                  // No-op when there is no history; the activity is never finished from here.
                  CommonWebView.super.goBack();
               }
            }
         });
      }
      /**
       * 判断是否安装有微信的客户端 1 安装 2 未安装
       */
      @JavascriptInterface
      public void haveWeChat() {
         new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
               // The ternary gives the same result as JSInterfaceObj: 1 when the package exists, 2
               // otherwise.
               String url = "javascript: haveWeChat(" + (checkApkExist(mActivity, "com.tencent.mm") ? 1 : 2) + ")";
               loadUrl(url);
            }
         });
      }
      /**
       * 复制文本
       */
      @JavascriptInterface
      public void copyText(final String text) {
         new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
               // Same plain-text clip with a null label, followed by the same toast, as in
               // JSInterfaceObj.copyText.
               mClipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
               Toast.makeText(mActivity, "内容复制成功", Toast.LENGTH_SHORT).show();
            }
         });
      }
   }
}
