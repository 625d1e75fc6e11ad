/*
 * Logging facade with debug mode fixed off; e, i, v and d have empty bodies, so calls to them
 * produce no output.
 */
package com.alterel.security.utils;

public class Logg {

    private final static boolean DEBUG = false;

    public static boolean isDebugMode() {
        return DEBUG;
    }

    public static void e(String log) {
    }

    public static void i(String log) {
    }

    public static void v(String log) {
    }

    public static void d(String log) {
    }
}
