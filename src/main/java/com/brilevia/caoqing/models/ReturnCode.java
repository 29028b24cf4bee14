/*
 * Holds a single status string, exposed by a getter only.
 */
package com.brilevia.caoqing.models;

public class ReturnCode {

    private String status;

    public String getStatus() {
        return status;
    }
}
