/*
 * Holds one pending report entry with its mode, type, data, a creation time in seconds and a
 * random GUID, and copies them into ContentValues for storage alongside two fixed numeric columns.
 */
package com.cmcm.dmc.sdk.report;

import android.content.ContentValues;

import java.io.InvalidObjectException;
import java.util.UUID;

public class ReportItem {
    private final int mMode;
    private final String mType;
    private final long mTimestamp;
    private final String mData;
    private String mGuid;

    public ReportItem(final int mode, final String type, final String data) {
        this(mode, type, data, System.currentTimeMillis());
    }

    public ReportItem(final int mode, final String type, final String data, final long timestamp) {
        mMode = mode;
        mType = type;
        mData = data;
        // Timestamps arrive in milliseconds and are kept in whole seconds, so 1500 ms becomes 1.
        mTimestamp = (timestamp / 1000);
        // Each instance gets a new random GUID, so two items built from identical inputs still
        // differ.
        mGuid = UUID.randomUUID().toString();
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public String getType() {
        return mType;
    }

    public String getData() {
        return mData;
    }

    public String getGuid() {
        return mGuid;
    }

    /**
     * Fills the given ContentValues under fixed column names; the ver and proto columns hold the
     * same constants for every item.
     */
    public void initContentValues(final ContentValues values) throws InvalidObjectException {
        values.put("mode", mMode);
        values.put("type", mType);
        values.put("timestamp", mTimestamp);
        values.put("data", mData);
        values.put("ver", 101010);
        values.put("proto", 1000000);
        values.put("guid", mGuid);
    }

    @Override
    public String toString() {
        String string;
        try {
            string = String.format("\ntype: %s\ntimestamp: %s\ndata: %s", mType, mTimestamp, mData);
        } catch (OutOfMemoryError error) {
            string = String.format("\ntype: %s\ntimestamp: %s\ndata: %s",
                    mType, mTimestamp, "[data too long]");
        }
        return string;
    }
}
