package com.alterel.func.processext;

import android.content.Context;
import android.text.TextUtils;

import com.ixvatra.security.update.IniResolver;

import java.io.File;

/**
 * Reads the process filter library, an INI file updated with the other data libraries. Its [cpu]
 * section maps a package name to a number: 1 keeps the app out of the CPU checks, 2 treats a
 * system app as an ordinary one. The file is read again when it changes.
 */
public class IniManager {
    private static final String SECTION_CPU = "cpu";

    private static String sLibName = null;
    private static String sLibPath = null;
    private static IniManager sInstance = null;

    private final Context mContext;
    private final IniResolver mIni = new IniResolver();
    private File mLoadedFile = null;
    private long mLoadedStamp = -1;

    /**
     * @param libName file name of the library
     * @param libPath folder that holds it; null for the app's files folder
     */
    public static synchronized void setLibName(String libName, String libPath) {
        sLibName = libName;
        sLibPath = libPath;
    }

    public static synchronized IniManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IniManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private IniManager(Context context) {
        mContext = context;
    }

    /** The number stored for the package, or 0 when the library or the entry is missing. */
    public synchronized int getCpuValue(String pkgName) {
        if (TextUtils.isEmpty(pkgName) || !reloadIfChanged()) {
            return 0;
        }
        String value = mIni.getValue(SECTION_CPU, pkgName);
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private boolean reloadIfChanged() {
        String name;
        String path;
        synchronized (IniManager.class) {
            name = sLibName;
            path = sLibPath;
        }
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        File file = new File(path != null ? new File(path) : mContext.getFilesDir(), name);
        if (!file.isFile()) {
            mLoadedFile = null;
            mLoadedStamp = -1;
            return false;
        }
        long stamp = file.lastModified() ^ file.length();
        if (!file.equals(mLoadedFile) || stamp != mLoadedStamp) {
            if (!mIni.load(file)) {
                mLoadedFile = null;
                return false;
            }
            mLoadedFile = file;
            mLoadedStamp = stamp;
        }
        return true;
    }
}
