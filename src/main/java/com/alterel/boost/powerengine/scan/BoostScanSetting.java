package com.alterel.boost.powerengine.scan;

import java.util.HashMap;
import java.util.Map;

/**
 * taskType is a mask of process scan types (1, 0x10, 0x20); mSettings holds the
 * ProcessScanSetting of each.
 */
public class BoostScanSetting {
    public int taskType = 0;
    public Map<Integer, Object> mSettings = new HashMap<Integer, Object>();
}
