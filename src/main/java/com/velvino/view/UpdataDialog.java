/*
 * Builds the update prompt from the "yuex_dialog_update" layout when the dialog is created,
 * filling in the text and wiring both buttons to the same listener. The listener has to tell the
 * buttons apart by the View it receives, because both clicks reach one onClick. When isForce is
 * true, the "later" button is removed, so only the update button is left.
 */
package com.velvino.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvino.constants.AppConfig;

/**
 * The app update prompt (layout yuex_dialog_update): the update's text, "update" (button_updata)
 * and, unless the update is forced, "later" (next_button_updata). Clicks go to the listener.
 */
public class UpdataDialog extends Dialog {
    private final String content;
    private final boolean isForce;
    private final UpdataListener listener;

    public interface UpdataListener {
        void onClick(View view);
    }

    public UpdataDialog(Context context, int themeRes, String content, boolean isForce, UpdataListener listener) {
        super(context, themeRes);
        this.content = content;
        this.isForce = isForce;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppConfig.resourceId(getContext(), "yuex_dialog_update", "layout"));
        ((TextView) findViewById(AppConfig.resourceId(getContext(), "updata_content", "id"))).setText(content);
        View update = findViewById(AppConfig.resourceId(getContext(), "button_updata", "id"));
        View next = findViewById(AppConfig.resourceId(getContext(), "next_button_updata", "id"));
        update.setOnClickListener(listener::onClick);
        next.setOnClickListener(listener::onClick);
        // GONE rather than INVISIBLE, so the hidden button also takes up no room in the layout.
        next.setVisibility(isForce ? View.GONE : View.VISIBLE);
    }
}
