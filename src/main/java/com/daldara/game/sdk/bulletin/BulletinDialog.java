/*
 * Shows a centered dialog with a WebView that loads a bulletin page, unless the user turned it off
 * for the current day. The constructor compares today's yyyy-MM-dd date with a date kept in the
 * "br_bulletin_date" preferences. If they match, it calls the close listener at once, sets
 * isNotShow so show() does nothing, and does no further setup. Otherwise it inflates the layout,
 * sizes the window and its header and footer from the screen size and the SDK's orientation
 * setting, and loads the URL. Links tapped in the page open in a separate full-screen details
 * dialog, and the checkbox stores or clears today's date.
 */
package com.daldara.game.sdk.bulletin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.ResourceUtil;
import com.daldara.game.sdk.DaldaRaSdkManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BulletinDialog extends Dialog {

    /**
     * Assigned only on the path where the bulletin is set up; on the skip path the listener is
     * called directly in the constructor instead.
     */
    private OnCloseListener mOnCloseListener;
    private WebView mWvContent;
    Context mContext;
    private String mBulletinUrl;
    /**
     * Set when today's date equals the stored opt-out date; show() checks it so the unset dialog
     * never appears.
     */
    private boolean isNotShow;
    /**
     * Display size in pixels, read in the constructor; it is the base for the bulletin window and
     * the full size of every details dialog.
     */
    int mScreenWidth, mScreenHeight;
    /**
     * Day-only pattern, so the stored value and today's formatted date are equal strings for the
     * whole of one day.
     */
    private SimpleDateFormat mSdf;
    private static final String SP_KEY_NOT_SHOW_TIME = "not_show_time";
    private SharedPreferences mSharedPreferences;
    /**
     * Reassigned on each tapped link; the details close button dismisses whichever dialog this
     * field holds when it is clicked.
     */
    Dialog mNoticeDetailsDialog;

    /**
     * Same as the three-argument form with no close callback.
     */
    public BulletinDialog(Context context, String url) {
        this(context, url, null);
    }

    public BulletinDialog(Context context, String url, OnCloseListener onCloseListener) {
        super(context, ResourceUtil.getStyleId("br_dialog_login"));
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences("br_bulletin_date", Context.MODE_PRIVATE);
        mSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // If the key is absent, getString returns null and equals(null) is false, so the bulletin
        // is set up as normal.
        if (mSdf.format(new Date()).equals(mSharedPreferences.getString(SP_KEY_NOT_SHOW_TIME, null))) {
            if (onCloseListener != null) {
                onCloseListener.onClose();
            }
            isNotShow = true;
            // Returning here leaves the content view, window size and page unset, so isNotShow is
            // what keeps show() from displaying an empty dialog.
            return;
        }

        mOnCloseListener = onCloseListener;

        mBulletinUrl = url;
        View view = View.inflate(context, ResourceUtil.getLayoutId("br_dialog_bulletin"), null);
        setContentView(view);

        // Must come before the sizing block, because it assigns mRlTopContainer and
        // mFlFooterContainer, which that block resizes.
        initView(view);
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wl = window.getAttributes();
        if (DaldaRaSdkManager.getInstance().getSetting().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE/*横屏*/) {
            // Landscape example: a 2400 px wide screen gives a 1536 x 983 window, a 137 px header
            // (14%) and a 108 px footer (11%).
            wl.width = (int) (mScreenWidth * 0.64f);
            wl.height = (int) (wl.width * 0.64f);

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mRlTopContainer.getLayoutParams();
            layoutParams.height = (int) (wl.height * 0.14f);
            mRlTopContainer.setLayoutParams(layoutParams);

            ViewGroup.MarginLayoutParams footerParams = (ViewGroup.MarginLayoutParams) mFlFooterContainer.getLayoutParams();
            footerParams.height = (int) (wl.height * 0.11f);
            mFlFooterContainer.setLayoutParams(footerParams);
        } else {
            // Any other orientation: 71.5% of the width, with a height of 1.4 times that; 1080 px
            // gives 772 x 1080, a 103 px header and an 82 px footer.
            wl.width = (int) (mScreenWidth * 0.715f);
            wl.height = (int) (wl.width * 1.4f);

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mRlTopContainer.getLayoutParams();
            layoutParams.height = (int) (wl.height * 0.096f);
            mRlTopContainer.setLayoutParams(layoutParams);

            ViewGroup.MarginLayoutParams footerParams = (ViewGroup.MarginLayoutParams) mFlFooterContainer.getLayoutParams();
            footerParams.height = (int) (wl.height * 0.076f);
            mFlFooterContainer.setLayoutParams(footerParams);

            // mode=1 is added only in this branch, so in landscape the URL loads unchanged; "&" is
            // used when a query string already exists.
            if (mBulletinUrl.contains("?")) {
                mBulletinUrl += "&mode=1";
            } else {
                mBulletinUrl += "?mode=1";
            }
        }

        // The computed width and height take effect only once the attributes are written back to
        // the window.
        window.setAttributes(wl);

        //设置点击屏幕Dialog不消失
        setCanceledOnTouchOutside(false);

        // Runs on every dismissal, including the close button, so the callback fires whenever the
        // bulletin closes.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mOnCloseListener != null) {
                    mOnCloseListener.onClose();
                }
            }
        });

        if (DaldaRaSdkManager.getInstance().getSetting().isDEBUG()) {
            Log.i(DaldaRaSdkManager.TAG, "mBulletinUrl > " + mBulletinUrl);
        }
        // Loading starts in the constructor, before show() is called.
        mWvContent.loadUrl(mBulletinUrl);
    }

    @Override
    public void show() {
        if (isNotShow) {
            return;
        }
        super.show();
    }

    private RelativeLayout mRlTopContainer;
    private FrameLayout mFlFooterContainer;

    /**
     * 初始化布局视图
     */
    private void initView(View view) {
        mWvContent = view.findViewById(ResourceUtil.getViewId("br_dialogBulletinContent"));
        mRlTopContainer = view.findViewById(ResourceUtil.getViewId("br_dialogBulletinLayout"));
        mFlFooterContainer = view.findViewById(ResourceUtil.getViewId("br_dialogBulletinFooter"));
        WebSettings webSettings = mWvContent.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Each navigation request from the bulletin page is intercepted. Returning true keeps the
        // bulletin page in place while the target URL opens in a new details dialog.
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (DaldaRaSdkManager.getInstance().getSetting().isDEBUG()) {
                    Log.i(DaldaRaSdkManager.TAG, "shouldOverrideUrlLoading > url > " + url);
                }
                // A fresh view, WebView and dialog are built for every tapped link.
                View detailsView = View.inflate(mContext, ResourceUtil.getLayoutId("br_dialog_bulletin_details"), null);
                final TextView detailTitle = detailsView.findViewById(ResourceUtil.getViewId("br_bulletinDetailTitle"));
                detailsView.findViewById(ResourceUtil.getViewId("br_bulletinDetailClose")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNoticeDetailsDialog.dismiss();
                    }
                });
                WebView detailsWebView = detailsView.findViewById(ResourceUtil.getViewId("br_bulletinDetailContent"));
                // Links inside the details page load in the same details WebView.
                detailsWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
                // The details header shows the page title once the WebView reports it.
                detailsWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        detailTitle.setText(title);
                    }
                });

                detailsWebView.loadUrl(url);
                mNoticeDetailsDialog = new Dialog(mContext, ResourceUtil.getStyleId("br_dialog_login"));
                mNoticeDetailsDialog.setContentView(detailsView);

                WindowManager.LayoutParams wl = mNoticeDetailsDialog.getWindow().getAttributes();
                // The details dialog covers the full screen size measured by the constructor.
                wl.width = mScreenWidth;
                wl.height = mScreenHeight;
                mNoticeDetailsDialog.getWindow().setAttributes(wl);

                mNoticeDetailsDialog.show();
                return true;
            }
        });

        CheckBox cbReshow = view.findViewById(ResourceUtil.getViewId("br_dialogBulletinReshow"));
        // Ticking the box stores today's date, so any bulletin dialog built later that same day is
        // skipped; unticking removes the key. commit() writes synchronously, and the open dialog
        // is not affected.
        cbReshow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mSharedPreferences.edit().putString(SP_KEY_NOT_SHOW_TIME, mSdf.format(new Date())).commit();
                } else {
                    mSharedPreferences.edit().remove(SP_KEY_NOT_SHOW_TIME).commit();
                }
            }
        });

        // Dismissing here triggers the dismiss listener and with it the close callback.
        view.findViewById(ResourceUtil.getViewId("br_dialogBulletinClose")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BulletinDialog.this.dismiss();
            }
        });
    }

    /**
     * 定义公告回调
     */
    public interface OnCloseListener {
        /**
         * Called on dismissal, or from the constructor when the bulletin is skipped for the day.
         */
        void onClose();
    }
}
