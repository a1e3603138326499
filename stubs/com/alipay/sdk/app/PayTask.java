/*
 * Stand-in for Alipay's mobile pay SDK (a billing service, not rebuilt): only what OrderPayTask
 * calls. pay() takes the client-signed order string of the "mobile.securitypay.pay" service and
 * blocks (off the UI thread) until the wallet answers, returning
 * "resultStatus={code};memo={text};result={order}". An order string missing its partner, trade
 * number, amount or RSA signature answers 4000 (failed). Otherwise nothing is paid: the answer is
 * 6001 (the user left without paying), unless a test has set {@link #paid} — the wallet's user
 * confirming that one payment — which answers 9000 and is used up.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PayTask {

    /** Set only by a test: the next payment is confirmed in the wallet. */
    public static volatile boolean paid;

    private static final List<String> ORDERS = new ArrayList<>();

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        synchronized (ORDERS) {
            ORDERS.add(orderInfo);
        }
        String status;
        String memo;
        if (field(orderInfo, "partner").isEmpty() || field(orderInfo, "out_trade_no").isEmpty()
                || field(orderInfo, "total_fee").isEmpty() || field(orderInfo, "sign").isEmpty()
                || !"RSA".equals(field(orderInfo, "sign_type"))) {
            status = "4000";
            memo = "订单信息错误";
        } else if (paid) {
            paid = false;
            status = "9000";
            memo = "";
        } else {
            status = "6001";
            memo = "用户中途取消";
        }
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + orderInfo + "}";
    }

    /** The order strings handed to the wallet, oldest first. */
    public static List<String> orders() {
        synchronized (ORDERS) {
            return new ArrayList<>(ORDERS);
        }
    }

    /** The value of key="value" in the order string, or "". */
    private static String field(String order, String key) {
        for (String pair : order.split("&")) {
            if (pair.startsWith(key + "=\"") && pair.endsWith("\"")) {
                return pair.substring(key.length() + 2, pair.length() - 1);
            }
        }
        return "";
    }
}
