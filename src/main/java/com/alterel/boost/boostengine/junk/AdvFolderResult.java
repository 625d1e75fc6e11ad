/*
 * Removes checked SD-card rubbish entries from the inherited data collection in bulk. The other
 * locked hooks do nothing, and the data is always reported valid.
 */
package com.alterel.boost.boostengine.junk;

import com.alterel.boost.boostengine.data.BoostResult;
import com.drarivik.cleaner.bean.SDcardRubbishResult;

import java.util.Iterator;

public class AdvFolderResult extends BoostResult<SDcardRubbishResult> {
    @Override
    protected void updatePrivateDataLocked() {

    }

    @Override
    protected void removeDataLocked(Object data) {

    }

    @Override
    protected boolean isDataValidLocked() {
        return true;
    }

    @Override
    public void removeAllChecked() {
        if (mData == null) {
            return;
        }
        // Locks on the collection itself so that removal is serialized with other code
        // synchronized on it. Removing through the iterator avoids a concurrent-modification
        // failure.
        synchronized (mData) {
            for (Iterator<SDcardRubbishResult> it = mData.iterator(); it.hasNext(); ) {
                SDcardRubbishResult aRemoved = it.next();
                // Null entries are skipped and kept.
                if (aRemoved != null) {
                    if (aRemoved.isCheck()) {
                        it.remove();
                    }
                }
            }
        }
    }
}
