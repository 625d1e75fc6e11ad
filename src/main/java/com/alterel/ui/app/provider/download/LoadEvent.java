package com.alterel.ui.app.provider.download;

/**
 * A change of the download of one package.
 */
public class LoadEvent {
    private String mPackageName;
    private DownloadState mState;

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setState(DownloadState state) {
        mState = state;
    }

    public DownloadState getState() {
        return mState;
    }
}
