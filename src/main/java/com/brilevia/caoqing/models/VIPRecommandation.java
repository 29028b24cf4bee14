/*
 * Nests a ChannelMap holding a trending array of Channel records; either level may be null.
 */
package com.brilevia.caoqing.models;

public class VIPRecommandation {

    private ChannelMap map;

    public ChannelMap getMap() {
        return map;
    }

    public static class ChannelMap {

        private Channel[] trending;

        public Channel[] getTrending() {
            return trending;
        }
    }
}
