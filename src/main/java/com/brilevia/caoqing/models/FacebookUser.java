/*
 * Mutable holder of profile fields. id, first_name and last_name have setters but no getters, so
 * once they are set, only reflection can read them; name, gender, picture and email have both.
 */
package com.brilevia.caoqing.models;

public class FacebookUser {

    private String id;
    private String name;
    private String gender;
    private String picture;
    private String first_name;
    private String last_name;
    private String email;

    /**
     * picture is a plain String here, not a nested object.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
