package com.brariria.imjczvat.web;

import okhttp3.Call;

/**
 * OkhttpUtil的请求回调。两个方法都在主线程调用，可直接操作界面。
 *
 * @param <T> 响应结果的类型
 */
public abstract class CallBackUtil<T> {

    /**
     * 网络错误或服务器返回非2xx时回调
     */
    public abstract void onFailure(Call call, Exception e);

    /**
     * 请求成功时回调，response不为null
     */
    public abstract void onResponse(T response);

    /**
     * 以字符串形式返回响应体
     */
    public static abstract class CallBackString extends CallBackUtil<String> {
    }
}
