/*
 * Read-only status and message string pair with no setters.
 */
package com.brilevia.caoqing.models;

public class Message {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
