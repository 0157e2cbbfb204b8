/*
 * Runs account recovery as two steps on one screen, both started by the same submit button. While
 * no account has been retrieved, the phone number and SMS code go through RetrieveUserRequest; a
 * non-null reply is kept in accountResponse, locks the account and phone fields and shows the
 * reset section. After that, submit sends the new password and a new code through PasswordTask,
 * and success stores the password in UserManager and returns to login. Both requests share one
 * loading dialog whose cancel button cancels both, and the listeners added in onCreate are removed
 * in onDestroy.
 */
package com.ralvador.pay;

import app.pay.ImageLoader;
import app.pay.PasswordTask;
import app.pay.RetrieveUserRequest;
import app.pay.dialog.LoadingDialog;
import app.pay.listener.PasswordListener;
import app.pay.listener.RetrieveListener;
import app.pay.net.model.AccountResponse;
import app.core.AppUtils;
import app.core.ResourceUtil;
import app.user.UserManager;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvador.pay.view.VerifyCodeButton;

public class RecoverAccountActivity extends BaseActivity implements View.OnClickListener, PasswordListener, RetrieveListener {
   public TextView accountView;
   public EditText passwordEdit;
   public EditText phoneEdit;
   public EditText verifyCodeEdit;
   public VerifyCodeButton verifyCodeButton;
   public LoadingDialog loadingDialog;
   public PasswordTask passwordTask;
   public RetrieveUserRequest retrieveUserRequest;
   /**
    * Null until the retrieve step returns a non-null response; once set it switches the submit
    * button to the reset step and supplies the user id and account for that request.
    */
   public AccountResponse accountResponse;
   /**
    * Input type the password field has in the layout, read in onCreate before any toggle, so
    * turning visibility off restores the original masked type.
    */
   public int passwordInputType;

   /**
    * Does nothing when no request has created the dialog yet.
    */
   private void dismissLoadingDialog() {
      if(this.loadingDialog != null) {
         this.dismissOrDefer(this.loadingDialog.getDialog());
      }

   }

   private void togglePasswordMode(View view, EditText edit) {
      // The view's selected state records which mode is on, so each tap flips it.
      boolean visible = !view.isSelected();
      edit.setInputType(visible?InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:this.passwordInputType);
      view.setSelected(visible);
   }

   /**
    * Checks in order: the phone must pass AppUtils.isDigitsOnly, then the code must be non-empty.
    * Each failed check shows its own toast and sends nothing, and the dialog is shown only after
    * both pass, so rejected input never leaves it open.
    */
   private void retrieveAccount() {
      String phone = this.phoneEdit.getText().toString();
      if(AppUtils.isDigitsOnly(phone)) {
         String verifyCode = this.verifyCodeEdit.getText().toString();
         if(verifyCode.length() == 0) {
            AppUtils.showToastRes(ResourceUtil.getStringId("xiyoupay_tip_need_verify_code"));
         } else {
            this.showLoadingDialog();
            this.retrieveUserRequest.retrieveUser(phone, verifyCode);
         }
      } else {
         AppUtils.showToastRes(ResourceUtil.getStringId("xiyoupay_tip_phone_number_format"));
      }

   }

   /**
    * Disables the button before sending, so a second tap cannot fire another request while one is
    * pending. Failure is the only path that enables it again; on success the button's countdown is
    * started and focus moves to the code field. The phone is sent as typed, without the digit
    * check that retrieveAccount applies.
    */
   private void requestVerifyCode() {
      this.verifyCodeButton.setEnabled(false);
      String phone = this.phoneEdit.getText().toString();
      (new ImageLoader()).sendSmsCode(phone, new PasswordListener<String>() {
         @Override
         public void onSuccess(String result) {
            verifyCodeButton.startCountdown();
            verifyCodeEdit.requestFocus();
         }

         @Override
         public void onFailure(int code, String message) {
            AppUtils.showToastRes(ResourceUtil.getStringId("xiyoupay_tip_sms_code_fail"));
            verifyCodeButton.setEnabled(true);
         }
      });
   }

   /**
    * Reached only once accountResponse is set (see onClick). The password is checked before the
    * code, so an empty password shows only the password message. The request carries the user id
    * and account from the retrieve step.
    */
   private void resetPassword() {
      String password = this.passwordEdit.getText().toString();
      if(password.length() == 0) {
         AppUtils.showToastRes(ResourceUtil.getStringId("xiyoupay_tip_password_empty"));
      } else {
         String verifyCode = this.verifyCodeEdit.getText().toString();
         if(verifyCode.length() == 0) {
            AppUtils.showToastRes(ResourceUtil.getStringId("xiyoupay_tip_need_verify_code"));
         } else {
            this.showLoadingDialog();
            this.passwordTask.resetPassword(this.accountResponse.getUserId(), this.accountResponse.getAccount(), password, verifyCode);
         }
      }

   }

