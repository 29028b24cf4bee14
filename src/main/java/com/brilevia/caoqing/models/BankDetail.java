/*
 * Holds the amount in the account as a string, plus three string arrays for credits, dates and
 * details; the class has getters only.
 */
package com.brilevia.caoqing.models;

public class BankDetail {

    private String amountinAccount;
    private String[] credits;
    private String[] date;
    private String[] details;

    public String getAmountinAccount() {
        return amountinAccount;
    }

    public String[] getCredits() {
        return credits;
    }

    public String[] getDate() {
        return date;
    }

    public String[] getDetails() {
        return details;
    }
}
