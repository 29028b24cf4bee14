/*
 * Describes one event: its creator, text, images, price, dates, likes, tags, comments, counters
 * and location. Being Serializable, it can travel in an Intent or Bundle, but that works only if
 * User and the objects held in comments are serializable too.
 */
package com.brilevia.caoqing.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Activity implements Serializable {

    private String _id;
    /**
     * _creator is a nested User object, not an id.
     */
    private User _creator;
    private String title;
    private String content;
    private String link;
    private String cover;
    private String[] image;
    private String price;
    private String default_currency;
    /**
     * Gson fills deadTime from either the "deadTime" or the "DeadTime" key, so JSON that uses
     * either spelling lands in this one field.
     */
    @SerializedName(value = "deadTime", alternate = {"DeadTime"})
    private String deadTime;
    private String postDate;
    private String endsDate;
    private String serialAllowPost;
    private String uploadExtraInfo;
    private String[] likesUid;
    private String[] tags;
    /**
     * Comments are kept as plain Objects, so their structure is left to whoever reads them.
     */
    private Object[] comments;
    private int viewers;
    private int flag;
    private double[] geo;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public User get_creator() {
        return _creator;
    }

    public void set_creator(User _creator) {
        this._creator = _creator;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * Array getters and setters hand over the array itself, so changes a caller makes to it show
     * up in this object.
     */
    public String[] getImage() {
        return image;
    }

    public void setImage(String[] image) {
        this.image = image;
    }

    /**
     * price, default_currency, endsDate, serialAllowPost, uploadExtraInfo, tags, comments, viewers
     * and geo have getters only.
     */
    public String getPrice() {
        return price;
    }

    public String getDefault_currency() {
        return default_currency;
    }

    public String getDeadTime() {
        return deadTime;
    }

    public void setDeadTime(String deadTime) {
        this.deadTime = deadTime;
    }

    public String getPostDate() {
        return postDate;
    }

    public void setPostDate(String postDate) {
        this.postDate = postDate;
    }

    public String getEndsDate() {
        return endsDate;
    }

    public String getSerialAllowPost() {
        return serialAllowPost;
    }

    public String getUploadExtraInfo() {
        return uploadExtraInfo;
    }

    public String[] getLikesUid() {
        return likesUid;
    }

    public void setLikesUid(String[] likesUid) {
        this.likesUid = likesUid;
    }

    public String[] getTags() {
        return tags;
    }

    public Object[] getComments() {
        return comments;
    }

    public int getViewers() {
        return viewers;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public double[] getGeo() {
        return geo;
    }
}
