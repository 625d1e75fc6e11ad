/*
 * Reports whether system cache scanning is allowed, which holds only below API level 23.
 */
package com.alterel.boost.boostengine.scan;

import android.os.Build;

public class ScanTaskHelper {
    public static boolean canScanSysCache() {
        return (Build.VERSION.SDK_INT < 23);
    }
}
