/*
 * Callback that receives a LoadEvent for each package download change.
 */
package com.alterel.ui.app.provider.download;

public interface DownLoadListener {
    void stateChange(LoadEvent event);
}
