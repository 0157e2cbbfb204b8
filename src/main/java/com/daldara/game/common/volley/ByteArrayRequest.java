package com.daldara.game.common.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * Form request with a raw byte[] answer. The listener receives the status and headers along with the
 * body; an answer outside 2xx reaches it the same way, with its body when the server sent one.
 */
public class ByteArrayRequest extends Request<byte[]> {

    private final Map<String, String> params;
    private final ResponseListener<byte[]> listener;
    private NetworkResponse response;

    public ByteArrayRequest(int method, String url, Map<String, String> params, ResponseListener<byte[]> listener) {
        super(method, url, null);
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        this.response = response;
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] result) {
        listener.onResponse(response.statusCode, response.headers, result);
    }

    @Override
    public void deliverError(VolleyError error) {
        if (error.networkResponse != null) {
            listener.onResponse(error.networkResponse.statusCode, error.networkResponse.headers, error.networkResponse.data);
        } else {
            listener.onError(error);
        }
    }
}
