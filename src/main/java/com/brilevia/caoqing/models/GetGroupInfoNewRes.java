/*
 * Read-only group reply: a list of User entries, two boolean arrays and a public info string.
 */
package com.brilevia.caoqing.models;

import java.util.List;

public class GetGroupInfoNewRes {

    private List<User> userinfo;
    /**
     * Nothing ties the indexes of signOn and checkPaymentAlready to userinfo, so check all three
     * lengths before reading them side by side.
     */
    private boolean[] signOn;
    private boolean[] checkPaymentAlready;
    private String groupPublicInfo;

    public List<User> getUserinfo() {
        return userinfo;
    }

    public boolean[] getSignOn() {
        return signOn;
    }

    public boolean[] getCheckPaymentAlready() {
        return checkPaymentAlready;
    }

    public String getGroupPublicInfo() {
        return groupPublicInfo;
    }
}
