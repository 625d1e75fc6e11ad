/*
 * Holds the bit mask of scans to run, a caller tag, and per-type process scan settings keyed by
 * bit.
 */
package com.alterel.boost.boostengine.scan;

import android.util.ArrayMap;

import java.util.Map;

public class BoostScanSetting {

    public int taskType = 0; // which scanner

    public boolean isFastScan = false;

    public int from  = 0 ;

    public Map<Integer, Object> mSettings = new ArrayMap<Integer, Object>();


}
