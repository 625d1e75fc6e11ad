/*
 * Base for scanned junk entries: holds the shared size, check, ignore, scan-type and file-type
 * state behind plain setters, and fixes the junk data type at construction. Subclasses supply
 * getName and their own ordering through Comparable.
 */
package com.drarivik.cleaner.bean;

import com.alterel.junk.engine.IJunkRequest;

/**
 * One junk item found by a scan: its kind, size in bytes, whether it is ticked for cleaning and
 * whether a whitelist matched it.
 */
public abstract class JunkInfoBase implements Comparable<JunkInfoBase> {

    public enum FileType {
        Dir, File, Unknown
    }

    /**
     * Size starts at 0 and an item starts ticked; both fields are protected so subclasses can set
     * them directly.
     */
    protected long mSize = 0L;
    protected boolean mbCheck = true;
    private boolean mbIgnore = false;
    private int mScanType = 0;
    private FileType mFileType = FileType.Unknown;
    private final IJunkRequest.EM_JUNK_DATA_TYPE mJunkDataType;

    /**
     * The ordinal of an EM_JUNK_DATA_TYPE; an unknown value gives UNKNOWN.
     */
    public JunkInfoBase(int junkDataType) {
        IJunkRequest.EM_JUNK_DATA_TYPE[] types = IJunkRequest.EM_JUNK_DATA_TYPE.values();
        // Out-of-range numbers map to UNKNOWN instead of throwing: -1 or values().length both give
        // UNKNOWN, while 0 gives the first constant.
        mJunkDataType = (junkDataType >= 0 && junkDataType < types.length)
                ? types[junkDataType] : IJunkRequest.EM_JUNK_DATA_TYPE.UNKNOWN;
    }

    public JunkInfoBase(IJunkRequest.EM_JUNK_DATA_TYPE junkDataType) {
        // Null also becomes UNKNOWN, so getJunkDataType never returns null.
        mJunkDataType = junkDataType == null ? IJunkRequest.EM_JUNK_DATA_TYPE.UNKNOWN : junkDataType;
    }

    public IJunkRequest.EM_JUNK_DATA_TYPE getJunkDataType() {
        return mJunkDataType;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public boolean isCheck() {
        return mbCheck;
    }

    public void setCheck(boolean check) {
        mbCheck = check;
    }

    public boolean isIgnore() {
        return mbIgnore;
    }

    public void setIgnore(boolean ignore) {
        mbIgnore = ignore;
    }

    public int getScanType() {
        return mScanType;
    }

    public void setScanType(int type) {
        mScanType = type;
    }

    public FileType getFileType() {
        return mFileType;
    }

    public void setFileType(FileType type) {
        mFileType = type;
    }

    public abstract String getName();
}
