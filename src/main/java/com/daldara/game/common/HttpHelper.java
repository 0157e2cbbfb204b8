/*
 * A static POST helper that sends each request through the shared RequestManager queue with a
 * Volley byte-array request. The caller's RequestCallback gets onStart right away, on the calling
 * thread, before queuing. Later it gets exactly one of onSuccess or onFailure, then onFinish,
 * unless the callback is null.
 */
package com.daldara.game.common;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.daldara.game.common.volley.ByteArrayRequest;
import com.daldara.game.common.volley.ResponseListener;

import java.util.Map;

public class HttpHelper {

    /**
     * Set when the class loads, and requireInstance throws unless
     * RequestManager.getInstance(Context) ran first. The first use of HttpHelper must therefore
     * come after that setup.
     */
    private static final RequestManager manager = RequestManager.requireInstance();

    public static void post(String url, Map<String,String> params, RequestCallback callback) {
        if (callback != null) {
            callback.onStart();
        }

        manager.add(new ByteArrayRequest(Request.Method.POST, url, params, new ResponseHandler(callback)));
    }


    private static class ResponseHandler implements ResponseListener<byte[]>{
        private RequestCallback callback;

        public ResponseHandler(RequestCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onError(VolleyError error) {
            if (callback == null) {
                return;
            }

            // Transport-level errors report status -1 with no headers or body, and the VolleyError
            // is the cause.
            callback.onFailure(-1, null, null, error);
            callback.onFinish();
        }

        @Override
        public void onResponse(int statusCode, Map<String, String> headers, byte[] result) {
            if (callback == null) {
                return;
            }

            // Only 2xx counts as success: 204 goes to onSuccess, while 304 or 500 goes to
            // onFailure with a null error.
            if (statusCode >= 200 && statusCode < 300 ) {
                callback.onSuccess(statusCode, headers, result);
            } else {
                callback.onFailure(statusCode, headers, result, null);
            }


            callback.onFinish();
        }
    }
}
