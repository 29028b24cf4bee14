/*
 * Group summary with groupName, photo, userId and canJoined. Only groupName has a setter, so the
 * other fields keep whatever reflection put in them, and canJoined defaults to false.
 */
package com.brilevia.caoqing.models;

public class GetGroupInfoRes {

    private String groupName;
    private String photo;
    private String userId;
    private boolean canJoined;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getPhoto() {
        return photo;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isCanJoined() {
        return canJoined;
    }
}
