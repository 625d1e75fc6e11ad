package com.alterel.func.process;

/**
 * Available and total physical memory of the phone, in bytes.
 */
public interface IPhoneMemoryInfo {
    long getAvailableMemoryByte();

    long getTotalMemoryByte();

    /** Used share of the total, rounded to a whole percent; 0 when the total is unknown. */
    int getUsedMemoryPercentage();
}
