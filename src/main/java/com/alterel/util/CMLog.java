/*
 * Logging entry point whose d method discards its arguments and writes nothing.
 */
package com.alterel.util;

public class CMLog {

    public static final boolean LOG_SWITCH_ON = false;

    public static void d(String tag, String logFormat, Object... args) {
    }

}
