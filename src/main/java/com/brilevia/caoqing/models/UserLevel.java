/*
 * Read-only account-level data: viper and amounts such as minimumCharge and promoBalance as
 * Strings, vipTags as an array, and notification as an int that defaults to 0.
 */
package com.brilevia.caoqing.models;

public class UserLevel {

    private String viper;
    private String[] vipTags;
    private String connectAccount;
    private String minimumCharge;
    private String default_currency;
    /**
     * promoBalance and minimumCharge must be parsed before any numeric comparison.
     */
    private String promoBalance;
    private int notification;

    public String getViper() {
        return viper;
    }

    public String[] getVipTags() {
        return vipTags;
    }

    public String getConnectAccount() {
        return connectAccount;
    }

    public String getMinimumCharge() {
        return minimumCharge;
    }

    public String getDefault_currency() {
        return default_currency;
    }

    public String getPromoBalance() {
        return promoBalance;
    }

    public int getNotification() {
        return notification;
    }
}
