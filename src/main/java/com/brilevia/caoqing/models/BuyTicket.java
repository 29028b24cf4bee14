/*
 * Describes a ticket offer: names, prices and quantities, seating, promotion codes with their
 * discounts, a picture, and fee or tax settings. Every value, numbers included, is a string, so
 * callers must parse before any arithmetic; the class has getters only.
 */
package com.brilevia.caoqing.models;

public class BuyTicket {

    private String[] name;
    private String[] price;
    private String[] quantity;
    private String seatSelection;
    /**
     * seats is an array of string arrays; the class sets no shape or size for it.
     */
    private String[][] seats;
    /**
     * promoteCode and promoteDiscount are separate arrays, and nothing here ties their lengths
     * together.
     */
    private String[] promoteCode;
    private String[] promoteDiscount;
    private String numberPerRow;
    private String startCol;
    private String startRow;
    private String ticketPicture;
    private String extrafeecollect;
    private String extrafeecollectTitle;
    private String taxNeeded;
    private String feePercentage;

    public String[] getName() {
        return name;
    }

    public String[] getPrice() {
        return price;
    }

    public String[] getQuantity() {
        return quantity;
    }

    public String getSeatSelection() {
        return seatSelection;
    }

    public String[][] getSeats() {
        return seats;
    }

    public String[] getPromoteCode() {
        return promoteCode;
    }

    public String[] getPromoteDiscount() {
        return promoteDiscount;
    }

    public String getNumberPerRow() {
        return numberPerRow;
    }

    public String getStartCol() {
        return startCol;
    }

    public String getStartRow() {
        return startRow;
    }

    public String getTicketPicture() {
        return ticketPicture;
    }

    public String getExtrafeecollect() {
        return extrafeecollect;
    }

    public String getExtrafeecollectTitle() {
        return extrafeecollectTitle;
    }

    public String getTaxNeeded() {
        return taxNeeded;
    }

    public String getFeePercentage() {
        return feePercentage;
    }
}
