/*
 * Sends two kinds of verify-code requests through HttpClient, each built on baseParams' channel,
 * device and product ids. load decodes the base64 captcha image from the reply into an ImageView
 * and clears the view on error. sendSmsCode hands the reply text, or the error code and message,
 * to a PasswordListener. Both replies are read by the shared TEXT parser.
 */
package app.pay;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.core.AppUtils;
import app.core.DeviceInfo;
import app.pay.listener.PasswordListener;
import app.pay.net.HttpClient;
import app.pay.net.RequestCallback;
import app.pay.net.parser.ResponseParser;
import app.user.PaySdk;

import org.json.JSONObject;

import java.util.TreeMap;

/**
 * Verify codes from the pay server: the captcha image of a verify-code dialog (type "1" register,
 * "2" quick register, "3" login, "4" password) and the SMS code sent to a phone.
 */
public class ImageLoader {
    /**
     * Prefers data.image, then data.message, then "". For example, {"message":"ok"} gives "ok" and
     * {} gives "".
     */
    private static final ResponseParser<String> TEXT = new ResponseParser<String>() {
        @Override
        public String parse(JSONObject data) {
            return data.optString("image", data.optString("message", ""));
        }
    };

    private TreeMap<String, String> baseParams(String deviceId) {
        // A TreeMap keeps keys sorted, and HttpClient.sign copies it and walks it in that order to
        // build the signed text.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("channel_id", PaySdk.getInstance().getChannelId());
        params.put("device_id", deviceId);
        params.put("product_id", PaySdk.getInstance().getProductId());
        return params;
    }

    public void load(String captchaType, final ImageView view) {
        // Login sends the preference device id, the other requests the persistent one.
        TreeMap<String, String> params = baseParams("3".equals(captchaType) ? DeviceInfo.getDeviceId() : DeviceInfo.getPersistentId());
        params.put("captcha_type", captchaType);
        HttpClient.getInstance().request("https://api.paysdk.example/v1/user/captcha", params, TEXT, new RequestCallback<String>() {
            @Override
            public void onSuccess(int requestId, String image) {
                // If decoding yields no bitmap, the view keeps its current image. Only a request
                // error clears it.
                Bitmap bitmap = AppUtils.decodeBase64Bitmap(image);
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onError(int requestId, int errorCode, String message) {
                view.setImageDrawable(null);
            }
        });
    }

    public void sendSmsCode(String phone, final PasswordListener<String> callback) {
        // The SMS request always uses the persistent id, while load uses the preference id for
        // type "3".
        TreeMap<String, String> params = baseParams(DeviceInfo.getPersistentId());
        params.put("mobile_phone", phone);
        HttpClient.getInstance().request("https://api.paysdk.example/v1/user/send_sms", params, TEXT, new RequestCallback<String>() {
            @Override
            public void onSuccess(int requestId, String message) {
                callback.onSuccess(message);
            }

            @Override
            public void onError(int requestId, int errorCode, String message) {
                callback.onFailure(errorCode, message);
            }
        });
    }
}
