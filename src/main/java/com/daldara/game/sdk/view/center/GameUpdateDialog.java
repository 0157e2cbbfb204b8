/*
 * Dialog built from the br_dialog_update layout, whose update button opens the given address with
 * ACTION_VIEW; force decides whether back and the later button can close it.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.daldara.game.sdk.widget.BaseDialog;

import app.core.ResourceUtil;

/**
 * 更新提示：更新打开下载地址；强制更新时不能关闭，也没有“稍后”
 */
public class GameUpdateDialog extends BaseDialog {

    public GameUpdateDialog(final Activity activity, final String url, boolean force) {
        super(activity);
        setContentView(ResourceUtil.getLayoutId("br_dialog_update"));
        setCancelable(!force);
        findViewById(ResourceUtil.getViewId("br_updateConfirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open after this.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        View later = findViewById(ResourceUtil.getViewId("br_updateLater"));
        // GONE rather than INVISIBLE, so the hidden button takes no space.
        later.setVisibility(force ? View.GONE : View.VISIBLE);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
