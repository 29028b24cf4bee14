/*
 * Read-only sale summary with _id, default_currency, amount_due and recommendCount, all Strings,
 * so the amount and count must be parsed before any arithmetic.
 */
package com.brilevia.caoqing.models;

public class TicketSaleInfo {

    private String _id;
    private String default_currency;
    private String amount_due;
    private String recommendCount;

    public String get_id() {
        return _id;
    }

    public String getDefault_currency() {
        return default_currency;
    }

    public String getAmount_due() {
        return amount_due;
    }

    public String getRecommendCount() {
        return recommendCount;
    }
}
