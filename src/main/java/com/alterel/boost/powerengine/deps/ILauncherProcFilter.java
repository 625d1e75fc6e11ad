/*
 * The process scan hides every package for which this returns true.
 */
package com.alterel.boost.powerengine.deps;

public interface ILauncherProcFilter {
    boolean IsLauncherPkg(String pkgName);
}
