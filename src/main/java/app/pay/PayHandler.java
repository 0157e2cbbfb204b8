/*
 * Base for payment channels. pay stores the caller's callback and either launches a separate
 * package or, by payType, takes the app, web or scheme path that subclasses implement. Results
 * come back asynchronously: sendResult posts the result code as the message id through
 * MessageDispatcher, and onResult hands it and the message to the callback.
 */
package app.pay;

import app.core.Logger;
import app.core.MessageDispatcher;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PayHandler implements MessageDispatcher.MessageListener {

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILURE = 2;
    public static final int RESULT_CANCEL = 3;

    public static final int TYPE_APP = 1;
    public static final int TYPE_WAP = 2;
    public static final int TYPE_SCHEME = 3;

    public interface ResultCallback {
        void onPayFinished(int result, String msg);
    }

    public ResultCallback callback;
    public String packageName;
    public int payType;

    public final void setPayType(int type) {
        payType = type;
    }

    @Override
    public void onResult(int msgId, int arg0, int arg1, Object data) {
        if (null != callback) {
            Logger.logError("pay result demo wx PayCallback");
            // msgId carries the RESULT_ code posted by sendResult; a null message becomes an empty
            // string, and with no callback the result is dropped.
            callback.onPayFinished(msgId, null == data ? "" : (String) data);
        }
    }

    public void sendResult(int resultCode, String msg) {
        MessageDispatcher.postMain(this, resultCode, 0, 0, msg);
    }

    public abstract boolean isExternal();

    public abstract boolean payByWebUrl(Activity context, JSONObject params);

    public abstract boolean payWithAppParams(Activity context, JSONObject params);

    public abstract boolean payMiniProgram(Activity activity, String params);

    public boolean payWithUrl(Activity context, String url) {
        return false;
    }

    public void setPackageName(String name) {
        packageName = name;
    }

    public boolean hasPackageName() {
        return null != packageName;
    }

    public boolean launchPackage(Activity context, String params) {
        return false;
    }

    /**
     * A set package name wins over payType and receives the raw params string. APP and WAP parse
     * params as JSON, while SCHEME passes it unparsed; malformed JSON or an unknown payType
     * returns false. The callback is stored first so that results posted later find it.
     */
    public final boolean pay(Activity context, String params, ResultCallback callback) {

        this.callback = callback;
        if (hasPackageName()) {
            return launchPackage(context, params);
        }
        else {
            try {

                if (TYPE_APP == payType) {
                    return payWithAppParams(context, new JSONObject(params));
                }
                else if (TYPE_WAP == payType) {
                    return payByWebUrl(context, new JSONObject(params));
                }
                else if (TYPE_SCHEME == payType) {
                    return payMiniProgram(context, params);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    public void handleIntent(Intent intent) {

    }
}
