/*
 * Builds the Android/data/<pkg> directory on primary external storage for a package name.
 */
package com.alterel.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class CmBoxUtils {
    private static CmBoxUtils sInstance = new CmBoxUtils();

    private CmBoxUtils() {

    }

    public static File getAndroidDataFile(String pkg) {
        String internalsd = Environment.getExternalStorageDirectory()
            .getAbsolutePath();
        // Returns null for an empty package name or storage path.
        if (TextUtils.isEmpty(internalsd) || TextUtils.isEmpty(pkg)) {
            return null;
        }

        return new File(internalsd, "Android/data/" + pkg);
    }
}
