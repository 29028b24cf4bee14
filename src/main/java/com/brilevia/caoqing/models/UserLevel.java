package com.brilevia.caoqing.models;

public class UserLevel {

    private String viper;
    private String[] vipTags;
    private String connectAccount;
    private String minimumCharge;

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
}
