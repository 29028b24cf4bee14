/*
 * Wraps a map from string keys to string arrays, read-only.
 */
package com.brilevia.caoqing.models;

import java.util.Map;

public class TagsMap {

    private Map<String, String[]> map;

    public Map<String, String[]> getMap() {
        return map;
    }
}
