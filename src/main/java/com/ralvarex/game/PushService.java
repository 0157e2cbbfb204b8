/*
 * Posts a system notification from the values carried by a start intent, but only while this app
 * is not the top task in the foreground. onStartCommand reads the title, content and key extras.
 * It builds the notification with the launcher icon and a tap action that opens AppActivity, and
 * posts it under an id parsed from the key. isRunningForeground makes the foreground decision from
 * the most recent running task.
 */
package com.ralvarex.game;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import org.cocos2dx.lua.AppActivity;

public class PushService extends Service {
    private Context mContext = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        // The service itself serves as the Context; Android calls onCreate before any
        // onStartCommand, so mContext is set by the time it is read.
        mContext = this;
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.e("PushService", "onStart!");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("PushService", "onStartCommand");
        // A null intent carries no extras, so nothing is posted; this happens, for example, when
        // the system restarts the service.
        if (intent == null) return super.onStartCommand(intent, flags, startId);

        // All three extras are required; an intent missing any one of them posts nothing.
        if (intent.hasExtra("Title")&&intent.hasExtra("Content")&&intent.hasExtra("Key")) {
            if (isRunningForeground(mContext) == false) {
                Log.e("PushService", "i am coming!");
                String title = intent.getStringExtra("Title");
                String content = intent.getStringExtra("Content");
                String szKeycode = intent.getStringExtra("Key");
                // getIdentifier returns 0 when no mipmap named ic_launcher exists.
                int icon = getResources().getIdentifier("ic_launcher", "mipmap", getPackageName());
                // Key must be decimal integer text, or parseInt throws NumberFormatException. The
                // parsed value is the notification id, so a later intent with the same key, such
                // as "7", replaces the notification posted under id 7 instead of adding a second
                // one.
                int notifyId = Integer.parseInt(szKeycode);
                Intent appIntent = new Intent(mContext,AppActivity.class);
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Android 8 and later show a notification only on a channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel whose id already exists does not add a second channel, so
                    // this can run on every intent.
                    nm.createNotificationChannel(new NotificationChannel("push", "push", NotificationManager.IMPORTANCE_DEFAULT));
                }
                // Request code 0 with the same target intent means every notification shares one
                // PendingIntent; recent Android versions require FLAG_IMMUTABLE or FLAG_MUTABLE to
                // be given.
                Notification notify = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(mContext, "push") : new Notification.Builder(mContext))
                        .setContentTitle(title).setContentText(content).setSmallIcon(icon).setWhen(System.currentTimeMillis())
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(mContext, 0, appIntent, PendingIntent.FLAG_IMMUTABLE)).build();
                nm.notify(notifyId, notify);
            }
        return super.onStartCommand(intent, flags, startId);
        } else {
            return super.onStartCommand(intent, flags, startId);
        }
    }

    //判断App是否是在前台
    private boolean isRunningForeground(Context context) {
        // True only when the top activity of the first task from getRunningTasks(1) belongs to
        // this package; an empty list or a null entry gives false.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (taskInfo.size()>0) {
            if (taskInfo.get(0) != null) {
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                String currentPackageName = componentInfo.getPackageName();
                if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName())) {
                    return true;
                }
            } else {
                return false;
            }
        }
        return false;

    }
}
