/*
 * Receives the payment result intent, hands it to XiYouPay.handlePayIntent and finishes at once,
 * with a transparent background so it never shows as a screen of its own. The IWXAPIEventHandler
 * callbacks do nothing; the result reaches XiYouPay only through the intent handed over in
 * onCreate.
 */
package com.ralvador.pay;

import app.core.Logger;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.ralvador.pay.manager.XiYouPay;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
   @Override
   public void onCreate(Bundle savedInstanceState) {
      Logger.logError("pay result xiyou WXPayEntryActivity");
      // This brief pass-through shows no background.
      getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
      super.onCreate(savedInstanceState);

      XiYouPay.getInstance().handlePayIntent(getIntent());
      finish();
   }

   @Override
   public void onReq(BaseReq req) {}

   @Override
   public void onResp(BaseResp resp) {}
}
