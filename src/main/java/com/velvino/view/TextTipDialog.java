package com.velvino.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.velvino.constants.AppConfig;

/**
 * Tells the player who declined the permissions that they can be granted later in the system
 * settings; its button (tip_sure) closes it and calls the listener.
 */
public class TextTipDialog extends Dialog {
    private final TListener listener;

    public interface TListener {
        void success();
    }

    public TextTipDialog(Context context, TListener listener) {
        super(context, AppConfig.resourceId(context, "yuex_MyDialog", "style"));
        this.listener = listener;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppConfig.resourceId(getContext(), "yuex_dialog_tip", "layout"));
        findViewById(AppConfig.resourceId(getContext(), "tip_sure", "id")).setOnClickListener(v -> {
            dismiss();
            listener.success();
        });
    }
}
