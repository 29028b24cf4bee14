/*
 * Wraps a list of User entries, read-only; it is null if never filled.
 */
package com.brilevia.caoqing.models;

import java.util.List;

public class UserAndAct {

    private List<User> users;

    public List<User> getUsers() {
        return users;
    }
}
