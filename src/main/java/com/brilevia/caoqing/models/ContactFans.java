/*
 * Mutable, Serializable entry for one contact (id, name, desc, photo), so instances can be written
 * with Java serialization, for example as an Intent extra; each field has a plain getter and
 * setter with no checks.
 */
package com.brilevia.caoqing.models;

import java.io.Serializable;

public class ContactFans implements Serializable {

    private String id;
    private String name;
    private String desc;
    private String photo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
