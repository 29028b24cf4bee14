/*
 * Mutable value string with a selected flag that defaults to false and is changed through
 * setSelected.
 */
package com.brilevia.caoqing.models;

public class TagsMapInnerText {

    private boolean selected;
    private String value;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
