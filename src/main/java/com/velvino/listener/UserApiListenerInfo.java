/*
 * Single callback that receives logout data as an untyped Object.
 */
package com.velvino.listener;

public interface UserApiListenerInfo {
	public void onLogout(Object json);
}
