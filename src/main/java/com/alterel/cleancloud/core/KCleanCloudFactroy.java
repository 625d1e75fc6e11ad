/*
 * Keeps a replaceable process-wide glue object and builds the app CPU cloud query from it, plus
 * device and host details. The glue starts as a default instance, and setCleanCloudGlue swaps it
 * under a lock, ignoring null. createAppCPUCloudQuery needs AppGlobalData's context to be set
 * first. It then gives a new query the language, uuid, host version and MCC.
 */
package com.alterel.cleancloud.core;

import android.content.Context;

import com.alterel.cleancloud.IKAppCPUCloudQuery;
import com.alterel.cleancloud.KCleanCloudGlue;
import com.alterel.cleancloud.KCleanCloudManager;
import com.alterel.cleancloud.core.appcpu.KAppCPUQueryImpl;

public class KCleanCloudFactroy {
    /**
     * Volatile so that getCleanCloudGlue sees a swapped glue without taking the lock.
     */
    private static volatile KCleanCloudGlue sCleanCloudGlue = new KCleanCloudGlue();
    private static Object sCleanCloudGlueLock = new Object();

    public static void setCleanCloudGlue(KCleanCloudGlue glue)
    {
        if (glue == null)
            return;
        synchronized(sCleanCloudGlueLock) {
            if (glue != sCleanCloudGlue)
                sCleanCloudGlue = glue;
        }
    }

    public static KCleanCloudGlue getCleanCloudGlue()
    {
        return sCleanCloudGlue;
    }

    public static IKAppCPUCloudQuery createAppCPUCloudQuery()
    {
        Context applicationContext = AppGlobalData.getApplicationContext();
        // Fails at once rather than building a query with a null context.
        if (applicationContext == null) {
            throw new IllegalStateException("AppGlobalData.setApplicationContext()  needs to be called" +
                    "before KCleanCloudFactroy.createAppCPUCloudQuery()");
        }
        // The language comes from this class's glue, while the query object is constructed with
        // the glue that KCleanCloudManager returns.
        String currentLanguage = sCleanCloudGlue.getCurrentLanguage();

        KAppCPUQueryImpl query = new KAppCPUQueryImpl(applicationContext,
                KCleanCloudManager.getCleanCloudGlue());

        query.setLanguage (currentLanguage);

        String md5 = KCleanCloudMiscHelper.GetUuid();
        String host_version = KCleanCloudMiscHelper.getCurrentVersion();
        query.setOthers (md5, host_version);

        int mcc = KCleanCloudMiscHelper.getMCC(applicationContext);
        query.setMCC (mcc);

        return query;
    }

}
