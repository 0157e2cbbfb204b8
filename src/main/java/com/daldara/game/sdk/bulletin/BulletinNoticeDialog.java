/*
 * Shows a centered WebView dialog for a bulletin page, unless the user turned it off for the
 * current day. It uses the same "br_bulletin_date" preferences file and "not_show_time" key as
 * BulletinDialog, so ticking the box in either class suppresses both for that day. When the day
 * matches, the constructor calls the listener at once and flags show() to do nothing. Otherwise it
 * sizes the window from the screen size and the SDK orientation, then loads the URL. Tapped links
 * open a full-screen details dialog, and each WebView is destroyed when its dialog is dismissed.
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

public class BulletinNoticeDialog extends Dialog {

    private OnCloseListener mOnCloseListener;
    private WebView mWvContent;
    private Context mContext;
    private String mBulletinUrl;
    /**
     * True when the stored opt-out day equals today; show() then returns without displaying
     * anything.
     */
    private boolean isNotShow;
    /**
     * Screen pixels, read once in the constructor, used for the bulletin window and for each
     * details dialog.
     */
    private int mScreenWidth, mScreenHeight;
    /**
     * yyyy-MM-dd, so any two times on the same day format to equal strings.
     */
    private SimpleDateFormat mSdf;
    private SharedPreferences mSharedPreferences;
    /**
     * Holds the most recently opened details dialog; its close button dismisses whatever this
     * field refers to at click time.
     */
    private Dialog mNoticeDetailsDialog;

    /**
     * onCloseListener may be null; every call to it is guarded.
     */
    public BulletinNoticeDialog(Context context, String url, OnCloseListener onCloseListener) {
        super(context, ResourceUtil.getStyleId("br_dialog_login"));
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences("br_bulletin_date", Context.MODE_PRIVATE);
        mSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String currentTime = mSdf.format(new Date());
        String notShowTime = mSharedPreferences.getString("not_show_time", null);
        // A missing key gives notShowTime null, and equals(null) is false, so the bulletin is set
        // up.
        if (currentTime.equals(notShowTime)) {
            if (onCloseListener != null) {
                onCloseListener.onClose();
            }
            isNotShow = true;
            // Skips the view, window and page setup entirely; the isNotShow check in show()
            // depends on this flag.
            return;
        }

        mOnCloseListener = onCloseListener;

        mBulletinUrl = url;
        View view = View.inflate(context, ResourceUtil.getLayoutId("br_dialog_bulletin"), null);
        setContentView(view);

        // initView assigns the header and footer views that the sizing code below changes, so it
        // must run first.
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
            // Landscape example: a 2400 px wide screen gives a 1536 x 983 window, with a 137 px
            // header and a 108 px footer.
            wl.width = (int) (mScreenWidth * 0.64f);
            wl.height = (int) (wl.width * 0.64f);

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mRlTopContainer.getLayoutParams();
            lp.height = (int) (wl.height * 0.14f);
            mRlTopContainer.setLayoutParams(lp);

            ViewGroup.MarginLayoutParams footerParams = (ViewGroup.MarginLayoutParams) mFlFooterContainer.getLayoutParams();
            footerParams.height = (int) (wl.height * 0.11f);
            mFlFooterContainer.setLayoutParams(footerParams);
        } else {
            // Otherwise the window is taller than wide; 720 px gives 514 x 719, with a 69 px
            // header (9.6%) and a 54 px footer (7.6%).
            wl.width = (int) (mScreenWidth * 0.715f);
            wl.height = (int) (wl.width * 1.4f);

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mRlTopContainer.getLayoutParams();
            lp.height = (int) (wl.height * 0.096f);
            mRlTopContainer.setLayoutParams(lp);

            ViewGroup.MarginLayoutParams footerParams = (ViewGroup.MarginLayoutParams) mFlFooterContainer.getLayoutParams();
            footerParams.height = (int) (wl.height * 0.076f);
            mFlFooterContainer.setLayoutParams(footerParams);

            // The mode=1 parameter is added only outside landscape, joined with "&" if the URL
            // already has a query.
            if (mBulletinUrl.contains("?")) {
                mBulletinUrl += "&mode=1";
            } else {
                mBulletinUrl += "?mode=1";
            }
        }

        // The new size applies only once the attributes are written back.
        window.setAttributes(wl);

        //设置点击屏幕Dialog不消失
        setCanceledOnTouchOutside(false);

        // Fires on every dismissal of the bulletin; each bulletin is shown once, so its page ends here.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The destroy comes before the callback; after it, the main WebView cannot load
                // again, so showing the bulletin again needs a new instance.
                mWvContent.destroy();
                if (mOnCloseListener != null) {
                    mOnCloseListener.onClose();
                }
            }
        });

        if (DaldaRaSdkManager.getInstance().getSetting().isDEBUG()) {
            Log.i(DaldaRaSdkManager.TAG, "mBulletinUrl > " + mBulletinUrl);
        }
        // The page starts loading during construction, before show().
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
        // Each navigation from the bulletin page is handled here. Returning true leaves the
        // bulletin page as it is and opens the target in a details dialog.
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (DaldaRaSdkManager.getInstance().getSetting().isDEBUG()) {
                    Log.i(DaldaRaSdkManager.TAG, "shouldOverrideUrlLoading > url > " + url);
                }
                // Every tap inflates a new details view with its own WebView and dialog.
                View detailsView = View.inflate(mContext, ResourceUtil.getLayoutId("br_dialog_bulletin_details"), null);
                final TextView detailTitle = detailsView.findViewById(ResourceUtil.getViewId("br_bulletinDetailTitle"));
                View bulletinDetailClose = detailsView.findViewById(ResourceUtil.getViewId("br_bulletinDetailClose"));
                bulletinDetailClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNoticeDetailsDialog.dismiss();
                    }
                });
                final WebView detailsWebView = detailsView.findViewById(ResourceUtil.getViewId("br_bulletinDetailContent"));
                // Further links inside the details page stay in that same WebView.
                detailsWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
                // The header text follows the title the details page reports.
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
                // Frees the details WebView with its dialog; since each tap creates a new one, it
                // is never loaded again after this.
                mNoticeDetailsDialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        detailsWebView.destroy();
                    }
                });

                WindowManager.LayoutParams wl = mNoticeDetailsDialog.getWindow().getAttributes();
                // The details dialog fills the whole measured screen.
                wl.width = mScreenWidth;
                wl.height = mScreenHeight;
                mNoticeDetailsDialog.getWindow().setAttributes(wl);

                mNoticeDetailsDialog.show();
                return true;
            }
        });

        CheckBox cbReshow = view.findViewById(ResourceUtil.getViewId("br_dialogBulletinReshow"));
        // Checked stores today's date; unchecked removes the key. The change only affects
        // bulletins constructed later that day, not this open dialog.
        cbReshow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mSharedPreferences.edit().putString("not_show_time", mSdf.format(new Date())).commit();
                } else {
                    mSharedPreferences.edit().remove("not_show_time").commit();
                }
            }
        });

        // Dismissing runs the dismiss listener, which destroys the page and fires the close
        // callback.
        view.findViewById(ResourceUtil.getViewId("br_dialogBulletinClose")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BulletinNoticeDialog.this.dismiss();
            }
        });
    }

    /**
     * 定义公告回调
     */
    public interface OnCloseListener {
        /**
         * Called when the bulletin is dismissed, or from the constructor when today is opted out.
         */
        void onClose();
    }
}
