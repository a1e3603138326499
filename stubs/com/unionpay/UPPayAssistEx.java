/*
 * Stand-in for UnionPay's payment control (a billing service, not rebuilt): only what UnionPay
 * calls. startPay() opens the control's pay screen for the transaction number (tn) with
 * startActivityForResult; the control answers in the result Intent's extra "pay_result"
 * ("success", "fail" or "cancel"), which reaches the game activity's onActivityResult. Nothing is
 * paid here: until a result Intent is handed back (in tests, by the test itself) there is no payment.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    /** The action of the control's pay screen. */
    public static final String ACTION_PAY = "com.unionpay.uppay.PAY";
    public static final int REQUEST_PAY = 10;

    public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
        Intent intent = new Intent(ACTION_PAY);
        intent.putExtra("tn", orderInfo);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_PAY);
        return 0;
    }
}
