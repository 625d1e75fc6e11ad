package com.alterel.ui.app.provider.download;

import android.net.Uri;

/**
 * State of one download: 0 none, 1 running, 2 done, 3 paused, 4 failed, 6 suspended, with the
 * row it came from, the saved file and the byte counts.
 */
public class DownloadState {
    private final int mState;
    private Uri mUri;
    private String mFilePath;
    private long mLoad;
    private long mTotal;

    public DownloadState(int state) {
        mState = state;
    }

    public DownloadState setSuccessData(Uri uri, String filePath) {
        mUri = uri;
        mFilePath = filePath;
        return this;
    }

    public DownloadState setUri(Uri uri) {
        mUri = uri;
        return this;
    }

    public DownloadState setRunningData(Uri uri, long load, long total) {
        mUri = uri;
        mLoad = load;
        mTotal = total;
        return this;
    }

    public int getState() {
        return mState;
    }

    public long getLoad() {
        return mLoad;
    }

    public long getTotal() {
        return mTotal;
    }
}
