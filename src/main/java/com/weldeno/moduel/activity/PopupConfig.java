/*
 * Public-field data carrier that ContentPanel.showPayPanel passes straight to the host.
 */
package com.weldeno.moduel.activity;

public class PopupConfig {

    public int type;
    public String msgId;
    public String rewardId;
    public String productName;
    public String paySort;
    public float money;
}
