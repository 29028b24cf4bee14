/*
 * Holds one double amount, which is 0.0 unless filled by reflection.
 */
package com.brilevia.caoqing.models;

public class Transaction {

    private double amount;

    public double getAmount() {
        return amount;
    }
}
