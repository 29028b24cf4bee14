/*
 * Holds one comment's writer name, photo name, text and post date as strings;
 * ActivityCommentAdapter cuts the date at "T".
 */
package com.brilevia.caoqing.models;

public class ActivityComment {

    private String username;
    private String userPhoto;
    private String content;
    private String postDate;

    public String getUsername() {
        return username;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getContent() {
        return content;
    }

    public String getPostDate() {
        return postDate;
    }
}
