/*
 * Base activity that shows and dismisses dialogs only when the activity can host them. The stopped
 * flag is set in onStop and cleared in onStart and onResume. While it is set, showDialog skips and
 * dismissOrDefer parks the dialog in pendingDialog, which onStart then dismisses on the UI thread.
 */
package com.ralvador.pay;

import android.app.Activity;
import android.app.Dialog;

public class BaseActivity extends Activity {

    public Dialog pendingDialog;
    public boolean stopped;

    public void dismissDialog(Dialog dialog) {
        // Any exception from dismiss is printed and swallowed rather than propagated to the
        // caller.
        if (dialog != null && dialog.isShowing() && !isFinishing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void dismissOrDefer(Dialog dialog) {
        // While stopped, only the latest deferred dialog is kept, so a second call overwrites the
        // first.
        if (stopped) {
            pendingDialog = dialog;
        } else {
            dismissDialog(dialog);
        }
    }

    public void showDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing() && !isFinishing() && !stopped) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        pendingDialog = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        stopped = false;
        super.onResume();
    }

    @Override
    public void onStart() {
        stopped = false;
        super.onStart();
        if (pendingDialog != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissDialog(pendingDialog);
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }
}
