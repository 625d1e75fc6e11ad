/*
 * Static entry points that forward package-uninstall and library-update events to StatusNotify
 * with the application context; the uninstall path also passes the provider's power-cloud cache
 * content URL.
 */
package com.alterel.boost.powerengine.deps;

import com.alterel.provider.DatebaseProvider;
import com.ixvatra.security.MoSecurityApplication;

public class StatusNotifyWrapper {

    static public void onUninstallPkg(final String strPkgName) {
        StatusNotify.onUninstallPkg(MoSecurityApplication.getInstance().getApplicationContext(),
                                    strPkgName, DatebaseProvider.POWER_CLOUD_CACHE_CONTENT_URL);
    }

    static public void onLibUpdate(final String strLibName) {
        StatusNotify.onLibUpdate(MoSecurityApplication.getInstance().getApplicationContext(),
                                 strLibName);
    }
}
