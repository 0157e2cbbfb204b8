package com.daldara.game.sdk;

/**
 * SDK 结果回调
 */
public interface ResultCallback {
    /**
     * SDK 的回调，Result 在方法的形参中
     *
     * @param resultCode 调用SDK的结果Code码
     * @param resultMsg 如果调用SDK有异常，有对应的异常描述信息
     */
    void onResult(int resultCode, String resultMsg);
}
