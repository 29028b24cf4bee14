/*
 * Combines a RevData total with a list of RecentEarning entries; both getters return the stored
 * objects, which are null if never filled.
 */
package com.brilevia.caoqing.models;

import java.util.List;

public class InvoiceInfo {

    private RevData revData;
    private List<RecentEarning> recentEarnings;

    public RevData getRevData() {
        return revData;
    }

    public List<RecentEarning> getRecentEarnings() {
        return recentEarnings;
    }
}
