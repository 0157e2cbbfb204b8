/*
 * Loads an ads PlatformSdk implementation named in the asset daldara_ads_plugin_config.xml. One
 * shared loader comes from getInstance. init must run with a Context before getAdsPlatformSdk, or
 * no config is found and null is returned. readConfig parses the XML into an AdsSdkPluginConfig,
 * and getAdsPlatformSdk loads the named class by reflection and returns a new instance on each
 * call.
 */
package com.daldara.game.sdk.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.daldara.game.sdk.DaldaRaSdkManager;
import com.daldara.game.sdk.api.PlatformSdk;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 根据assets中的配置加载第三方ads渠道的实现类
 */
public class AdsSdkPluginLoader {

    /**
     * Created lazily with double-checked locking in getInstance.
     */
    private static AdsSdkPluginLoader instance;

    private AdsSdkPluginConfig config;

    public static AdsSdkPluginLoader getInstance(){
        if (instance==null){
            synchronized (AdsSdkPluginLoader.class){
                if (instance==null){
                    instance = new AdsSdkPluginLoader();
                }
            }
        }

        return instance;
    }

    /**
     * Reads the asset only while config is null, so a failed read, which yields null, is retried
     * on the next call, while a successful read is kept for the loader's life.
     */
    public void init(Context context){
        if (config==null){
            config = readConfig(context);
        }
    }


    public PlatformSdk getAdsPlatformSdk() {
        if (config == null) {
            Log.i(DaldaRaSdkManager.TAG, "不存在第三方ads渠道");
            return null;
        }

        Log.i(DaldaRaSdkManager.TAG, "存在第三方ads渠道");

        String pluginImplName = config.getPluginImplName();
        Log.i(DaldaRaSdkManager.TAG, "AdsSdkPlugin > getAdsPlatformSdk() > pluginImplName = " + pluginImplName);
        if (!TextUtils.isEmpty(pluginImplName)) {
            Class<?> platformSdkImpl = null;
            // Catching Throwable means any failure to load, cast or access the class, including
            // errors thrown while loading it, is logged and ends in a null return.
            try {
                platformSdkImpl = Class.forName(pluginImplName);

                Log.i(DaldaRaSdkManager.TAG, "AdsSdkPlugin > getAdsPlatformSdk() > platformSdkImpl(Class) = " + platformSdkImpl);

                if (platformSdkImpl != null) {
                    PlatformSdk autoPlatformSdk = null;
                    try {
                        autoPlatformSdk = (PlatformSdk) platformSdkImpl.newInstance();
                    } catch (InstantiationException e) {
                        Log.i(DaldaRaSdkManager.TAG, "crash e = "+e.toString());
                    }
                    return autoPlatformSdk;
                }
            } catch (Throwable e) {
                Log.i(DaldaRaSdkManager.TAG, "AdsSdkPlugin > getAdsPlatformSdk() > e = " + e.toString());
            }
        }

        return null;
    }

    private AdsSdkPluginConfig readConfig(Context context) {
        InputStream xml = null;
        try {
            xml = context.getAssets().open("daldara_ads_plugin_config.xml");
            AdsSdkPluginConfig mConfig = new AdsSdkPluginConfig();

            DocumentBuilderFactory domFac = DocumentBuilderFactory.newInstance();
            DocumentBuilder domBuilder = domFac.newDocumentBuilder();

            Document doc = domBuilder.parse(xml);
            Element root = doc.getDocumentElement();


            NodeList rootNodeList = root.getChildNodes();
            // Only direct children of the root are checked, and whitespace text nodes never match;
            // e.g. <config><pluginImplName>com.example.AdsImpl</pluginImplName></config> yields
            // that class name, while a missing element leaves the name null.
            for (int i = 0; i < rootNodeList.getLength(); i++) {
                Node mNode = rootNodeList.item(i);
                if ("pluginImplName".equals(mNode.getNodeName())) {
                    // An empty element has no first child, so this throws, the catch below logs it
                    // and readConfig returns null.
                    mConfig.setPluginImplName(mNode.getFirstChild().getNodeValue());
                    break;
                }
            }

            Log.i(DaldaRaSdkManager.TAG, "AdsSdkPlugin > readConfig2Obj() > AdsSdkPluginConfig = " + mConfig);
            return mConfig;
        } catch (Exception e) {
            Log.i(DaldaRaSdkManager.TAG, "AdsSdkPlugin > readConfig2Obj() e = " + e.toString());
        } finally {
            if (xml != null) {
                try {
                    xml.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }
}
