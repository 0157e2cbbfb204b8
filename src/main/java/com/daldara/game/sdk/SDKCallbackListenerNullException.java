/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package com.daldara.game.sdk;

/**
 * SDK回调监听器listener为空
 */
public class SDKCallbackListenerNullException extends Exception {
    public SDKCallbackListenerNullException(String message) {
        super(message);
    }
}
