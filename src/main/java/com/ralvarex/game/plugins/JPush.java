package com.ralvarex.game.plugins;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralvarex.game.PushService;

import java.util.Vector;

/**
 * Local push: "localPush" [tag, msg, title, step] has PushService post the notification step
 * seconds from now (PushService shows it only while the game is not on screen). The tag is the
 * notification's Key, so a later push with the same tag replaces the earlier one.
 */
public class JPush extends Plugin {

    @Override
    public Object execute(String functionName, Vector params) {
        if ("localPush".equals(functionName)) {
            String tag = (String) params.get(0);
            Intent intent = new Intent(mActivity, PushService.class);
            intent.putExtra("Key", tag);
            intent.putExtra("Content", (String) params.get(1));
            intent.putExtra("Title", (String) params.get(2));
            int step = (Integer) params.get(3);
            PendingIntent operation = PendingIntent.getService(mActivity, tag.hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + step * 1000L, operation);
        }
        return null;
    }
}
