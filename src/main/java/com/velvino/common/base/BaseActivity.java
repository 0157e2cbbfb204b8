package com.velvino.common.base;

import android.app.Activity;
import android.os.Bundle;

/** An SDK activity whose layout is named by layoutName() and looked up in the app's package. */
public abstract class BaseActivity extends Activity {

    protected abstract String layoutName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(resourceId(layoutName(), "layout"));
    }

    protected int resourceId(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }
}
