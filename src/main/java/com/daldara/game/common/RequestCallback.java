/*
 * HttpHelper calls these in order: onStart, then onSuccess or onFailure, then onFinish.
 */
package com.daldara.game.common;

import java.util.Map;

public interface RequestCallback {

	public void onStart();

	public void onSuccess(int statusCode, Map<String, String> headers, byte[] result);

	public void onFailure(int statusCode, Map<String, String> headers, byte[] result, Throwable error);

	public void onFinish();
}
