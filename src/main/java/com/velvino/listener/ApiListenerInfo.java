package com.velvino.listener;

/**
 * onSuccess does nothing by default, so subclasses override only what they need.
 */
public class ApiListenerInfo{
	/**
	 * 请求成功回调 
	 * @param data 返回的数据
	 */
	public void onSuccess(Object data){
		
	}

}
