/*
 * Caches the package names of the device's active device administrators and answers whether a
 * given package is one of them. One instance is built eagerly and fills the set in its
 * constructor. onFilter only reads the cached set, so callers must call reset to pick up admin
 * changes.
 */
package com.alterel.common;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import android.util.ArraySet;

import com.alterel.data.filter.IFilter;
import com.ixvatra.security.MoSecurityApplication;

import java.util.List;

public class ActiveAdminFilter implements IFilter<String>{

    private ArraySet<String> mActivePackages;

    private static ActiveAdminFilter sFilter = new ActiveAdminFilter();

    private ActiveAdminFilter(){
        mActivePackages = new ArraySet<String>();
        reset();
    }

    /**
     * Empties the set, then refills it from DevicePolicyManager. If getting the service or the
     * admin list throws first, the old contents are kept, because the clear comes after those
     * calls.
     */
    public void reset(){
        Context context = MoSecurityApplication.getInstance().getApplicationContext();
        try{
            DevicePolicyManager dpm = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            List<ComponentName> activeAdmins = dpm.getActiveAdmins();
            mActivePackages.clear();
            if( activeAdmins == null || activeAdmins.isEmpty() ){
                return;
            }
            for( ComponentName name : activeAdmins ){
                mActivePackages.add(name.getPackageName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ActiveAdminFilter getInstance(){
        return sFilter;
    }

    @Override
    public boolean onFilter(String packageName) {
        // A null or empty name returns false without checking the set.
        if( packageName != null && !TextUtils.isEmpty(packageName) ){
            return mActivePackages.contains(packageName);
        } else {
            return false;
        }
    }
}
