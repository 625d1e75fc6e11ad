package com.drarivik.cleaner.bean;

/**
 * A junk item handed to a clean, with the age limit of the files to delete (0: all).
 */
public class JunkCleanItemInfo {
    private final JunkInfoBase mJunkItem;
    private final boolean mIsSubItem;
    private final int mCleanTime;

    public JunkCleanItemInfo(JunkInfoBase junkItem, boolean isSubItem, int cleanTime) {
        mJunkItem = junkItem;
        mIsSubItem = isSubItem;
        mCleanTime = cleanTime;
    }

    public JunkInfoBase getJunkItem() {
        return mJunkItem;
    }

    /** A part of an item already reported on its own, so the clean does not report it again. */
    public boolean getIsSubItem() {
        return mIsSubItem;
    }

    public int getCleanTime() {
        return mCleanTime;
    }
}
