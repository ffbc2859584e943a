/*
 * Reduces a string to a one-character index key from its first character: ASCII letters are
 * upper-cased, digits 0, 1 and 2 map to "!", "#" and "&", and null, empty or any other first
 * character gives "!".
 */
package com.drasato.pocket.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class PinyinUtils {
    public static String getFirstLetter(String pinyin) {
        String fr = "!";
        if (TextUtils.isEmpty(pinyin)) {
            return fr;
        }
        fr = pinyin.substring(0, 1);

        String regex = "^[A-Za-z]+$";

        Pattern pattern = Pattern.compile(regex);
        if (pattern.matcher(fr).matches()) {
            fr = fr.toUpperCase();

        } else if ("0".equals(fr)) {
            fr = "!";
        } else if ("1".equals(fr)) {
            fr = "#";
        } else if ("2".equals(fr)) {
            fr = "&";
        } else {
            fr = "!";
        }

        return fr;
    }
}
