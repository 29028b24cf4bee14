/*
 * Immutable promo row: the seven-argument constructor is the only way to set the fields, and only
 * getters follow, so an item never changes after it is built.
 */
package com.brilevia.caoqing.models;

public class PromoListItem {

    private String acid;
    private String pic;
    private String date;
    private String title;
    private String content;
    private String commission;
    private String partner;

    /**
     * Arguments are stored in order with no checks, so swapping two String arguments still
     * compiles and silently mixes the fields; null arguments are kept.
     */
    public PromoListItem(String acid, String pic, String date, String title, String content, String commission, String partner) {
        this.acid = acid;
        this.pic = pic;
        this.date = date;
        this.title = title;
        this.content = content;
        this.commission = commission;
        this.partner = partner;
    }

    public String getAcid() {
        return acid;
    }

    public String getPic() {
        return pic;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCommission() {
        return commission;
    }

    public String getPartner() {
        return partner;
    }
}
