/*
 * Read-only, Serializable record of one posted item: the creator as a nested User, text fields, an
 * image array, price with default_currency, two date strings, fan id arrays and a mixPayment flag.
 * The fields have no setters, so only reflection fills them; the Gson annotation on deadTime shows
 * that Gson maps JSON into this type.
 */
package com.brilevia.caoqing.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Created implements Serializable {

    private String _id;
    private User _creator;
    private String title;
    private String content;
    private String link;
    private String cover;
    private String[] image;
    private String price;
    private String default_currency;
    /**
     * Gson reads this field from the JSON key deadTime or from the alternate DeadTime; if both
     * keys appear, the last one read wins.
     */
    @SerializedName(value = "deadTime", alternate = {"DeadTime"})
    private String deadTime;
    private String postDate;
    private String[] fans;
    /**
     * contactFans, contactFans_name and contactFans_photo are three separate arrays, and nothing
     * here keeps their lengths equal, so code that reads them together by index must check each
     * length.
     */
    private String[] contactFans;
    private String[] contactFans_name;
    private String[] contactFans_photo;
    /**
     * A missing value leaves this false, the boolean default.
     */
    private boolean mixPayment;

    public String get_id() {
        return _id;
    }

    public User get_creator() {
        return _creator;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    public String getCover() {
        return cover;
    }

    public String[] getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getDefault_currency() {
        return default_currency;
    }

    public String getDeadTime() {
        return deadTime;
    }

    public String getPostDate() {
        return postDate;
    }

    public String[] getFans() {
        return fans;
    }

    public String[] getContactFans() {
        return contactFans;
    }

    public String[] getContactFans_name() {
        return contactFans_name;
    }

    public String[] getContactFans_photo() {
        return contactFans_photo;
    }

    public boolean isMixPayment() {
        return mixPayment;
    }
}
