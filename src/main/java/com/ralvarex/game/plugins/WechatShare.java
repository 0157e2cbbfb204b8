package com.ralvarex.game.plugins;

import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Vector;

/**
 * WeChat share through the WeChat OpenSDK: "shareToMomment" [text, scene] sends text to Moments
 * when scene is "moment", else to a chat. Shows a toast when WeChat is not installed.
 */
public class WechatShare extends Plugin {

    @Override
    public Object execute(String functionName, Vector params) {
        if ("shareToMomment".equals(functionName)) {
            IWXAPI api = WXAPIFactory.createWXAPI(mActivity, null);
            if (!api.isWXAppInstalled()) {
                Toast.makeText(mActivity, "not install wechat", Toast.LENGTH_SHORT).show();
                return false;
            }
            String text = (String) params.get(0);
            WXMediaMessage message = new WXMediaMessage(new WXTextObject(text));
            message.description = text;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "share" + System.currentTimeMillis();
            req.message = message;
            req.scene = "moment".equals(params.get(1)) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            return api.sendReq(req);
        }
        return null;
    }
}
