/*
 * Read-only pair of a version string and its content text.
 */
package com.brilevia.caoqing.models;

public class Version {

    private String version;
    private String content;

    public String getVersion() {
        return version;
    }

    public String getContent() {
        return content;
    }
}
