/*
 * Status and message strings for a ticket check; QRCodeScan joins them as "status: message".
 */
package com.brilevia.caoqing.models;

public class TicketStatusInfo {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