   /**
    * Creates the dialog once and reuses it afterwards. Its cancel button cancels both the retrieve
    * request and the password task, because the same dialog covers whichever step is running.
    */
   private void showLoadingDialog() {
      if(this.loadingDialog == null) {
         this.loadingDialog = new LoadingDialog(this, ResourceUtil.getStringId("xiyoupay_recover_account"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               retrieveUserRequest.cancel();
               passwordTask.cancel();
            }
         });
      }

      this.showDialog(this.loadingDialog.getDialog());
   }

   /**
    * A null message falls back to the generic recover-failure string; otherwise the given message
    * is shown as it is.
    */
   @Override
   public void onError(int code, String message) {
      this.dismissLoadingDialog();
      if(message == null) {
         AppUtils.showToastRes(ResourceUtil.getStringId("xiyoupay_tip_recover_account_fail"));
      } else {
         AppUtils.showToast(message);
      }

   }

   /**
    * Ends the retrieve step. A null response only closes the dialog and leaves accountResponse
    * null, so the next submit retries retrieval. Otherwise the code field is cleared and the code
    * button reset, so the reset step needs a new code, and the account and phone fields are locked
    * to the retrieved account.
    */
   @Override
   public void onSuccess(AccountResponse response) {
      this.dismissLoadingDialog();
      if(response != null) {
         this.verifyCodeEdit.setText("");
         this.verifyCodeButton.reset();
         this.accountResponse = response;
         this.accountView.setText(response.getAccount());
         this.accountView.setEnabled(false);
         this.phoneEdit.setEnabled(false);
         // Shows the ll_more section used by the reset step.
         this.findViewById(ResourceUtil.getViewId("ll_more")).setVisibility(View.VISIBLE);
      }
   }

   /**
    * Callback of the raw PasswordListener type; the result is cast to AccountResponse, so a result
    * of any other type fails with ClassCastException.
    */
   @Override
   public void onSuccess(Object result) {
      this.onPasswordReset((AccountResponse)result);
   }

   /**
    * Final step: stores the new password, read back from passwordTask, in UserManager for the
    * returned account, then opens login and closes this screen.
    */
   public void onPasswordReset(AccountResponse response) {
      this.dismissLoadingDialog();
      UserManager.getInstance().syncPassword(response, this.passwordTask.getNewPassword());
      AppUtils.showToastRes(ResourceUtil.getStringId("xiyoupay_tip_recover_account_success"));
      LoginActivity.launch(this);
      this.finish();
   }

   /**
    * Handled the same way as onError: a null message gives the generic failure toast.
    */
   @Override
   public void onFailure(int code, String message) {
      this.dismissLoadingDialog();
      if(message == null) {
         AppUtils.showToastRes(ResourceUtil.getStringId("xiyoupay_tip_recover_account_fail"));
      } else {
         AppUtils.showToast(message);
      }

   }

   /**
    * Opens login before the default back handling finishes this screen, so leaving with back
    * always leads to login.
    */
   @Override
   public void onBackPressed() {
      LoginActivity.launch(this);
      super.onBackPressed();
   }

   /**
    * The submit action depends on whether accountResponse is set: retrieval first, then the
    * password reset.
    */
   @Override
   public void onClick(View view) {
      int id = view.getId();
      if(id == ResourceUtil.getViewId("btn_submit")) {
         if(this.accountResponse == null) {
            this.retrieveAccount();
         } else {
            this.resetPassword();
         }
      } else if(id == ResourceUtil.getViewId("ic_password_mode")) {
         this.togglePasswordMode(view, this.passwordEdit);
      } else if(id == ResourceUtil.getViewId("btn_verify_code")) {
         this.requestVerifyCode();
      }

   }

   /**
    * The password input type is read after the layout is set and before any toggle can change it.
    * Both request objects get this activity as listener here; onDestroy removes it from them.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(ResourceUtil.getLayoutId("xiyoupay_activity_recover_account"));
      this.accountView = this.findViewById(ResourceUtil.getViewId("et_account"));
      this.passwordEdit = this.findViewById(ResourceUtil.getViewId("et_password"));
      this.phoneEdit = this.findViewById(ResourceUtil.getViewId("et_phone_number"));
      this.verifyCodeEdit = this.findViewById(ResourceUtil.getViewId("et_verify_code"));
      this.verifyCodeButton = this.findViewById(ResourceUtil.getViewId("btn_verify_code"));
      this.findViewById(ResourceUtil.getViewId("btn_submit")).setOnClickListener(this);
      this.findViewById(ResourceUtil.getViewId("ic_password_mode")).setOnClickListener(this);
      this.verifyCodeButton.setOnClickListener(this);
      this.passwordInputType = this.passwordEdit.getInputType();
      this.passwordTask = new PasswordTask();
      this.passwordTask.addListener(this);
      this.retrieveUserRequest = new RetrieveUserRequest();
      this.retrieveUserRequest.addListener(this);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      this.passwordTask.removeListener(this);
      this.retrieveUserRequest.removeListener(this);
   }
}
