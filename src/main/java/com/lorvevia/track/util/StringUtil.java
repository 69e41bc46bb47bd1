/*
 * Cuts strings to a given length from either end, returning "" for null or empty input or on any
 * exception.
 */
package com.lorvevia.track.util;

import android.text.TextUtils;

public class StringUtil {


    public static String subStringLengthBack(String orignStr, int length) {
        try {
            if (TextUtils.isEmpty(orignStr)) {
                return "";
            }
            // Keeps the last length characters, e.g. ("abcdef", 4) gives "cdef". A negative
            // length, or one at least the string's length, returns the whole string.
            return (length >= 0 && orignStr.length() > length) ? orignStr.substring(orignStr.length() - length) : orignStr;
        } catch (Exception e) {
            return "";
        }
    }

    public static String subStringLengthFront(String orignStr, int length) {
        try {
            if (TextUtils.isEmpty(orignStr)) {
                return "";
            }

            return (length >= 0 && orignStr.length() > length) ? orignStr.substring(0, length) : orignStr;
        } catch (Exception e) {
            return "";
        }
    }


}
