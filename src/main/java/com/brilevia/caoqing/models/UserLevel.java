package com.brilevia.caoqing.models;

public class UserLevel {

    private String viper;
    private String[] vipTags;

    public String getViper() {
        return viper;
    }

    public String[] getVipTags() {
        return vipTags;
    }
}
