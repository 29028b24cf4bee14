// Stands in for the app's REST backend (which can't be had): the card charge behind buying a ticket or
// paying for a circle. The server's own billing answers unpaid; only test code may hand it one that pays.
package com.brilevia.caoqing.backend;

public interface Billing {

    /** Charges amount (in currency units) to the user's card source; true when paid. */
    boolean charge(String uid, String source, double amount, String currency);
}
