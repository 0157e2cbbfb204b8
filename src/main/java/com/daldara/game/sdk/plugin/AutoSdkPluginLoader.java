/*
 * Loads an IPlatformSdk implementation named in the asset daldara_sdk_plugin_config.xml. A shared
 * instance comes from getInstance, and init reads the XML into an AutoSdkPluginConfig.
 * getAutoPlatformSdk then creates the named class by reflection. init must run with a Context
 * first, or getAutoPlatformSdk finds no config.
 */
package com.daldara.game.sdk.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.daldara.game.sdk.DaldaRaSdkManager;
import com.daldara.game.sdk.platform.IPlatformSdk;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 根据assets中的配置加载第三方渠道的实现类
 */
public class AutoSdkPluginLoader {

    /**
     * Created lazily with double-checked locking; all callers share one config.
     */
    private static AutoSdkPluginLoader instance;

    private AutoSdkPluginConfig config;

    public static AutoSdkPluginLoader getInstance() {
        if (instance == null) {
            synchronized (AutoSdkPluginLoader.class) {
                if (instance == null) {
                    instance = new AutoSdkPluginLoader();
                }
            }
        }

        return instance;
    }

    /**
     * A null result from readConfig leaves config null, so the next call tries the asset again; a
     * successful read is never replaced.
     */
    public void init(Context context) {
        if (config == null) {
            config = readConfig(context);
        }
    }

    /**
     * Builds a new IPlatformSdk on every call; null when there is no config, the name is blank, or
     * loading or instantiation fails.
     */
    public IPlatformSdk getAutoPlatformSdk() {
        if (config == null) {
            Log.i(DaldaRaSdkManager.TAG, "不存在第三方");
            return null;
        }

        Log.i(DaldaRaSdkManager.TAG, "存在第三方");

        String pluginImplName = config.getPluginImplName();
        Log.i(DaldaRaSdkManager.TAG, "AutoSdkPlugin > getAutoPlatformSdk() > pluginImplName = " + pluginImplName);
        if (!TextUtils.isEmpty(pluginImplName)) {
            Class<?> platformSdkImpl = null;
            // Only Exceptions are caught here, such as a missing class, a failed cast or an
            // inaccessible constructor; Errors raised while loading or initializing the class
            // reach the caller.
            try {
                platformSdkImpl = Class.forName(pluginImplName);

                Log.i(DaldaRaSdkManager.TAG, "AutoSdkPlugin > getAutoPlatformSdk() > platformSdkImpl(Class) = " + platformSdkImpl);

                if (platformSdkImpl != null) {
                    IPlatformSdk autoPlatformSdk = null;
                    try {
                        // The named class must implement IPlatformSdk and have a no-argument
                        // constructor.
                        autoPlatformSdk = (IPlatformSdk) platformSdkImpl.newInstance();
                    } catch (InstantiationException e) {
                        Log.i(DaldaRaSdkManager.TAG, "crash e = "+e.toString());
                    }
                    // Stays null when construction throws InstantiationException, e.g. for an
                    // abstract class or an interface.
                    return autoPlatformSdk;
                }
            } catch (Exception e) {
                Log.i(DaldaRaSdkManager.TAG, "AutoSdkPlugin > getAutoPlatformSdk() > e = " + e.toString());
            }
        }

        return null;
    }

    private AutoSdkPluginConfig readConfig(Context context) {
        InputStream xml = null;
        try {
            // A missing asset throws IOException, which the catch turns into a log line and a null
            // return.
            xml = context.getAssets().open("daldara_sdk_plugin_config.xml");
            AutoSdkPluginConfig mConfig = new AutoSdkPluginConfig();

            DocumentBuilderFactory domFac = DocumentBuilderFactory.newInstance();
            DocumentBuilder domBuilder = domFac.newDocumentBuilder();

            Document doc = domBuilder.parse(xml);
            Element root = doc.getDocumentElement();


            NodeList rootNodeList = root.getChildNodes();
            // Stops at the first direct child of the root named pluginImplName, ignoring nested or
            // later matches. If there is no such child, the config is returned with a null name.
            for (int i = 0; i < rootNodeList.getLength(); i++) {
                Node mNode = rootNodeList.item(i);
                if ("pluginImplName".equals(mNode.getNodeName())) {
                    // getFirstChild is null for an empty element, so the resulting exception makes
                    // readConfig return null instead of a config.
                    mConfig.setPluginImplName(mNode.getFirstChild().getNodeValue());
                    break;
                }
            }

            Log.i(DaldaRaSdkManager.TAG, "AutoSdkPlugin > readConfig2Obj() > AutoSdkPluginConfig = " + mConfig);
            return mConfig;
        } catch (Exception e) {
            Log.i(DaldaRaSdkManager.TAG, "AutoSdkPlugin > readConfig2Obj() e = " + e.toString());
        } finally {
            // The stream is closed on every path, including after parse failures.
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
