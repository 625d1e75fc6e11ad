/*
 * Holds the cache items of a system cache scan for the data manager. The private-data hooks do
 * nothing, and the data always counts as valid.
 */
package com.alterel.boost.boostengine.junk;

import com.alterel.boost.boostengine.data.BoostResult;
import com.drarivik.cleaner.bean.CacheInfo;

import java.util.Iterator;

public class SysCacheResult extends BoostResult<CacheInfo> {

    @Override
    protected void updatePrivateDataLocked() {

    }

    @Override
    protected void removeDataLocked(Object info) {

    }

    @Override
    protected boolean isDataValidLocked() {
        return true;
    }

    @Override
    public void removeAllChecked() {
        if (mData != null) {
            synchronized (mData) {
                Iterator<CacheInfo> iterator = mData.iterator();
                while (iterator.hasNext()) {
                    CacheInfo sr = iterator.next();
                    if (sr != null && sr.isCheck()) {
                        iterator.remove();
                    }
                }
            }
        }
    }
}
