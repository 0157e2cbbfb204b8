/*
 * Builds a titled loading dialog with a cancel control, using the same dialog style as the
 * verify-code dialog. The constructor inflates the layout, sets the title from a string resource
 * id, makes the dialog non-cancelable, and sizes it to 330 dp wide. hide and show toggle only the
 * cancel control, never the dialog itself.
 */
package app.pay.dialog;

import app.core.ResourceUtil;
import app.core.AppUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class LoadingDialog {

    public Dialog dialog;
    public View cancelView;

    public LoadingDialog(Activity context,int titleId,final DialogInterface.OnClickListener listener) {
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("xiyoupay_dialog_loading"),
                null);
        ((TextView)view.findViewById(ResourceUtil.getViewId("tv_title"))).setText(titleId);
        dialog = new Dialog(context, ResourceUtil.getStyleId("XiYouPayAppDialgNoBg"));
        dialog.setContentView(view);
        // Back presses and outside taps do nothing, so only the cancel view closes the dialog.
        dialog.setCancelable(false);

        cancelView = view.findViewById(ResourceUtil.getViewId("tv_cancel"));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // The listener receives which = 0 and runs before the dialog is dismissed.
                    listener.onClick(dialog,0);
                }
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // dipToPx converts to pixels for the current screen, and the cast drops any fraction.
            lp.width = (int) AppUtils.dipToPx(330.0f);
            window.setAttributes(lp);
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    // Hides the cancel button
    public void hide() {
        if(dialog != null){
            cancelView.setVisibility(View.GONE);
        }
    }

    // Shows the cancel button
    public void show() {
        if(dialog != null){
            cancelView.setVisibility(View.VISIBLE);
        }
    }
}
