/*
 * Registers a new account, either from the typed account and password or through automatic
 * registration; both paths use the RegisterTask taken from UserManager. Each path first shows the
 * shared loading dialog, whose cancel button cancels the task, and the outcome arrives through the
 * LoginListener callbacks. On success the user is sent on to identity verification or phone
 * binding and the screen closes; on error a toast is shown and the screen stays open.
 */
package com.ralvador.pay;

import app.pay.RegisterTask;
import app.pay.dialog.LoadingDialog;
import app.pay.listener.LoginListener;
import app.user.UserManager;
import app.core.AppUtils;
import app.core.ResourceUtil;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, LoginListener {
   public EditText accountEdit;
   public EditText passwordEdit;
   public LoadingDialog loadingDialog;
   public RegisterTask registerTask;
   /**
    * Masked input type from the layout, restored when the password toggle is turned off.
    */
   public int passwordInputType;

   /**
    * Makes no field checks: the dialog is shown and the raw texts are passed straight to the task.
    */
   private void register() {
      this.showLoadingDialog();
      String account = this.accountEdit.getText().toString();    // 注册用户名字段
      String password = this.passwordEdit.getText().toString();    // 注册密码
      this.registerTask.register(this, account, password, null);   // 注册
   }

   private void dismissLoadingDialog() {   // 注册任务进行时的对话框
      if(this.loadingDialog != null) {
         this.dismissOrDefer(this.loadingDialog.getDialog());
      }

   }

   /**
    * Reads no fields; only this activity is passed to autoRegister.
    */
   private void quickRegister() {
      this.showLoadingDialog();
      this.registerTask.autoRegister(this, null);
   }

   /**
    * Created once and reused; cancelling it cancels the registration in progress.
    */
   private void showLoadingDialog() {
      if(this.loadingDialog == null) {
         this.loadingDialog = new LoadingDialog(this, ResourceUtil.getStringId("xiyoupay_register_title"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               registerTask.cancel();
            }
         });
      }

      this.showDialog(this.loadingDialog.getDialog());
   }

   /**
    * needIdentityVerify picks the next screen: identity verification when true, phone binding when
    * false. In both cases the success toast is shown and this screen finishes.
    */
   @Override
   public void onSuccess(boolean needIdentityVerify) {
      this.dismissLoadingDialog();
      if(needIdentityVerify) {
         IdentityVerifyActivity.start(this);
      } else {
         UserManager.getInstance().bindPhone(this);
      }

      AppUtils.showToastRes(ResourceUtil.getStringId("xiyoupay_tip_register_success"));
      this.finish();
   }

   /**
    * A null message falls back to the generic register-failure string.
    */
   @Override
   public void onError(int code, String message) {
      this.dismissLoadingDialog();
      if(message == null) {
         AppUtils.showToastRes(ResourceUtil.getStringId("xiyoupay_tip_register_fail"));
      } else {
         AppUtils.showToast(message);
      }

   }

   /**
    * Does not call super: it opens login and finishes explicitly, exactly as the to-login link
    * does.
    */
   @Override
   public void onBackPressed() {
      LoginActivity.launch(this);
      this.finish();
   }

   @Override
   public void onClick(View view) {
      int id = view.getId();
      if(id == ResourceUtil.getViewId("btn_quick_register")) {    // 快速注册
         this.quickRegister();
      } else if(id == ResourceUtil.getViewId("btn_submit")) {     // 提交
         this.register();
      } else if(id == ResourceUtil.getViewId("tv_to_login")) {    // 转到登录界面
         LoginActivity.launch(this);
         this.finish();
      } else if(id == ResourceUtil.getViewId("ic_password_mode")) {  // 密码模式
         boolean visible = !view.isSelected();
         // passwordInputType brings back the masked type.
         this.passwordEdit.setInputType(visible?InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:this.passwordInputType);
         view.setSelected(visible);
      }

   }

   /**
    * registerTask comes from UserManager and is not created here, so onDestroy has to remove this
    * listener from it.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(ResourceUtil.getLayoutId("xiyoupay_activity_register"));
      this.accountEdit = this.findViewById(ResourceUtil.getViewId("et_account"));
      this.passwordEdit = this.findViewById(ResourceUtil.getViewId("et_password"));
      this.findViewById(ResourceUtil.getViewId("btn_quick_register")).setOnClickListener(this);
      this.findViewById(ResourceUtil.getViewId("btn_submit")).setOnClickListener(this);
      this.findViewById(ResourceUtil.getViewId("tv_to_login")).setOnClickListener(this);
      this.findViewById(ResourceUtil.getViewId("ic_password_mode")).setOnClickListener(this);
      this.passwordInputType = this.passwordEdit.getInputType();
      this.registerTask = UserManager.getInstance().getRegisterTask();
      this.registerTask.addListener(this);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      this.registerTask.removeListener(this);
   }
}
