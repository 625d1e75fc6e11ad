package com.alterel.boost.boostengine.scan;

/**
 * Settings every scan task reads. With isUseDataManager the task's result goes to
 * BoostDataManager, and engines share it instead of scanning the same type twice.
 */
public class BaseScanSetting {
    public boolean isUseDataManager = false;
}
