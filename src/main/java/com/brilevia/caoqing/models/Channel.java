/*
 * Read-only holder of a channel record: six String fields and a followers array, all private with
 * getters only, so values can arrive only by reflection and otherwise stay null.
 */
package com.brilevia.caoqing.models;

public class Channel {

    private String _id;
    private String channelId;
    private String des;
    private String price;
    private String uid;
    private String[] followers;
    private String cover;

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

    public String getUid() {
        return uid;
    }

    public String[] getFollowers() {
        return followers;
    }

    public String getCover() {
        return cover;
    }
}
