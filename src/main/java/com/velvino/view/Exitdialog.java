package com.velvino.view;

import android.app.Dialog;
import android.content.Context;

/** The exit dialog's type; the exit flow itself is the channel SDK's. */
public class Exitdialog extends Dialog {
    public Exitdialog(Context context) {
        super(context);
    }
}
