/*
 * Holds a PackageInfo together with separate install and update time fields.
 */
package com.alterel.dao;

import android.content.pm.PackageInfo;

public class PackageInfoWrapper {
    
    public PackageInfo packageInfo;
    
    public long firstInstallTime;
    
    public long lastUpdateTime;
}
