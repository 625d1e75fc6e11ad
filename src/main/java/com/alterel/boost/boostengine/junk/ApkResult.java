/*
 * Holds scanned APK models and removes them either by exact path or by parent folder.
 * removeDataLocked edits the list under mLock, while removeAllChecked locks on the list itself;
 * both do nothing when the list is null.
 */
package com.alterel.boost.boostengine.junk;

import com.alterel.boost.boostengine.data.BoostResult;
import com.alterel.common.Commons;
import com.alterel.model.APKModel;

import java.util.Iterator;

public class ApkResult extends BoostResult<APKModel> {

    @Override
    protected void updatePrivateDataLocked() {

    }

    @Override
    protected void removeDataLocked(final Object obj) {
        // A String argument removes every model whose parent folder equals it, and an APKModel
        // removes models with the same path; any other type, or a null path, removes nothing.
        if ( mData != null ) {
            boolean isFolder = false;
            String path = null;
            if ( obj instanceof String ) {
                // 移除文件夹路径下的所有文件
                isFolder = true;
                path = (String)obj;
            }
            if ( obj instanceof APKModel) {
                path = ((APKModel)obj).getPath();
            }
            if ( path == null ) {
                return;
            }
            synchronized (mLock) {
                // Walks from the end so that removing index i does not shift the entries still to
                // be visited.
                for ( int i = mData.size() - 1; i >= 0; i-- ) {
                    APKModel model = mData.get(i);
                    if ( isFolder ) {
                        String folder =  Commons.getParentFolderPath(model.getPath());
                        if ( path.equals(folder) ) {
                            mData.remove(i);
                        }
                    } else if ( path.equals(model.getPath())) {
                        mData.remove(i);
                    }
                }
            }

        }
    }

    @Override
    protected boolean isDataValidLocked() {
        return true;
    }

    @Override
    public void removeAllChecked() {
        if ( mData != null ) {
            synchronized (mData) {
                Iterator<APKModel> iterator = mData.iterator();
                while (iterator.hasNext()) {
                    APKModel sr = iterator.next();
                    // Null entries and unchecked models are kept.
                    if (null != sr && sr.isCheck()) {
                        iterator.remove();
                    }

                }
            }
        }

    }

}
