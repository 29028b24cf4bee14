/*
 * Read-only reply holding status, message, username, photo and an acid string array; getAcid
 * returns the array itself, so edits a caller makes to it change this object.
 */
package com.brilevia.caoqing.models;

public class LoginSuccResponse {

    private String status;
    private String message;
    private String username;
    private String photo;
    private String[] acid;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getUsername() {
        return username;
    }

    public String getPhoto() {
        return photo;
    }

    public String[] getAcid() {
        return acid;
    }
}
