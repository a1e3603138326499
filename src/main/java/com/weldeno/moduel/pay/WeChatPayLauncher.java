package com.weldeno.moduel.pay;

import android.app.Activity;

import com.tokenpay.wechat.TokenPay;

/**
 * 微信支付（支付方式 25）。把服务端下发的 token_id 交给微信支付插件；插件的结果和 23 的一样经
 * onActivityResult → WeldeNo.handleCHPayStatus 回来，由 WeChatAltPayLauncher.handleResult 认领。
 */
public class WeChatPayLauncher {

    public static void launch(Activity activity, String tokenId) {
        TokenPay.pay(activity, tokenId);
    }
}
