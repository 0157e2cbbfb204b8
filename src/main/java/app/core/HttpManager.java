/*
 * Runs asynchronous GET and form POST requests on one OkHttp client and delivers each result to
 * its caller on the main thread. Every request gets an integer id that keys both the pending call
 * and its callback. OkHttp's background callbacks pass the id through MessageDispatcher.postMain,
 * and onResult then looks up the callback, invokes it and drops both entries. Cancelling removes
 * the entries first, so a result that still arrives finds no callback and is ignored.
 */
package app.core;

import android.util.SparseArray;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpManager implements MessageDispatcher.MessageListener {
    public static interface HttpCallback {
        public void onSuccess(int id, String respData);
        public void onFailure(int id, String error);
    }

    /**
     * Message codes passed as the what value through MessageDispatcher and matched in onResult.
     */
    public final int TYPE_SUCCESS = 1;
    public final int TYPE_FAILURE = 2;

    /**
     * Next id to hand out; it wraps to 0 before overflowing, so ids run from 0 to
     * Integer.MAX_VALUE - 1.
     */
    public int nextRequestId = 0;

    public OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(12000, TimeUnit.MILLISECONDS)
            .writeTimeout(12000, TimeUnit.MILLISECONDS)
            .build();

    /**
     * Both arrays are keyed by request id and stay in step: entries are added together when a
     * request is enqueued and removed together by removeRequest.
     */
    public SparseArray<Call> calls = new SparseArray<>();
    public SparseArray<HttpCallback> callbacks = new SparseArray<>();

    public HttpManager() {

    }

    private int enqueueGet(String url, HttpCallback callback) {
        if (nextRequestId == Integer.MAX_VALUE) nextRequestId = 0;
        final int requestId = nextRequestId++;

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        final Call call = client.newCall(request);
        calls.put(requestId, call);
        callbacks.put(requestId, callback);

        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call c, IOException e) {
                notifyFailure(requestId, e.getMessage());
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                // A cancelled call delivers nothing here; cancel has already removed its callback.
                if (call.isCanceled()) return;

                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    notifyFailure(requestId, "responseBody is null");
                } else {
                    String respData = responseBody.string();
                    notifySuccess(requestId, respData);
                }
            }
        });
        return requestId;
    }

    /**
     * Builds the query by prefixing each pair with & and deleting the first character, so {a=1,
     * b=2} becomes url?a=1&b=2; values are appended exactly as given.
     */
    public int get(String url, Map<String, String> params, HttpCallback callback) {
        if (params == null || params.isEmpty()) {
            return enqueueGet(url, callback);
        } else {
            StringBuilder sb = new StringBuilder();
            for (String key : params.keySet()) {
                sb.append("&");
                sb.append(key);
                sb.append("=");
                sb.append(params.get(key));
            }
            return enqueueGet(url + "?" + sb.deleteCharAt(0).toString(), callback);
        }
    }

    public int post(String url, TreeMap<String, String> params, HttpCallback callback) {
        if (nextRequestId == Integer.MAX_VALUE) nextRequestId = 0;
        // With no url the callback runs at once on the calling thread, and the returned id is not
        // consumed, so the next request is given the same number.
        if (url == null) {
            callback.onFailure(nextRequestId, "url == null");
            return nextRequestId;
        }

        final int requestId = nextRequestId++;

        FormBody.Builder builder = new FormBody.Builder();
        // TreeMap iteration adds fields in key order; entries with null values are left out, and
        // null params send an empty form.
        if (params == null) params = new TreeMap<>();
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (value != null) {
                builder.add(key, value);
            }
        }
        FormBody formBody = builder.build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        final Call call = client.newCall(request);
        calls.put(requestId, call);
        callbacks.put(requestId, callback);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (call.isCanceled()) return;
                notifyFailure(requestId, e.getMessage());
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                if (call.isCanceled()) return;

                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    notifyFailure(requestId, "responseBody is null");
                } else {
                    String respData = responseBody.string();
                    notifySuccess(requestId, respData);
                }
            }

        });
        return requestId;
    }

    /**
     * Unknown or already finished ids are ignored, since their call is no longer in calls.
     */
    public void cancel(int requestId) {
        Call call = calls.get(requestId);
        if (call != null) {
            call.cancel();
            removeRequest(requestId);
        }
    }

    @Override
    public void onResult(int what, int arg1, int arg2, Object obj) {
        HttpCallback callback;
        switch (what) {
            case TYPE_SUCCESS:
                callback = callbacks.get(arg1);
                if (callback != null) {
                    callback.onSuccess(arg1, (String) obj);
                }
                break;
            case TYPE_FAILURE:
                callback = callbacks.get(arg1);
                if (callback != null) {
                    callback.onFailure(arg1, (String) obj);
                }
                break;
            default:
                return;
        }
        removeRequest(arg1);
    }

    private void notifySuccess(int requestId, String respData) {
        MessageDispatcher.postMain(this, TYPE_SUCCESS, requestId, 0, respData);
    }

    private void notifyFailure(int requestId, String error) {
        MessageDispatcher.postMain(this, TYPE_FAILURE, requestId, 0, error);
    }

    private void removeRequest(int requestId) {
        calls.remove(requestId);
        callbacks.remove(requestId);
    }
}
