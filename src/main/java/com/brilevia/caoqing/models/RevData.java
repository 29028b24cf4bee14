/*
 * Holds one int totalRevenue, which is 0 unless set by reflection.
 */
package com.brilevia.caoqing.models;

public class RevData {

    private int totalRevenue;

    public int getTotalRevenue() {
        return totalRevenue;
    }
}
