package com.alterel.boost.powerengine;

/**
 * The power engine: lists running apps and decides which of them a boost may stop.
 */
public class BoostEngine {
    private static final int VERSION_CODE = 1;

    public static int getVersionCode() {
        return VERSION_CODE;
    }
}
