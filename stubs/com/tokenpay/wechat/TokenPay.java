/*
 * Stand-in for the WeChat pay plugin that takes the platform's token_id (an aggregator's SDK, a
 * billing service, not rebuilt; the code never names it): only what the WeChat launchers call.
 * pay() opens the plugin's pay screen with startActivityForResult; the plugin answers in the result
 * Intent's extra EXTRA_RESULT ("success", "fail" or "cancel"), which reaches the game activity's
 * onActivityResult. Nothing is paid here: until a result Intent is handed back (in tests, by the
 * test itself) there is no payment.
 */
package com.tokenpay.wechat;

import android.app.Activity;
import android.content.Intent;

public class TokenPay {

    public static final String ACTION_PAY = "com.tokenpay.wechat.PAY";
    public static final int REQUEST_PAY = 0x7770;
    public static final String EXTRA_TOKEN_ID = "token_id";
    /** The result extra: "success", "fail" or "cancel". */
    public static final String EXTRA_RESULT = "tokenpay_result";

    public static void pay(Activity activity, String tokenId) {
        Intent intent = new Intent(ACTION_PAY);
        intent.putExtra(EXTRA_TOKEN_ID, tokenId);
        activity.startActivityForResult(intent, REQUEST_PAY);
    }
}
