package com.daldara.game.sdk.plugin;

/**
 * Holds the class name read from daldara_sdk_plugin_config.xml; null when the element is absent.
 */
public class AutoSdkPluginConfig {
    private String pluginImplName;

    public String getPluginImplName() {
        return pluginImplName;
    }

    public void setPluginImplName(String pluginImplName) {
        this.pluginImplName = pluginImplName;
    }

    @Override
    public String toString() {
        return "AutoSdkPluginConfig{" +
                "pluginImplName='" + pluginImplName + '\'' +
                '}';
    }
}
