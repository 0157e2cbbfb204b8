/*
 * Holds one process-wide Volley RequestQueue, created on the first getInstance(Context) call using
 * double-checked locking. requireInstance hands out that instance without a Context and throws if
 * none was created. add applies a fixed retry policy to every request before queuing it.
 */
package com.daldara.game.common;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {

    /**
     * volatile so that a thread seeing a non-null instance in the unlocked check also sees its
     * constructed queue.
     */
    private static volatile RequestManager instance;
    private RequestQueue requestQueue;

    /**
     * Only the first call's Context is used; the Context passed in later calls is ignored.
     */
    public static RequestManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager(context);
                }
            }
        }

        return instance;
    }

    public static RequestManager requireInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("no initialize");
        }

        return instance;
    }

    private RequestManager(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Adds the specified request to the global queue with the default retry policy.
     * @param req
     */
    public <T> void add(Request<T> req) {
        // Replaces any policy already on the request. The timeout is 8000 ms with one retry, and
        // with a backoff multiplier of 1 the retry also waits 8000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(
                8000, 1,
                1f));
        getRequestQueue().add(req);
    }
}
