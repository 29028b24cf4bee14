/*
 * Pairs a code string with a list of GroupUser entries, read-only; the list is null if it is never
 * filled.
 */
package com.brilevia.caoqing.models;

import java.util.List;

public class GetGroupMemberResponse {

    private String code;
    private List<GroupUser> users;

    public String getCode() {
        return code;
    }

    public List<GroupUser> getUsers() {
        return users;
    }
}
