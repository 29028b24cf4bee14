/*
 * Mutable, Serializable description of one ticket type, with a plain getter and setter for each
 * field and no checks. Even values such as price, quantity, numberPerRow, startCol, startRow and
 * feePercentage are Strings, so callers must parse them and deal with null or non-numeric text
 * themselves.
 */
package com.brilevia.caoqing.models;

import java.io.Serializable;

public class TicketInfo implements Serializable {

    private String name;
    private String price;
    private String quantity;
    private String seatSelection;
    private String[] seats;
    private String default_currency;
    /**
     * promoteCode and promoteDiscount are separate arrays, and nothing here keeps them the same
     * length, so code that pairs a code with its discount by index must check both lengths.
     */
    private String[] promoteCode;
    private String[] promoteDiscount;
    /**
     * These three are text; Integer.parseInt throws NumberFormatException on null or non-numeric
     * values, so parse them with a guard before use.
     */
    private String numberPerRow;
    private String startCol;
    private String startRow;
    private String ticketPicture;
    private String extrafeecollect;
    private String extrafeecollectTitle;
    private String taxNeeded;
    private String feePercentage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getSeatSelection() {
        return seatSelection;
    }

    public void setSeatSelection(String seatSelection) {
        this.seatSelection = seatSelection;
    }

    public String[] getSeats() {
        return seats;
    }

    /**
     * Stores the caller's array, not a copy, so later edits to that array change this ticket; the
     * same holds for setPromoteCode and setPromoteDiscount.
     */
    public void setSeats(String[] seats) {
        this.seats = seats;
    }

    public String getDefault_currency() {
        return default_currency;
    }

    public void setDefault_currency(String default_currency) {
        this.default_currency = default_currency;
    }

    public String[] getPromoteCode() {
        return promoteCode;
    }

    public void setPromoteCode(String[] promoteCode) {
        this.promoteCode = promoteCode;
    }

    public String[] getPromoteDiscount() {
        return promoteDiscount;
    }

    public void setPromoteDiscount(String[] promoteDiscount) {
        this.promoteDiscount = promoteDiscount;
    }

    public String getNumberPerRow() {
        return numberPerRow;
    }

    public void setNumberPerRow(String numberPerRow) {
        this.numberPerRow = numberPerRow;
    }

    public String getStartCol() {
        return startCol;
    }

    public void setStartCol(String startCol) {
        this.startCol = startCol;
    }

    public String getStartRow() {
        return startRow;
    }

    public void setStartRow(String startRow) {
        this.startRow = startRow;
    }

    public String getTicketPicture() {
        return ticketPicture;
    }

    public void setTicketPicture(String ticketPicture) {
        this.ticketPicture = ticketPicture;
    }

    public String getExtrafeecollect() {
        return extrafeecollect;
    }

    public void setExtrafeecollect(String extrafeecollect) {
        this.extrafeecollect = extrafeecollect;
    }

    public String getExtrafeecollectTitle() {
        return extrafeecollectTitle;
    }

    public void setExtrafeecollectTitle(String extrafeecollectTitle) {
        this.extrafeecollectTitle = extrafeecollectTitle;
    }

    public String getTaxNeeded() {
        return taxNeeded;
    }

    public void setTaxNeeded(String taxNeeded) {
        this.taxNeeded = taxNeeded;
    }

    public String getFeePercentage() {
        return feePercentage;
    }

    public void setFeePercentage(String feePercentage) {
        this.feePercentage = feePercentage;
    }
}
