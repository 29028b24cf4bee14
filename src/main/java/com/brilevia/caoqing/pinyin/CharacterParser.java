/*
 * One eagerly built instance owns a single pinyin4j output format, set to lowercase without tones.
 * getSpelling walks the text one char at a time, appends the first reading of each Chinese char
 * and copies every other char unchanged.
 */
package com.brilevia.caoqing.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese characters in pinyin, e.g. "张三" gives "zhangsan"; other characters are kept.
 */
public class CharacterParser {

    /**
     * Created when the class loads, so the format is configured before any caller can reach
     * getInstance.
     */
    private static CharacterParser instance = new CharacterParser();
    private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    /**
     * Only case and tone are set; the ü form keeps the library default, which writes ü as "u:".
     */
    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static CharacterParser getInstance() {
        return instance;
    }

    public String getSpelling(String text) {
        // A null input yields the empty string instead of an exception.
        if (text == null) {
            return "";
        }
        StringBuilder spelling = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Reset for each char, so a failed lookup falls back to the char itself rather than
            // reusing the previous reading.
            String[] pinyin = null;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // Thrown only for an invalid format combination; the char is then appended as is.
                e.printStackTrace();
            }
            // pinyin4j returns null for chars that have no pinyin, such as letters, digits and
            // punctuation, so those are copied through; a char with several readings uses only
            // index 0.
            spelling.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
        }
        return spelling.toString();
    }
}
