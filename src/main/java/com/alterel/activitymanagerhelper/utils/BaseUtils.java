/*
 * Static string checks: tryParseInt reports whether a value parses as a decimal int, and
 * stringNotEmpty rejects null and zero-length strings.
 */
package com.alterel.activitymanagerhelper.utils;

public final class BaseUtils {

    public static boolean tryParseInt(String value) {
        boolean out = false;
        try {
            Integer.parseInt(value);
            out = true;
        } catch (NumberFormatException nfe) {
        }
        return out;
    }

    public static boolean stringNotEmpty(String string) {
        return string != null && string.length() > 0;
    }
}
