/*
 * Shows a modal permission-request dialog whose content comes from layout, style, color and id
 * resources looked up by name through AppConfig.resourceId. The constructor inflates the layout
 * and onCreate binds the views. onCreate also colours part of the tip and turns two bracketed
 * titles in the protocol text into clickable spans that open agreement pages. The dialog cannot be
 * dismissed by the back key or by touching outside, so the user has to press confirm or cancel,
 * and each press reports through PListener.
 */
package com.velvino.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvino.constants.AppConfig;
import com.velvino.constants.AppConstants;
import com.velvino.ui.activity.KLUserInfoActivity;

public class PermissionDialog extends Dialog {

    private View mView;
    private Context mContext;
    private PListener listener;
    /**
     * Characters 3 to 6 of this text are coloured red in onCreate, so changing the wording means
     * updating those offsets.
     */
    private String tip = "为保证正常体验，特向您申请以下权限，申请后可于系统设置进行关闭授权。";
    /**
     * The offsets used in onCreate depend on this exact text: 14 to 20 covers the first bracketed
     * title including both brackets, and 21 up to length − 1 covers the second, leaving out the
     * final full stop (length 28, so 21 to 27).
     */
    private String protocol = "有关游戏隐私保护详情，请阅读《用户协议》和《隐私政策》。";

    private Button dialog_per_sure, dialog_per_cancel;
    private TextView dialog_protocol, dialog_tip;
    private LinearLayout dialog_left, dialog_right;

    public PermissionDialog(Context context, PListener callBack) {
        // The style id is resolved by name at runtime, and it must exist in the host app's
        // resources.
        super(context, AppConfig.resourceId(context, "yuex_MyDialog", "style"));
        this.listener = callBack;
        this.mContext = context;
        // The view is inflated in the constructor but attached only in onCreate, which runs when
        // the dialog is first shown.
        mView = LayoutInflater.from(context).inflate(AppConfig.resourceId(context, "yuex_dialog_permission", "layout"), null);
        // Together with the back-key override, this leaves only the two buttons as ways to close
        // the dialog.
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);

        dialog_protocol = findViewById(AppConfig.resourceId(mContext, "dialog_protocol", "id"));
        dialog_tip = findViewById(AppConfig.resourceId(mContext, "dialog_tip", "id"));
        dialog_per_sure = findViewById(AppConfig.resourceId(mContext, "dialog_per_sure", "id"));
        dialog_per_cancel = findViewById(AppConfig.resourceId(mContext, "dialog_per_cancel", "id"));

        dialog_left = findViewById(AppConfig.resourceId(mContext, "dialog_left", "id"));
        dialog_right = findViewById(AppConfig.resourceId(mContext, "dialog_right", "id"));

        SpannableString mSpannableString = new SpannableString(tip);//将内容变为可操作的字符串
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getContext().getResources().getColor(AppConfig.resourceId(mContext, "yuex_font_red", "color")));
        // Start is inclusive and end exclusive, so indices 3 to 6 are coloured.
        mSpannableString.setSpan(colorSpan, 3, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        dialog_tip.setText(mSpannableString);

        SpannableString ss = new SpannableString(protocol);
        ForegroundColorSpan color1 = new ForegroundColorSpan(getContext().getResources().getColor(AppConfig.resourceId(mContext, "yuex_color_007cf1", "color")));
        ForegroundColorSpan color2 = new ForegroundColorSpan(getContext().getResources().getColor(AppConfig.resourceId(mContext, "yuex_color_007cf1", "color")));
        ss.setSpan(color1, 14, 20, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Type 2 makes the first title open AppConstants.useragree.
        ss.setSpan(new MyClickableSpan(mContext, 2), 14, 20, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//必须要找到一个TextView给他设置MovementMethod

        ss.setSpan(color2, 21, protocol.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Type 1 makes the second title open AppConstants.agree1.
        ss.setSpan(new MyClickableSpan(mContext, 1), 21, protocol.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//必须要找到一个TextView给他设置MovementMethod
        // Without LinkMovementMethod the TextView would not send touch events to the
        // ClickableSpans, so the titles would not respond to clicks.
        dialog_protocol.setMovementMethod(LinkMovementMethod.getInstance());
        dialog_protocol.setText(ss);

        dialog_per_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so a callback that opens
                // another dialog does not stack on this one.
                dismiss();
                if (null != listener) {
                    listener.success();
                }
            }
        });
        dialog_per_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (null != listener) {
                    listener.cancel();
                }
            }
        });
        ((LinearLayout.LayoutParams) dialog_right.getLayoutParams()).weight = 1;
        ((LinearLayout.LayoutParams) dialog_left.getLayoutParams()).weight = 1;
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // The back key is consumed so it cannot close the dialog and bypass both callbacks; other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface PListener{
        void success();
        void cancel();
    }

    public interface DialogCallback {
        void onSuccess();
        void onCancel();
    }


    /**
     * Opens an agreement page in KLUserInfoActivity, choosing the page by the type given at
     * construction.
     */
    public static class MyClickableSpan extends ClickableSpan {

        int mType = 1;
        Context mContext;
        public MyClickableSpan(Context context, int type) {
            mType = type;
            mContext = context;
        }

        @Override
        public void onClick(@NonNull View widget) {
            String url;
            String title;
            // Any type other than 1 falls into the user-agreement branch.
            if (mType == 1) {//隐私协议
                url = AppConstants.agree1;
                title = "隐私协议";
            } else {//用户协议
                url = AppConstants.useragree;
                title = "用户协议";
            }
            Log.e("MyClickableSpan", "url=" + url + "   title=" + title);
            if (!TextUtils.isEmpty(url)) {
                // The context is cast to Activity, so the dialog has to be built with an Activity
                // context or this cast will throw when a title is clicked.
                KLUserInfoActivity.startKLUserInfoActivity((Activity) mContext, url, true, true);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            // The colour is re-applied after super because the default link styling would
            // otherwise draw the span in the theme's link colour with an underline.
            ds.setColor(mContext.getResources().getColor(AppConfig.resourceId(mContext, "yuex_color_007cf1", "color")));
            ds.setUnderlineText(false);         // 去除超链接的下划线
            ds.clearShadowLayer();
        }
    }


}
