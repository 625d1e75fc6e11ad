/*
 * Declares static native methods, whose bodies live in a native library, together with integer
 * flag constants. Init returns the result of KcmutilSoLoader.doLoad(false). Java throws
 * UnsatisfiedLinkError from any native method that is called before its library is loaded.
 */
package com.alterel.util;

import com.alterel.common.KcmutilSoLoader;

public class Process {

    /**
     * The terminator is the character code of a space, 32 (0x20), which sits in the low byte. The
     * other flags are at 0x100 and above, so they can be OR-ed with it without overlap; for
     * example, PROC_SPACE_TERM | PROC_OUT_LONG = 0x2020.
     */
    public static final int PROC_SPACE_TERM = (int) ' ';

    public static final int PROC_COMBINE = 0x100;

    public static final int PROC_PARENS = 0x200;

    public static final int PROC_OUT_STRING = 0x1000;

    public static final int PROC_OUT_LONG = 0x2000;
    public static final native int[] getPids(String paramString, int[] paramArray);

    public static final native int[] getPidsForCommands(String[] paramArray);

    public static final native boolean parseProcLine(byte[] paramArray, int paramInt1,
                                                     int paramInt2, int[] paramArray1, String[] paramArray2, long[] paramArray3,
                                                     float[] paramArray4);

    public static final native boolean readProcFile(String paramString, int[] paramArray1,
                                                    String[] paramArray2, long[] paramArray3, float[] paramArray4);

    public static final native void readProcLines(String paramString, String[] paramArray,
                                                  long[] paramArray1);

    public static final native int getUidForName(String paramString);

    public static final native int getGidForName(String paramString);

    public static final native long getPss(int paramInt);

    public static final native long getTotalMemory();

    public static final native long getFreeMemory();

    public static boolean Init() {
        return KcmutilSoLoader.doLoad(false);
    }
}
