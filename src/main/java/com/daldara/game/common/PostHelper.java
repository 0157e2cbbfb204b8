/*
 * Exposes HttpHelper.post as sendPost, with the same arguments and callback behaviour.
 */
package com.daldara.game.common;

import java.util.Map;

public class PostHelper extends HttpHelper {
    public static void sendPost(final String url, final Map<String,String> params, final RequestCallback callback) {
        post(url, params, callback);
    }
}
