/* Stand-in for TalkingData's items (see TalkingDataGA): records each call. */
package com.tendcloud.tenddata;

public class TDGAItem {

    public static void onPurchase(String item, int number, double priceInVirtualCurrency) {
        TalkingDataGA.record("onPurchase item=" + item + " number=" + number + " price=" + priceInVirtualCurrency);
    }

    public static void onUse(String item, int number) {
        TalkingDataGA.record("onUse item=" + item + " number=" + number);
    }
}
