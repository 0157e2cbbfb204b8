/*
 * Base dialog that uses the style resource br_dialog_login unless a theme is passed, and turns off
 * closing by a touch outside.
 */
package com.daldara.game.sdk.widget;

import android.app.Dialog;
import android.content.Context;

import app.core.ResourceUtil;

/**
 * SDK 对话框的基类，使用 br_dialog_login 主题
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        this(context, ResourceUtil.getStyleId("br_dialog_login"));
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        setCanceledOnTouchOutside(false);
    }
}
