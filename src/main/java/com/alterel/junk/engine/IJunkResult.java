/*
 * Result of a junk scan: error code, found items, and their data type.
 */
package com.alterel.junk.engine;

import com.drarivik.cleaner.bean.JunkInfoBase;

import java.util.List;

public interface IJunkResult {
    public int getErrorCode();
    public List<JunkInfoBase> getDataList();
    public IJunkRequest.EM_JUNK_DATA_TYPE getDataType();
}
