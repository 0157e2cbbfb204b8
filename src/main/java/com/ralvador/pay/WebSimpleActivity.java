/*
 * Hosts a single WebView for the page given to start through the url, title and referer extras.
 * The first URL and every followed link are loaded through loadUrlWithReferer, which adds a
 * Referer header built from the referer extra. shouldOverrideUrlLoading passes payment URLs to
 * PayManager and non-http schemes to AppUtils.openUrl and closes the screen in both cases; a load
 * error of the main page closes it as well. Back walks the WebView history before leaving the
 * screen.
 */
package com.ralvador.pay;

import app.user.PayManager;
import app.core.AppUtils;
import app.core.ResourceUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

public class WebSimpleActivity extends BaseActivity {
   public WebView webView;
   /**
    * When true on Android 4.4.3 or 4.4.4, the next load first goes through a script page that
    * redirects to the URL; loadUrlWithReferer clears it after one use.
    */
   public boolean pendingRedirect;
   public String referer;

   private void loadFromIntent() {
      Intent intent = this.getIntent();
      String url = intent.getStringExtra("url");
      String title = intent.getStringExtra("title");
      this.referer = intent.getStringExtra("referer");
      this.setTitle(title);
      this.loadUrlWithReferer(this.webView, url);
   }

   /**
    * The three extras set here are read back by loadFromIntent during onCreate.
    */
   public static void start(Activity activity, String title, String url, String referer) {
      Intent intent = new Intent(activity, WebSimpleActivity.class);
      intent.putExtra("title", title);
      intent.putExtra("url", url);
      intent.putExtra("referer", referer);
      activity.startActivity(intent);
   }

   /**
    * Without a referer the page always loads in this.webView, and the passed view is ignored. On
    * releases other than 4.4.3 and 4.4.4 the header is sent with loadUrl and the method returns.
    * On those two releases no header is sent: if pendingRedirect is set, a script page with the
    * referer as base URL is loaded first, and then the method falls through to a plain
    * loadUrl(url).
    */
   private void loadUrlWithReferer(WebView view, String url) {
      if(this.referer == null) {
         view = this.webView;
      } else {
         if(!"4.4.3".equals(Build.VERSION.RELEASE) && !"4.4.4".equals(Build.VERSION.RELEASE)) {
            HashMap<String, String> headers = new HashMap<>(1);
            headers.put("Referer", "https://" + this.referer);
            view.loadUrl(url, headers);
            return;
         }

         if(this.pendingRedirect) {
            view.loadDataWithBaseURL(this.referer, "<script>window.location.href=\"" + toJsStringContent(url) + "\";</script>", "text/html", "utf-8", null);
            this.pendingRedirect = false;
         }
      }

      view.loadUrl(url);
   }

   private static String toJsStringContent(String value) {
      if(value == null) {
         return "";
      }

      StringBuilder builder = new StringBuilder(value.length());
      for(int i = 0; i < value.length(); ++i) {
         char c = value.charAt(i);
         if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
            builder.append(c);
         } else {
            builder.append(String.format("\\u%04x", (int)c));
         }
      }

      return builder.toString();
   }

   private void closeSelf() {
      this.finish();
   }

   private void configureWebView() {
      WebSettings settings = this.webView.getSettings();
      settings.setJavaScriptEnabled(true);
      settings.setDefaultTextEncodingName("utf-8");
      settings.setAllowFileAccess(true);
      settings.setAppCacheEnabled(true);
      settings.setDomStorageEnabled(true);
      settings.setDatabaseEnabled(true);
      CookieManager cookieManager = CookieManager.getInstance();
      // Third-party cookies can only be allowed per WebView from Lollipop on, which is why the
      // call depends on the version.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         cookieManager.setAcceptThirdPartyCookies(this.webView, true);
      }

      this.webView.setWebViewClient(new WebViewClient() {
         @Override
         public void onPageFinished(WebView view, String url) {
         }

         // A load error of the page itself closes the screen. Both overloads are kept because the
         // request-based one is only called from API 23, for the page's images and scripts too.
         @Override
         public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            closeSelf();
         }

         @Override
         public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if(request.isForMainFrame()) {
               closeSelf();
            }
         }

         // Leaves the choice to the user: yes proceeds with the load and cancel cancels it.
         @Override
         public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(WebSimpleActivity.this);
            builder.setMessage(ResourceUtil.getStringId("xiyoupay_web_ssl_cert_invalid"));
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  handler.proceed();
               }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  handler.cancel();
               }
            });
            AlertDialog dialog = builder.create();
            WebSimpleActivity.this.showDialog(dialog);
         }

         // Returns true in every branch, so the WebView never navigates on its own. Handled
         // payment URLs and non-http schemes leave the screen, and http and https links are loaded
         // again through loadUrlWithReferer so that the Referer handling applies to each link as
         // well.
         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(PayManager.getInstance().continuePay(WebSimpleActivity.this, url)) {
               WebSimpleActivity.this.finish();
               return true;
            } else if(!url.startsWith("http")) {
               AppUtils.openUrl(WebSimpleActivity.this, url);
               WebSimpleActivity.this.finish();
               return true;
            } else {
               loadUrlWithReferer(view, url);
               return true;
            }
         }
      });
      // Downloads are handed to another app as an ACTION_VIEW intent on the URL.
      this.webView.setDownloadListener(new DownloadListener() {
         @Override
         public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            WebSimpleActivity.this.startActivity(intent);
         }
      });
   }

   @Override
   public void onBackPressed() {
      if(this.webView.canGoBack()) {
         this.webView.goBack();
      } else {
         super.onBackPressed();
      }
   }

   /**
    * The WebView is built in code and configured before loadFromIntent starts the first load, so
    * the client and settings already apply to that load.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.webView = new WebView(this);
      this.setContentView(this.webView);
      this.configureWebView();
      this.loadFromIntent();
   }

   @Override
   public void onDestroy() {
      this.webView.destroy();
      super.onDestroy();
   }
}
