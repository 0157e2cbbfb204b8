/*
 * Callback pair reporting a finished exit with data, or a failure message.
 */
package com.velvino.listener;

public interface IKLExitListener {
	public void exitSuccess(String data);
	public void fail(String msg);
}
