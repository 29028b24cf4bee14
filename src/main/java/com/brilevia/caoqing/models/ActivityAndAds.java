/*
 * Holds two Activity lists, feed and ads; a list never assigned stays null.
 */
package com.brilevia.caoqing.models;

import java.util.List;

public class ActivityAndAds {

    private List<Activity> feed;
    private List<Activity> ads;

    public List<Activity> getFeed() {
        return feed;
    }

    public List<Activity> getAds() {
        return ads;
    }
}
