package com.daldara.game.common.volley;

import com.android.volley.VolleyError;

import java.util.Map;

/**
 * Listener of a {@link ByteArrayRequest}: the transport error, or the status, headers and body of the answer.
 */
public interface ResponseListener<T> {
    void onError(VolleyError error);

    void onResponse(int statusCode, Map<String, String> headers, T result);
}
