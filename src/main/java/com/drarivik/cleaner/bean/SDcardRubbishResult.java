package com.drarivik.cleaner.bean;

import com.alterel.junk.engine.IJunkRequest;

import java.io.File;

/**
 * A folder of junk on external storage (ad, log or cache folder), with its size and how many
 * folders and files it holds.
 */
public class SDcardRubbishResult extends JunkInfoBase {
    private String mStrDirPath;
    private String mChineseName;
    private String mApkName;
    private long mFoldersCount;
    private long mFilesCount;
    private int mSignId;
    private int mType;

    public SDcardRubbishResult(IJunkRequest.EM_JUNK_DATA_TYPE type) {
        super(type);
    }

    public String getStrDirPath() {
        return mStrDirPath;
    }

    public void setStrDirPath(String path) {
        mStrDirPath = path;
    }

    public void setChineseName(String name) {
        mChineseName = name;
    }

    public void setApkName(String name) {
        mApkName = name;
    }

    public void setFoldersCount(long count) {
        mFoldersCount = count;
    }

    public void setFilesCount(long count) {
        mFilesCount = count;
    }

    public void setSignId(int signId) {
        mSignId = signId;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * The description the scan gave, else the folder's own name.
     */
    @Override
    public String getName() {
        if (mChineseName != null && !mChineseName.isEmpty()) {
            return mChineseName;
        }
        if (mApkName != null && !mApkName.isEmpty()) {
            return mApkName;
        }
        return mStrDirPath == null ? null : new File(mStrDirPath).getName();
    }

    /** Bigger folders first. */
    @Override
    public int compareTo(JunkInfoBase another) {
        return another == null ? -1 : Long.compare(another.getSize(), getSize());
    }
}
