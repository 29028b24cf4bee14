/*
 * Pairs a list of Activity entries with a list of User entries; both have getters only.
 */
package com.brilevia.caoqing.models;

import java.util.List;

public class ActivityAndUser {

    private List<Activity> feed;
    private List<User> users;

    public List<Activity> getFeed() {
        return feed;
    }

    public List<User> getUsers() {
        return users;
    }
}
