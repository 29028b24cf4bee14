/*
 * Serializable pair of actId and content strings with plain getters and setters; a null passed to
 * a setter is stored as is.
 */
package com.brilevia.caoqing.models;

import java.io.Serializable;

public class CreateActSuccRes implements Serializable {

    private String actId;
    private String content;

    public String getActId() {
        return actId;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
