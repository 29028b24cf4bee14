/*
 * Singleton comparator that orders FriendInfo by letters: "#" goes after every other value, and
 * the rest are ordered by String.compareTo.
 */
package com.brilevia.caoqing.pinyin;

import java.util.Comparator;

/**
 * Orders friends by section letter, A to Z, with "#" last.
 */
public class PinyinComparator implements Comparator<FriendInfo> {

    private static PinyinComparator instance = new PinyinComparator();

    public static PinyinComparator getInstance() {
        return instance;
    }

    @Override
    public int compare(FriendInfo o1, FriendInfo o2) {
        // Equal letters return 0 first, so two "#" entries tie instead of each sorting last; o1's
        // letters must not be null, because equals is called on it.
        if (o1.getLetters().equals(o2.getLetters())) {
            return 0;
        } else if ("#".equals(o1.getLetters())) {
            return 1;
        } else if ("#".equals(o2.getLetters())) {
            return -1;
        }
        return o1.getLetters().compareTo(o2.getLetters());
    }
}
