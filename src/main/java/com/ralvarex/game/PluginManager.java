/*
 * Loads a fixed set of plugin classes by reflection into a map keyed by name, and passes Android
 * lifecycle and activity callbacks on to each of them. getInstance builds one shared manager on
 * first use, and its constructor fills the map, so every later call sees the same plugins. init,
 * with either an activity or the application, hands that context to each plugin.
 * executePluginMethod routes a call by plugin name and function name to a single plugin. The host
 * is expected to forward each lifecycle event to the matching method here.
 */
package com.ralvarex.game;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ralvarex.game.plugins.Plugin;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.cocos2dx.lua.AppActivity;

public class PluginManager {

    /**
     * Public and set lazily by getInstance; reading it directly before the first getInstance call
     * gives null.
     */
    public  static PluginManager     instance;
    public  static final String      PACKAGE_NAME = "com.ralvarex.game.plugins.";
    /**
     * Keys are the short names from the constructor's list, such as "QRCode"; values are instances
     * of the class named by PACKAGE_NAME plus that key.
     */
    public HashMap<String, Plugin>   mPluginMap  = new HashMap<String, Plugin>();

    private Activity                 mActivity = null;

    public PluginManager() {
        try {
            // Colon-separated short class names; for example "QRCode" is loaded as
            // com.ralvarex.game.plugins.QRCode, which needs a public no-arg constructor and must
            // be a Plugin.
            String pluginList = "JPush:GameRequestHelper:Talking:WechatShare:QRCode";
            String[] pluginNames = pluginList.split(":");
            // One failing name ends the loop through the catch below: plugins put before it stay
            // in the map, and names after it are never loaded.
            for (int i = 0; i < pluginNames.length; i++) {
                Object plugin = Class.forName(PACKAGE_NAME + pluginNames[i]).newInstance();
                mPluginMap.put(pluginNames[i], (Plugin) plugin);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static PluginManager getInstance()
    {
        if (instance == null) {
            instance = new PluginManager();
        }

        return instance;
    }

    public void init(Activity activity)
    {
        mActivity = activity;
        // HashMap iteration order, not the order of the constructor's list, decides which plugin
        // gets a callback first; the same holds for every loop below.
        for(Map.Entry<String, Plugin> entry : mPluginMap.entrySet()) {
            Plugin plugin = entry.getValue();
            plugin.init(activity);
        }
    }

    public Plugin getPlugin(String strName) {
        return mPluginMap.get(strName);
    }

    /**
     * pluginName must be a loaded key; otherwise getPlugin returns null and the execute call
     * throws NullPointerException.
     */
    public void executePluginMethod(String pluginName, String functionName, Vector vctParam)
    {
        Plugin plugin = getPlugin(pluginName);
        plugin.execute(functionName, vctParam);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        for(Map.Entry<String, Plugin> entry : mPluginMap.entrySet()) {
            Plugin plugin = entry.getValue();
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onCreate(AppActivity activity)
    {
        for(Map.Entry<String, Plugin> entry : mPluginMap.entrySet()) {
            Plugin plugin = entry.getValue();
            plugin.onCreate();
        }
    }

    public void onStart() {
        for(Map.Entry<String, Plugin> entry : mPluginMap.entrySet()) {
            Plugin plugin = entry.getValue();
            plugin.onStart();
        }
    }

    public void onRestart() {
        for(Map.Entry<String, Plugin> entry : mPluginMap.entrySet()) {
            Plugin plugin = entry.getValue();
            plugin.onRestart();
        }
    }

    public void onPause() {
        for(Map.Entry<String, Plugin> entry : mPluginMap.entrySet()) {
            Plugin plugin = entry.getValue();
            plugin.onPause();
        }
    }

    public void onResume() {
        for(Map.Entry<String, Plugin> entry : mPluginMap.entrySet()) {
            Plugin plugin = entry.getValue();
            plugin.onResume();
        }
    }

    public void onStop() {
        for(Map.Entry<String, Plugin> entry : mPluginMap.entrySet()) {
            Plugin plugin = entry.getValue();
            plugin.onStop();
        }
    }

    public void onDestroy() {

        for(Map.Entry<String, Plugin> entry : mPluginMap.entrySet()) {
            Plugin plugin = entry.getValue();
            plugin.onDestroy();
        }

    }

    public void onNewIntent(Intent intent) {
        for(Map.Entry<String, Plugin> entry : mPluginMap.entrySet()) {
            Plugin plugin = entry.getValue();
            plugin.onNewIntent(intent);
        }
    }

    /**
     * Application-level counterpart of init(Activity); it does not set mActivity.
     */
    public void init(Application application) {
        for(Map.Entry<String, Plugin> entry : mPluginMap.entrySet()) {
            Plugin plugin = entry.getValue();
            plugin.init(application);
        }
    }

}
