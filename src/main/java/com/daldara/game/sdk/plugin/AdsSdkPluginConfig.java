package com.daldara.game.sdk.plugin;

/**
 * Holds the class name read from daldara_ads_plugin_config.xml; null when the element is absent.
 */
public class AdsSdkPluginConfig {
    private String pluginImplName;

    public String getPluginImplName() {
        return pluginImplName;
    }

    public void setPluginImplName(String pluginImplName) {
        this.pluginImplName = pluginImplName;
    }

    @Override
    public String toString() {
        return "AdsSdkPluginConfig{" +
                "pluginImplName='" + pluginImplName + '\'' +
                '}';
    }
}
