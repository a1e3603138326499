package com.weldeno.callback;

/**
 * 异步结果回调。网络请求的回调都在主线程执行。
 */
public interface ResultCallback<T> {

    void onSuccess(T data);

    /**
     * @param code 服务端状态码，本地错误为 0
     * @param msg  给用户看的错误信息
     */
    void onFailure(int code, String msg);
}
