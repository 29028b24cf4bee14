/*
 * Pairs a calDate string with an int totalRevenue, which is 0 when unset.
 */
package com.brilevia.caoqing.models;

public class RecentEarning {

    private String calDate;
    private int totalRevenue;

    public String getCalDate() {
        return calDate;
    }

    public int getTotalRevenue() {
        return totalRevenue;
    }
}
