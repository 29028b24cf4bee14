/*
 * Same shape as Channel, except the owner is a nested User object rather than a uid string; there
 * are getters only, so reflection alone fills the fields.
 */
package com.brilevia.caoqing.models;

public class Circle {

    private String _id;
    private String channelId;
    private String des;
    private String price;
    private String cover;
    private String[] followers;
    private User user;

    public String get_id() {
        return _id;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getDes() {
        return des;
    }

    public String getPrice() {
        return price;
    }

    public String getCover() {
        return cover;
    }

    /**
     * Returns the stored array itself, so edits a caller makes to it change this object.
     */
    public String[] getFollowers() {
        return followers;
    }

    public User getUser() {
        return user;
    }
}
