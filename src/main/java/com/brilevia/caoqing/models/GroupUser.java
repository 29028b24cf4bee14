/*
 * Holds a single id string, read through its getter.
 */
package com.brilevia.caoqing.models;

public class GroupUser {

    private String id;

    public String getId() {
        return id;
    }
}
