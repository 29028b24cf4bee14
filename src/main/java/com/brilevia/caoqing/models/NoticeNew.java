/*
 * Read-only notice record: a type string, a nested Created in attendedAc, a nested User in fromId,
 * and text in forAddFrd, image, content and date.
 */
package com.brilevia.caoqing.models;

public class NoticeNew {

    private String _id;
    private String type;
    private Created attendedAc;
    /**
     * fromId holds a whole User object, not an id string, so read its id through get_id.
     */
    private User fromId;
    private String forAddFrd;
    private String image;
    private String content;
    private String date;

    public String get_id() {
        return _id;
    }

    public String getType() {
        return type;
    }

    public Created getAttendedAc() {
        return attendedAc;
    }

    public User getFromId() {
        return fromId;
    }

    public String getForAddFrd() {
        return forAddFrd;
    }

    public String getImage() {
        return image;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }
}
