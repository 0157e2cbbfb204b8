package com.daldara.game.common.volley.a;

import com.android.volley.VolleyError;

import java.util.Map;

/**
 * Listener of a {@link d} request: the transport error, or the status, headers and body of the answer.
 */
public interface c<T> {
    void a(VolleyError error);

    void a(int statusCode, Map<String, String> headers, T result);
}
