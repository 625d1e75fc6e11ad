package com.alterel.boost.powerengine.deps;

import android.content.Context;
import android.net.Uri;

import com.alterel.boost.powerengine.process.clond.ProcCloudCacheDB;

/**
 * Keeps the engine's cloud answer cache in step with the phone: an uninstalled app loses its
 * entry, and a new local rule library makes every cached answer stale.
 */
public class StatusNotify {

    public static void onUninstallPkg(Context context, String pkgName, String uriString) {
        delete(context, uriString, "pkgname=?", new String[] {pkgName});
    }

    public static void onLibUpdate(Context context, String libName) {
        delete(context, com.alterel.provider.DatebaseProvider.POWER_CLOUD_CACHE_CONTENT_URL, null, null);
    }

    private static void delete(Context context, String uriString, String where, String[] args) {
        try {
            context.getContentResolver().delete(Uri.parse(uriString + "/" + ProcCloudCacheDB.TABLE_NAME), where, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
