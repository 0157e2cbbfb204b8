/*
 * Shows a captcha image with an input field and hands the typed code to a listener. The
 * constructor inflates the layout, loads a captcha of the given type through UserManager into the
 * image view, and routes both the image and the submit button to onClick. Tapping the image
 * fetches a fresh captcha of the same type, and submit passes the text on and closes the dialog.
 */
package app.pay.dialog;

import app.user.UserManager;
import app.core.ResourceUtil;
import app.core.AppUtils;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

public class VerifyCodeDialog implements View.OnClickListener {

    public Dialog dialog;
    public ImageView captchaImage;
    public EditText codeInput;
    /**
     * Kept so that refreshes from onClick reuse the type given at construction.
     */
    public String captchaType;
    public VerifyCodeListener listener;

    public VerifyCodeDialog(Activity context, String captchaType) {
        View view = LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId("xiyoupay_dialog_verifycode"), null);
        captchaImage = (ImageView) view.findViewById(ResourceUtil.getViewId("iv_verify_code"));
        codeInput = (EditText) view.findViewById(ResourceUtil.getViewId("et_verify_code"));
        dialog = new Dialog(context, ResourceUtil.getStyleId("XiYouPayAppDialgNoBg"));
        dialog.setContentView(view);

        loadCaptcha(captchaType);

        captchaImage.setOnClickListener(this);
        view.findViewById(ResourceUtil.getViewId("btn_submit")).setOnClickListener(this);

        Window window = dialog.getWindow();
        if (window != null) {
            // With the window background removed, only the layout's own drawing is visible.
            window.setBackgroundDrawable(null);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) AppUtils.dipToPx(330.0f);
            window.setAttributes(lp);
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setListener(VerifyCodeListener listener) {
        this.listener = listener;
    }

    public void loadCaptcha(String captchaType) {
        this.captchaType = captchaType;
        UserManager.getInstance().loadImage(this.captchaType, captchaImage);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each click compares the view id against a resource lookup by name, since ids are
        // resolved at runtime.
        if (id == ResourceUtil.getViewId("iv_verify_code")) {
            UserManager.getInstance().loadImage(captchaType, captchaImage);
        } else if (id == ResourceUtil.getViewId("btn_submit")) {
            if (listener != null) {
                // The raw text is passed on, untrimmed and possibly empty. The listener runs
                // before dismiss, and dismiss does not fire the dialog's cancel listener, so a
                // caller's cancel handling runs only when the user backs out.
                listener.onCodeSubmit(codeInput.getText().toString());
            }
            dialog.dismiss();
        }
    }

    public interface VerifyCodeListener {
        void onCodeSubmit(String code);
    }

}
