/*
 * Groups five Activity lists: feature, myEvents, local, popular and circles. Each has a getter
 * only, and a list never assigned stays null.
 */
package com.brilevia.caoqing.models;

import java.util.List;

public class ActivityAndLocalAndPeople {

    private List<Activity> feature;
    private List<Activity> myEvents;
    private List<Activity> local;
    private List<Activity> popular;
    private List<Activity> circles;

    public List<Activity> getFeature() {
        return feature;
    }

    public List<Activity> getMyEvents() {
        return myEvents;
    }

    public List<Activity> getLocal() {
        return local;
    }

    public List<Activity> getPopular() {
        return popular;
    }

    public List<Activity> getCircles() {
        return circles;
    }
}
