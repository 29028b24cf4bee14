/*
 * Wraps an array of Created records in its tickets field, read-only.
 */
package com.brilevia.caoqing.models;

public class EventHistory {

    private Created[] tickets;

    public Created[] getTickets() {
        return tickets;
    }
}
