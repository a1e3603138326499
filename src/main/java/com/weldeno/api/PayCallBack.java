package com.weldeno.api;

/**
 * 支付结果回调。
 */
public interface PayCallBack {

    /** @param orderNo SDK 订单号 */
    void success(String orderNo);

    void failed(String msg);
}
