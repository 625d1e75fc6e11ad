/*
 * Fixed snapshot of available and total memory in bytes, from which the used percentage is worked
 * out on each call.
 */
package com.alterel.func.process;

public class PhoneMemoryInfo implements IPhoneMemoryInfo {
    private final long mAvailableByte;
    private final long mTotalByte;

    public PhoneMemoryInfo(long availableByte, long totalByte) {
        mAvailableByte = availableByte;
        mTotalByte = totalByte;
    }

    @Override
    public long getAvailableMemoryByte() {
        return mAvailableByte;
    }

    @Override
    public long getTotalMemoryByte() {
        return mTotalByte;
    }

    @Override
    public int getUsedMemoryPercentage() {
        if (mTotalByte <= 0) {
            return 0;
        }
        // Adding 0.5 before the cast rounds to the nearest percent: a total of 4000 with 1000
        // available gives 75.0 + 0.5, which becomes 75.
        return (int) ((mTotalByte - mAvailableByte) * 100.0f / mTotalByte + 0.5f);
    }
}
