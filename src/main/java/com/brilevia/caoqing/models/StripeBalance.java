/*
 * Holds available and pending Transaction arrays; each getter returns the stored array itself, or
 * null if it is unset.
 */
package com.brilevia.caoqing.models;

public class StripeBalance {

    private Transaction[] available;
    private Transaction[] pending;

    public Transaction[] getAvailable() {
        return available;
    }

    public Transaction[] getPending() {
        return pending;
    }
}
