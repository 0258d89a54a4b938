/*
 * String helpers for percent-unescaping, charset reinterpretation, host and extension extraction
 * from URLs, list lookup, and number parsing with defaults. ClearHandler uses getFloat to read
 * path coordinates.
 */
package com.zalrerex.whiteboard.util;

import android.text.TextUtils;

import java.util.ArrayList;

public class StringUtil {

    public static String unescape(String src) {
        StringBuffer tmp = new StringBuffer();
        tmp.ensureCapacity(src.length());
        int lastPos = 0, pos = 0;
        char ch;
        // Copies plain runs up to the next "%" and decodes each escape, "%uXXXX" as four hex
        // digits and "%XX" as two. For example, "a%41b" gives "aAb". Every "%" must be followed by
        // a full escape, or charAt, substring or parseInt throws.
        while (lastPos < src.length()) {
            pos = src.indexOf("%", lastPos);
            if (pos == lastPos) {
                if (src.charAt(pos + 1) == 'u') {
                    ch = (char) Integer.parseInt(src.substring(pos + 2, pos + 6), 16);
                    tmp.append(ch);
                    lastPos = pos + 6;
                } else {
                    ch = (char) Integer.parseInt(src.substring(pos + 1, pos + 3), 16);
                    tmp.append(ch);
                    lastPos = pos + 3;
                }
            } else {
                if (pos == -1) {
                    tmp.append(src.substring(lastPos));
                    lastPos = src.length();
                } else {
                    tmp.append(src.substring(lastPos, pos));
                    lastPos = pos;
                }
            }
        }
        return tmp.toString();
    }

    public static String isoToGB(String value) {
        String result = null;
        try {
            // Reinterprets the ISO-8859-1 bytes as GB2312; any exception, a null value included,
            // yields null.
            result = new String(value.getBytes("ISO_8859_1"), "GB2312");
        } catch (Exception e) {
        }
        return result;
    }

    public static String getHost(String url) {
        String tag = "://";
        if (TextUtils.isEmpty(url) || url.indexOf(tag) < 0) {
            return null;
        }
        int start = url.indexOf(tag) + tag.length();
        tag = ".com";
        if (url.indexOf(tag) >= start) {
            return url.substring(start, url.indexOf(tag) + tag.length());
        }
        // A host without ".com" runs to the next "/", or to the end.
        int end = url.indexOf("/", start);
        return url.substring(start, end < 0 ? url.length() : end);
    }

    public static String getExtension(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Keeps the dot and lower-cases, so "a/B.PNG" gives ".png". With no dot, lastIndexOf
        // returns -1 and substring throws.
        return url.substring(url.lastIndexOf("."), url.length()).toLowerCase();
    }

    public static boolean isContain(ArrayList<String> destination, String str) {
        for (int i = 0; i < destination.size(); i++) {
            if (destination.get(i).equals(str)) {
                return true;
            }
        }
        return false;
    }

    public static int getInt(String number) {
        return getInt(number, 0);
    }

    public static int getInt(String str, int defaultValue) {
        try {
            if (TextUtils.isEmpty(str)) {
                return defaultValue;
            }
            // Empty or null returns defaultValue, but text that fails to parse, such as "1.5",
            // returns 0.
            return Integer.parseInt(str);
        } catch (Exception e) {
            return 0;
        }
    }

    public static float getFloat(String str) {
        return getFloat(str, 0);
    }

    public static float getFloat(String str, float defaultV) {
        try {
            if (TextUtils.isEmpty(str)) {
                return defaultV;
            }
            // Same split as getInt: empty gives defaultV, and unparseable text gives 0.
            return Float.parseFloat(str);
        } catch (Exception e) {
            return 0;
        }
    }
}
