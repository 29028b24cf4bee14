/*
 * Read-only, Serializable profile record: ids and name, photo, text details, tag arrays, a geo
 * string array, a certificate flag and a double viper. Only reflection can fill the fields, and
 * the getters hand back the arrays by reference.
 */
package com.brilevia.caoqing.models;

import java.io.Serializable;

public class User implements Serializable {

    private String _id;
    private String username;
    private String userPhoto;
    private String description;
    private String gender;
    private String birthday;
    private String cityToLive;
    private String occupation;
    private String[] tags;
    private String[] vipTags;
    /**
     * The Object[] type gives the elements no static type, so callers must check or cast each one.
     */
    private Object[] myVipChannel;
    /**
     * Kept as a String, so parse it before using it as a number.
     */
    private String acTotalNumberCount;
    private String[] geo;
    private boolean certificate;
    /**
     * viper is a double here, while UserLevel stores viper as a String, so convert one of them
     * before comparing the two.
     */
    private double viper;

    public String get_id() {
        return _id;
    }

    public String getUsername() {
        return username;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getDescription() {
        return description;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCityToLive() {
        return cityToLive;
    }

    public String getOccupation() {
        return occupation;
    }

    public String[] getTags() {
        return tags;
    }

    public String[] getVipTags() {
        return vipTags;
    }

    public Object[] getMyVipChannel() {
        return myVipChannel;
    }

    public String getAcTotalNumberCount() {
        return acTotalNumberCount;
    }

    public String[] getGeo() {
        return geo;
    }

    public boolean getCertificate() {
        return certificate;
    }

    public double getViper() {
        return viper;
    }
}
