package com.daldara.game.sdk;

import android.util.Log;

import com.daldara.game.sdk.util.DaldaRaApplicationUtils;
import com.ralvador.pay.PayApp;

public class DaldaRaApplication extends PayApp {

    @Override
    public void onCreate() {
        // Runs first so the parent class setup finishes before DaldaRaApplicationUtils.onCreate;
        // PayApp init results are ignored here.
        super.onCreate();

        Log.i("星辰_SDK", "进入自己的application");
        DaldaRaApplicationUtils.onCreate(this);
    }

    @Override
    public void onInitSuccess() {

    }

    @Override
    public void onInitFail(int status, String msg) {

    }
}
