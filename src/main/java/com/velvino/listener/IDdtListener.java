package com.velvino.listener;

/**
 * onSuccess must be implemented; onLoadH5Url is an optional no-op.
 */
public abstract class IDdtListener<T> {
    /**
     * 接口访问成功
     *
     * @param data 返回数据
     * @return void
     */
    public abstract void onSuccess(T data);

    /**
     * 返回需要访问的H5页面
     *
     * @param url 地址
     * @return void
     */
    public void onLoadH5Url(String url, String type) {
    }
}
