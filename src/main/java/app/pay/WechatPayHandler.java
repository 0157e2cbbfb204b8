/*
 * WeChat implementation of PayHandler using the WeChat open SDK. App payments build a PayReq from
 * server-issued fields, and web payments open a mini program, a scheme or a pay URL. Scheme
 * payments launch a mini program with the whole request in its path, and a configured package is
 * started with the request in a custom-scheme URI. Outcomes arrive through handleIntent, which
 * lets the SDK call onResp, where the error code becomes a RESULT_ constant.
 */
package app.pay;

import app.core.AppUtils;
import app.core.DeviceInfo;
import app.core.Logger;
import app.core.ResourceUtil;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ralvador.pay.WebSimpleActivity;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatPayHandler extends PayHandler implements IWXAPIEventHandler {

  @Override
  public void handleIntent(Intent intent) {
    Logger.logError("pay result demo wx handlePayIntent");
    // The SDK parses the intent and calls back onReq or onResp on this handler.
    IWXAPI iwxapi = WXAPIFactory.createWXAPI(DeviceInfo.getContext(), null);
    iwxapi.handleIntent(intent, this);
  }

  @Override
  public boolean isExternal() {
    // These modes finish outside the app, in a web page, WeChat or another package; APP mode
    // reports back through onResp.
    return payType == TYPE_WAP || payType == TYPE_SCHEME || hasPackageName();
  }

  @Override
  public boolean launchPackage(Activity context, String params) {
    try {
      Intent intent = new Intent();
      // Targets the package's .MainActivity explicitly; the URI host is this app's package, and
      // the params are percent-encoded into the params query.
      ComponentName comp = new ComponentName(packageName, packageName + ".MainActivity");
      intent.setComponent(comp);
      intent.setAction(Intent.ACTION_VIEW);
      Uri uri = Uri.parse("xiyoupay://" + context.getPackageName() + "/pay?params=" + Uri.encode(params));
      intent.setData(uri);
      context.startActivity(intent);
      return true;
    } catch (Exception e) {
    }
    return false;
  }

  @Override
  public boolean payByWebUrl(Activity context, JSONObject params) {
    try {
      // Order of preference: a mini_scheme link, then a mini program from the wx_app fields, then
      // wap_pay_url. A missing wap_pay_url or referer throws, and the method returns false.
      String scheme = params.optString("mini_scheme", null);
      if (scheme == null) {
        // Falls through to the web URL when the mini program fields are incomplete or the SDK
        // refuses the request.
        if (launchMiniProgram(context, params)) {
          return true;
        }
        String url = params.getString("wap_pay_url");
        String referer = params.getString("referer");
        if (0 == url.length()) {
          return false;
        }
        // The prefix also matches https; such URLs open in the in-app web page with a localized
        // title and the referer.
        if (url.startsWith("http")) {
          String title = AppUtils.getString(ResourceUtil.getStringId("xiyoupay_pay_wx"));
          WebSimpleActivity.start(context, title, url, referer);
          return true;
        } else {
          return AppUtils.openUrl(context, url);
        }
      } else {
        return AppUtils.openUrl(context, scheme);
      }
    } catch (JSONException e) {
      return false;
    }
  }

  @Override
  public boolean payWithAppParams(Activity context, JSONObject params) {
    try {
      // All seven fields are required; getString throws on any missing one, and the method returns
      // false.
      String appId = params.getString("appid");
      String partnerId = params.getString("partnerid");
      String prepayId = params.getString("prepayid");
      String nonceStr = params.getString("noncestr");
      String packageValue = params.getString("package");
      String timeStamp = params.getString("timestamp");
      String sign = params.getString("sign");

      IWXAPI wxapi = WXAPIFactory.createWXAPI(context.getApplicationContext(), null);
      // The app id must be registered with the SDK before sendReq.
      wxapi.registerApp(appId);
      PayReq request = new PayReq();
      request.appId = appId;
      request.partnerId = partnerId;
      request.prepayId = prepayId;
      request.packageValue = packageValue;
      request.nonceStr = nonceStr;
      request.timeStamp = timeStamp;
      request.sign = sign;

      // true only means the request reached the SDK; the payment outcome arrives later in onResp.
      return wxapi.sendReq(request);
    } catch (JSONException e) {
      return false;
    }
  }

  @Override
  public boolean payMiniProgram(Activity activity, String params) {

    try {
      JSONObject json = new JSONObject(params);
      String appId = json.getString("appid");
      String originalId = json.getString("miniuser");
      String path = json.getString("minipath");

      IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
      WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
      req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
      req.userName = originalId;
      // The full params JSON is URL-encoded into the path query: {"a":1} becomes
      // %7B%22a%22%3A1%7D, giving path?appPayRequest=%7B%22a%22%3A1%7D.
      String encode = URLEncoder.encode(params, "UTF-8");
      req.path = path + "?appPayRequest=" + encode;
      return api.sendReq(req);
    } catch (Exception e) {

    }

    return false;
  }

  @Override
  public void onReq(BaseReq baseReq) {

  }

  @Override
  public void onResp(BaseResp baseResp) {
    Logger.logError("" + baseResp.errCode);
    int result;
    // Only ERR_OK and ERR_USER_CANCEL get their own results; every other code is a failure. errStr
    // goes along as the message, and onResult turns a null one into an empty string.
    switch (baseResp.errCode) {
      case BaseResp.ErrCode.ERR_OK:
        result = RESULT_SUCCESS;
        break;
      case BaseResp.ErrCode.ERR_USER_CANCEL:
        result = RESULT_CANCEL;
        break;
      default:
        result = RESULT_FAILURE;
        break;
    }
    sendResult(result, baseResp.errStr);
  }

  /**
   * Needs wx_app, mini_user and mini_path all present; unlike payMiniProgram, it passes the path
   * unchanged.
   */
  private boolean launchMiniProgram(Activity context, JSONObject params) {
    String appId = params.optString("wx_app", null);
    String originalId = params.optString("mini_user", null);
    String path = params.optString("mini_path", null);
    if (appId == null || originalId == null || path == null) {
      return false;
    }
    IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
    req.userName = originalId;
    req.path = path;
    return api.sendReq(req);
  }

}
