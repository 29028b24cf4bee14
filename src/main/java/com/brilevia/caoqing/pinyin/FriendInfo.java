/*
 * Mutable contact-list entry. Neither constructor sets letters, so setLetters must be called
 * before entries are sorted with PinyinComparator, which calls equals on that value.
 */
package com.brilevia.caoqing.pinyin;

import android.text.TextUtils;

/**
 * A friend in the contact list, with the section letter it is sorted under.
 */
public class FriendInfo {

    private String userId;
    private String name;
    private String portraitUri;
    private String displayName;
    private String letters;

    /**
     * Leaves every field null.
     */
    public FriendInfo() {
    }

    /**
     * letters stays null here as well.
     */
    public FriendInfo(String userId, String name, String portraitUri, String displayName) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
        this.displayName = displayName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }

    /**
     * True only when displayName is neither null nor empty, because TextUtils.isEmpty treats both
     * null and "" as empty.
     */
    public boolean isExitsDisplayName() {
        return !TextUtils.isEmpty(displayName);
    }
}
