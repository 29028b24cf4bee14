/*
 * Holds a single code string, read-only; it has no setter.
 */
package com.brilevia.caoqing.models;

public class RcloudResponse {

    private String code;

    public String getCode() {
        return code;
    }
}
