package com.velvino.othersdk.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.velvino.model.protocol.bean.LoginMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad/attribution SDKs the fusion SDK fans out to: keeps the user id it is given
 * and the registrations it is told of, and takes the lifecycle calls without doing anything.
 */
public class AdManager {
    private static AdManager instance;
    private String userUniqueId;
    private final List<String> registered = new ArrayList<>();

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void init(Application application) {
    }

    public void activityCreate(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }

    public void activityDestory(Activity activity) {
    }

    public void activityResume(Activity activity) {
    }

    public void activityPause(Activity activity) {
    }

    public void setUserUniqueID(Context context, String uid) {
        userUniqueId = uid;
    }

    public void register(Context context, LoginMessage message) {
        registered.add(message == null ? null : message.getUid());
    }

    public String getUserUniqueID() {
        return userUniqueId;
    }

    public List<String> getRegistered() {
        return registered;
    }
}
