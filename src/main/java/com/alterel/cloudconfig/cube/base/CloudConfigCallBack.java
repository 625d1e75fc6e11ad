/*
 * Supplies the cloud config library's InnerCallBack with identity values for this app: the update
 * manager's APK version with spaces removed, and the package name. The other callbacks return an
 * empty string, or null for the language parameters.
 */
package com.alterel.cloudconfig.cube.base;

import android.text.TextUtils;

import com.drarivik.cloudconfig.callback.InnerCallBack;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.update.UpdateManager;

public class CloudConfigCallBack implements InnerCallBack{
    @Override
    public String getApkVersion() {
        String param = UpdateManager.getInstance().getApkVersion();
        // For example, a version of "5.1 b" is returned as "5.1b". A null or empty version gives
        // "".
        if (!TextUtils.isEmpty(param)){
            return param.replace(" ","");
        }
        return "";
    }

    @Override
    public String getPicksVersion() {
        return "";
    }

    @Override
    public String getPkgName() {
        return MoSecurityApplication.getInstance().getPackageName();
    }

    @Override
    public String getLanParams() {
        return null;
    }

    @Override
    public String getGaid() {
        return "";
    }

    @Override
    public String getChannelId() {
        return "";
    }
}
