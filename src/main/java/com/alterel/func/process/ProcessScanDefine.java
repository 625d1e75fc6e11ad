package com.alterel.func.process;

/**
 * Scan type is a bit mask, so several SCANTYPE flags can be combined in one value.
 */
public class ProcessScanDefine {
    public static final int SCANTYPE_UNKNOW = 0;
    public static final int SCANTYPE_HASSERVICECOUNT = 0x2;// 2 get the services count.
    public static final int SCANTYPE_UNCHECK_LAST_RUNNING_APP = 0x10; // 16 uncheck the last running app.

    /**
     * Only bit 0x10 is tested and other bits are ignored. For example, 0x12 gives true and 0x02
     * gives false.
     */
    public static boolean isLastAppIgnore(int scanType) {
        return ((scanType & SCANTYPE_UNCHECK_LAST_RUNNING_APP) != 0);
    }
}
