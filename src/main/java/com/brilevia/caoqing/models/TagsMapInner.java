/*
 * Mutable pairing of one key with a list of TagsMapInnerText entries; the setter stores the given
 * list itself, so later changes to that list also show here.
 */
package com.brilevia.caoqing.models;

import java.util.List;

public class TagsMapInner {

    private String key;
    private List<TagsMapInnerText> tagsMapInnerTextList;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<TagsMapInnerText> getTagsMapInnerTextList() {
        return tagsMapInnerTextList;
    }

    public void setTagsMapInnerTextList(List<TagsMapInnerText> tagsMapInnerTextList) {
        this.tagsMapInnerTextList = tagsMapInnerTextList;
    }
}
