/*
 * One credit history entry: date, credits and details, all strings with getters and setters.
 * BankCostAdapter shows each value as it is, without parsing.
 */
package com.brilevia.caoqing.models;

public class BankCost {

    private String date;
    private String credits;
    private String details;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
