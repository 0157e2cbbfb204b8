package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.GameRequestContent;

/**
 * Stand-in for the Facebook SDK's game request dialog (no Facebook app or server here): hands the
 * request to the device's share sheet, the message as the text and the data as an extra.
 */
public class GameRequestDialog {
    public static final String EXTRA_DATA = "com.facebook.share.data";

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(GameRequestContent content) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, content.getMessage());
        send.putExtra(EXTRA_DATA, content.getData());
        activity.startActivity(Intent.createChooser(send, content.getMessage()));
    }
}
