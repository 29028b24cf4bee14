/*
 * Read-only promo entry that links an Activity object in acid with postDate, partner,
 * numberOrPercentage and digit strings. Unlike PromoListItem, acid here is an object, not a
 * string.
 */
package com.brilevia.caoqing.models;

public class PromoInvite {

    private Activity acid;
    private String postDate;
    private String partner;
    private String numberOrPercentage;
    private String digit;

    public Activity getAcid() {
        return acid;
    }

    public String getPostDate() {
        return postDate;
    }

    public String getPartner() {
        return partner;
    }

    public String getNumberOrPercentage() {
        return numberOrPercentage;
    }

    public String getDigit() {
        return digit;
    }
}
