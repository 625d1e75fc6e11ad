/*
 * Sets up fake running apps for Robolectric tests. Each add installs a package, registers a
 * launcher activity for it and appends a process to the list handed to the shadow ActivityManager.
 * whitelist stores a package through the task whitelist DAO, and MemShadow answers memory queries
 * from the pids. add and whitelist are chained on a new instance, whose constructor first resets
 * the listed singletons and makes the database provider available.
 */
package com.alterel.boost.powerengine.process;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Debug;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Test set-up: installed, launchable apps put on the shadow ActivityManager as running, each
 * process using pid MB of memory (MemShadow).
 */
public class RunningApps {
    /**
     * Grows with each add, and the whole list is handed to the shadow each time, so earlier
     * processes stay listed.
     */
    private final List<ActivityManager.RunningAppProcessInfo> mProcs = new ArrayList<>();

    /**
     * Drops the singletons that would carry another test's settings and results, and serves the
     * app's database provider, which the whitelist tables are read through.
     */
    public RunningApps() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The authority is taken from COMMON_CONTENT_URI, so it matches the URI the whitelist
        // reads go to.
        String auth = android.net.Uri.parse(com.alterel.provider.DatebaseProvider.COMMON_CONTENT_URI).getAuthority();
        android.content.ContentProviderClient client = ctx.getContentResolver().acquireContentProviderClient(auth);
        // The provider is set up only when the resolver has none for the authority, so building
        // RunningApps again in the same test does not register it twice. A client acquired only
        // for this check is closed.
        if (client == null) {
            org.robolectric.Robolectric.setupContentProvider(com.alterel.provider.DatebaseProvider.class, auth);
        } else {
            client.close();
        }
        drop(com.alterel.configmanager.ServiceConfigManager.class, "sInstance");
        drop(com.alterel.boost.boostengine.data.BoostDataManager.class, "sInstance");
        drop(com.alterel.func.process.MemoryLastCleanHelper.class, "ms_inst");
    }

    /**
     * Nulls a private static field by reflection. A missing or inaccessible field fails the test
     * with an AssertionError instead of quietly leaving the old instance in place.
     */
    private static void drop(Class<?> c, String field) {
        try {
            java.lang.reflect.Field f = c.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public RunningApps add(String pkg, int pid, int importance) {
        Context ctx = RuntimeEnvironment.getApplication();
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        // The uid is 10000 + pid, the same value the process gets below, so package and process
        // agree; for example, pid 3 gives 10003.
        pi.applicationInfo.uid = 10000 + pid;
        shadowOf(ctx.getPackageManager()).installPackage(pi);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        // The launcher intent is limited to this package, so a lookup for the package's launchable
        // activities finds ri.
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), ri);
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[] {pkg});
        p.uid = 10000 + pid;
        p.importance = importance;
        mProcs.add(p);
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Replaces the shadow's process list with the full accumulated list.
        shadowOf(am).setProcesses(mProcs);
        return this;
    }

    /** Puts the package on the user's boost whitelist. */
    public RunningApps whitelist(String pkg) {
        com.alterel.func.process.ProcessModel model = new com.alterel.func.process.ProcessModel();
        model.setPkgName(pkg);
        model.setIgnoreMark(com.alterel.dao.TaskWhiteListMetaData.MarkHelper.MARK_USER_WHITELIST);
        com.alterel.dao.DaoFactory.getTaskWhiteListDAO(RuntimeEnvironment.getApplication()).addProcess(model);
        return this;
    }

    @Implements(ActivityManager.class)
    public static class MemShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // One MemoryInfo per pid, in the same order, with otherPss = pid × 1024 (pid 5 gives
            // 5120); the other fields keep their defaults.
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].otherPss = pids[i] * 1024;
            }
            return infos;
        }
    }
}
