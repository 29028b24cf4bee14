/*
 * Pairs a city name with a geo array of strings, read-only.
 */
package com.brilevia.caoqing.models;

public class City {

    private String city;
    private String[] geo;

    public String getCity() {
        return city;
    }

    public String[] getGeo() {
        return geo;
    }
}
