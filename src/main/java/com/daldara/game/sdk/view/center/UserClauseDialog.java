/*
 * Builds its layout in code: a vertical column holding a title that closes on tap and a WebView
 * that loads the given address. A touch outside the dialog also closes it.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.sdk.widget.BaseDialog;

/**
 * 用户协议 / 隐私政策网页窗口：标题（点击关闭）与网页
 */
public class UserClauseDialog extends BaseDialog {

    public UserClauseDialog(Activity activity, String title, String url) {
        super(activity);
        setCanceledOnTouchOutside(true);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(activity);
        // The appended × marks the title as the close control.
        titleView.setText(title + "  ×");
        // 12dp on the left, top and bottom, with no right padding.
        titleView.setPadding(UtilDPI.dpToPx(activity, 12), UtilDPI.dpToPx(activity, 12), 0, UtilDPI.dpToPx(activity, 12));
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(titleView);
        WebView content = new WebView(activity);
        content.loadUrl(url);
        // Full width at a fixed 320dp height, whatever the page length.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UtilDPI.dpToPx(activity, 320)));
        setContentView(root);
    }
}
