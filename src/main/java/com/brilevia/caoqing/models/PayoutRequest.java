/*
 * Read-only payout entry: currency and amount as strings, plus approvestatus, which stays false
 * unless set.
 */
package com.brilevia.caoqing.models;

public class PayoutRequest {

    private String currency;
    private String amount;
    private boolean approvestatus;

    public String getCurrency() {
        return currency;
    }

    public String getAmount() {
        return amount;
    }

    public boolean isApprovestatus() {
        return approvestatus;
    }
}
