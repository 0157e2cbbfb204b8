/*
 * Changes the password of the signed-in user. onCreate fills a locked account field and the
 * current-password field from UserManager's current user. On submit both password fields must be
 * filled and differ before the loading dialog is shown and PasswordTask.changePassword is called.
 * On success the response and the task's new password go to UserManager.syncPasswordIfSame and the
 * screen closes; on failure a toast is shown and the screen stays open.
 */
package com.ralvador.pay;

import app.pay.PasswordTask;
import app.pay.dialog.LoadingDialog;
import app.pay.listener.PasswordListener;
import app.pay.net.model.AccountResponse;
import app.user.UserManager;
import app.core.AppUtils;
import app.core.ResourceUtil;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.ralvador.pay.dao.data.User;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener, PasswordListener<AccountResponse> {
   public EditText passwordEdit;
   public EditText newPasswordEdit;
   public LoadingDialog loadingDialog;
   public PasswordTask passwordTask;
   /**
    * Read from passwordEdit only, yet both fields get this type back when their visibility toggle
    * is turned off.
    */
   public int passwordInputType;

   private void dismissLoadingDialog() {
      if(this.loadingDialog != null) {
         this.dismissOrDefer(this.loadingDialog.getDialog());
      }

   }

   /**
    * Each toggle icon keeps its own selected state, so the two fields switch visibility
    * independently.
    */
   private void togglePasswordMode(View view, EditText edit) {
      boolean visible = !view.isSelected();
      edit.setInputType(visible?InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:this.passwordInputType);// 关闭或开启显示密码
      view.setSelected(visible);
   }

   /**
    * Either field empty shows the empty-password toast, and equal values show the repeat toast;
    * for example, current "abc" with new "abc" is rejected before any request is made.
    */
   private void changePassword() {// 改变密码
      String password = this.passwordEdit.getText().toString();
      String newPassword = this.newPasswordEdit.getText().toString();
      if(password.length() != 0 && newPassword.length() != 0) {
         if(password.equals(newPassword)) {
            AppUtils.showToastRes(ResourceUtil.getStringId("xiyoupay_tip_password_repeat"));
         } else {
            this.showLoadingDialog();
            this.passwordTask.changePassword(this, password, newPassword, null);
         }
      } else {
         AppUtils.showToastRes(ResourceUtil.getStringId("xiyoupay_tip_password_empty"));
      }
   }

   /**
    * Created once and reused; its cancel button cancels the password task.
    */
   private void showLoadingDialog() {
      if(this.loadingDialog == null) {
         this.loadingDialog = new LoadingDialog(this, ResourceUtil.getStringId("xiyoupay_reset_password"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               passwordTask.cancel();
            }
         });
      }

      this.showDialog(this.loadingDialog.getDialog());
   }

   /**
    * The update of the stored password is left to the condition inside syncPasswordIfSame; the
    * screen closes whatever it decides.
    */
   @Override
   public void onSuccess(AccountResponse response) {
      this.dismissLoadingDialog();
      UserManager.getInstance().syncPasswordIfSame(response, this.passwordTask.getNewPassword());
      AppUtils.showToastRes(ResourceUtil.getStringId("xiyoupay_tip_reset_password_success"));
      this.finish();
   }

   /**
    * A null message falls back to the generic reset-failure string.
    */
   @Override
   public void onFailure(int code, String message) {
      this.dismissLoadingDialog();
      if(message == null) {
         AppUtils.showToastRes(ResourceUtil.getStringId("xiyoupay_tip_reset_password_fail"));
      } else {
         AppUtils.showToast(message);
      }

   }

   /**
    * ic_close finishes the screen without sending any request.
    */
   @Override
   public void onClick(View view) {
      int id = view.getId();
      if(id == ResourceUtil.getViewId("btn_submit")) {  // 重置按钮实现
         this.changePassword();
      } else if(id == ResourceUtil.getViewId("ic_password_mode")) {
         this.togglePasswordMode(view, this.passwordEdit);
      } else if(id == ResourceUtil.getViewId("ic_new_password_mode")) {
         this.togglePasswordMode(view, this.newPasswordEdit);
      } else if(id == ResourceUtil.getViewId("ic_close")) {
         this.finish();
      }

   }

   /**
    * findCurrentUser must return a user here, because its name and stored password are read
    * without a null check. The current password is filled in ahead of time, so only the new one
    * has to be typed.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(ResourceUtil.getLayoutId("xiyoupay_activity_reset_password"));
      this.passwordEdit = this.findViewById(ResourceUtil.getViewId("et_password"));
      this.newPasswordEdit = this.findViewById(ResourceUtil.getViewId("et_new_password"));
      this.findViewById(ResourceUtil.getViewId("ic_close")).setOnClickListener(this);
      this.findViewById(ResourceUtil.getViewId("btn_submit")).setOnClickListener(this);
      this.findViewById(ResourceUtil.getViewId("ic_password_mode")).setOnClickListener(this);
      this.findViewById(ResourceUtil.getViewId("ic_new_password_mode")).setOnClickListener(this);
      this.passwordInputType = this.passwordEdit.getInputType();
      this.passwordTask = new PasswordTask();
      this.passwordTask.addListener(this);
      EditText accountEdit = this.findViewById(ResourceUtil.getViewId("et_account"));
      User user = UserManager.getInstance().findCurrentUser();
      accountEdit.setText(user.getUserName());
      accountEdit.setEnabled(false);
      this.passwordEdit.setText(user.getPassword());
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      this.passwordTask.removeListener(this);
   }
}
