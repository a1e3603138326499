package com.weldeno.moduel.pay;

import android.app.Activity;
import android.os.Bundle;

import com.tokenpay.wechat.TokenPay;
import com.weldeno.ui.widget.ToastUtil;

/**
 * 微信支付（支付方式 23）。把服务端下发的 token_id 交给微信支付插件；插件的结果经游戏的
 * onActivityResult → WeldeNo.handleCHPayStatus 回到 handleResult（25 的结果也在这里）。
 */
public class WeChatAltPayLauncher {

    public static void launch(Activity activity, String tokenId) {
        TokenPay.pay(activity, tokenId);
    }

    /** 只认微信支付插件的结果（success / fail / cancel），其它 Bundle 不理 */
    public static void handleResult(Activity activity, Bundle data) {
        String result = data.getString(TokenPay.EXTRA_RESULT);
        if (result == null) {
            return;
        }
        if ("success".equals(result)) {
            ToastUtil.show(activity, "支付成功");
            PayResultDispatcher.dispatchResult(PayResultDispatcher.getOrderNo(), true);
        } else {
            String msg = "cancel".equals(result) ? "支付取消" : "支付失败";
            ToastUtil.show(activity, msg);
            PayResultDispatcher.dispatchResult(msg, false);
        }
    }
}
