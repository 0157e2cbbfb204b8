/*
 * Shows the current user's name and bound phone number and leads to phone binding or password
 * reset. launch can start it from any Context and adds FLAG_ACTIVITY_NEW_TASK when that context is
 * not an Activity. Every click passed to onClick closes this screen afterwards, including the
 * close icon, which has no branch of its own.
 */
package com.ralvador.pay;

import app.user.UserManager;
import app.core.AppUtils;
import app.core.ResourceUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener {
   public static void launch(Context context) {
      Intent intent = new Intent(context, UserCenterActivity.class);
      if(!(context instanceof Activity)) {
         // Required when starting an activity from a non-Activity context.
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }

      context.startActivity(intent);
   }

   /**
    * When a phone is already bound, the bind button only shows a toast; the screen still finishes
    * in every case.
    */
   @Override
   public void onClick(View view) {
      int id = view.getId();
      if(id == ResourceUtil.getViewId("btn_bind_phone")) {
         // A non-empty bound phone number means a phone is already bound.
         String phoneNumber = UserManager.getInstance().getBoundPhone();
         // 有绑定手机
         if(!TextUtils.isEmpty(phoneNumber)) {
            AppUtils.showToastRes(ResourceUtil.getStringId("xiyoupay_tip_account_exit_phone"));
         } else {
            // 转向用户绑定手机
            Intent bindIntent = new Intent(this, BindPhoneActivity.class);
            this.startActivity(bindIntent);
         }
         // 密码重设
      } else if(id == ResourceUtil.getViewId("btn_reset_password")) {
         Intent resetIntent = new Intent(this, ResetPasswordActivity.class);
         this.startActivity(resetIntent);
      }

      this.finish();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(ResourceUtil.getLayoutId("xiyoupay_activity_user_center"));
      this.findViewById(ResourceUtil.getViewId("ic_close")).setOnClickListener(this);
      this.findViewById(ResourceUtil.getViewId("btn_bind_phone")).setOnClickListener(this);
      this.findViewById(ResourceUtil.getViewId("btn_reset_password")).setOnClickListener(this);
      // 显示用户名
      TextView userNameView = this.findViewById(ResourceUtil.getViewId("tv_username"));
      userNameView.setText(UserManager.getInstance().getUserName());
      String phoneNumber = UserManager.getInstance().getBoundPhone();
      TextView phoneView = this.findViewById(ResourceUtil.getViewId("tv_phone_number"));
      // With no bound phone, a string resource is shown in place of the number.
      if(TextUtils.isEmpty(phoneNumber)) {
         phoneView.setText(ResourceUtil.getStringId("xiyoupay_tip_phone_no_bind"));
      } else {
         phoneView.setText(phoneNumber);
      }

   }
}
