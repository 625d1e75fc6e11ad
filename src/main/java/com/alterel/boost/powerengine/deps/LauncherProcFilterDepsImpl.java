/*
 * Answers the power engine's launcher-package checks by delegating each IsLauncherPkg call to one
 * ProcessScanFilter.LauncherProcFilter, built once in the constructor with its flag set to true.
 */
package com.alterel.boost.powerengine.deps;

import android.content.Context;

import com.alterel.func.process.ProcessScanFilter;

public class LauncherProcFilterDepsImpl implements ILauncherProcFilter {

    private ProcessScanFilter.LauncherProcFilter mLauncherProcFilter = null;
    public LauncherProcFilterDepsImpl(final Context context) {
        mLauncherProcFilter = new ProcessScanFilter.LauncherProcFilter(context, true);
    }

    @Override
    public boolean IsLauncherPkg(String pkgName) {
        return mLauncherProcFilter.IsLauncherPkg(pkgName);
    }
}
