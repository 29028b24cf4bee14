/*
 * Holds one account entry, with every value kept as a string, amount_due included; AccountAdapter
 * parses that amount and divides it by 100. The class has getters and no setters.
 */
package com.brilevia.caoqing.models;

public class AccountActivity {

    private String chargeItemId;
    private String title;
    private String date;
    private String username;
    private String default_currency;
    private String amount_due;

    public String getChargeItemId() {
        return chargeItemId;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getUsername() {
        return username;
    }

    public String getDefault_currency() {
        return default_currency;
    }

    public String getAmount_due() {
        return amount_due;
    }
}
