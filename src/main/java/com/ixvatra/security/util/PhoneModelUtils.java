package com.ixvatra.security.util;

import android.os.SystemProperties;

public class PhoneModelUtils {

    /** True on Xiaomi's MIUI, which sets the system property ro.miui.ui.version.name. */
    public static boolean isMiui() {
        try {
            return SystemProperties.get("ro.miui.ui.version.name", "").length() > 0;
        } catch (Throwable e) {
            return false;
        }
    }
}
