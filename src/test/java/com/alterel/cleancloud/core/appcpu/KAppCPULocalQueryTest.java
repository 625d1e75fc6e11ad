/*
 * Tests two parts of the app CPU query. The first writes a one-package high-frequency database by
 * hand and reads the package's exception description through queryAppCPUShowInfoSync. The second
 * checks that the cache database's open helper still gives a writable database after being
 * reopened for reading.
 */
package com.alterel.cleancloud.core.appcpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.alterel.cleancloud.IKAppCPUCloudQuery;
import com.alterel.cleancloud.IKAppCPUCloudQuery.AppCPUQueryParam;
import com.alterel.cleancloud.IKAppCPUCloudQuery.AppCPUQueryResult;
import com.alterel.cleancloud.core.KCleanCloudFactroy;
import com.alterel.cleancloud.core.base.CleanCloudDataPathUtil;
import com.alterel.cleancloud.core.util.KQueryMd5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KAppCPULocalQueryTest {

    @Test
    public void localEntryWithOneDescriptionIdIsRead() {
        Application app = RuntimeEnvironment.getApplication();
        // The path comes from CleanCloudDataPathUtil, the same call the test uses to find the
        // high-frequency database file.
        File hf = new File(CleanCloudDataPathUtil.getOwnDataFile(KCleanCloudFactroy.getCleanCloudGlue(), app, KAppCPUQueryTaskDef.getHighFreqDbname()));
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(hf, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS pkg(_id INTEGER PRIMARY KEY, pkg INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS cpu(_id INTEGER PRIMARY KEY, cpuInfo BLOB, descInfo TEXT, replace INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS replace(_id INTEGER PRIMARY KEY, replace TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS desc(_id INTEGER PRIMARY KEY, desc TEXT)");
        // The pkg column holds the high 64 bits of the package's query MD5, and row id 5 is the
        // md5 id used in the cpu key.
        long half = KQueryMd5Util.getMD5High64BitFromMD5(KQueryMd5Util.getPkgQueryMd5Bytes(KQueryMd5Util.getMd5Digest(), "com.local.app"));
        db.execSQL("INSERT INTO pkg VALUES(5, ?)", new Object[] {half});
        // Only the first of the three description ids is given.
        db.execSQL("INSERT INTO cpu VALUES(?, ?, 'en:9|', NULL)", new Object[] {KAppCPUUtils.getPrimaryKey((short) 5, (byte) 0, 3), new byte[] {60, 20, 0}});
        db.execSQL("INSERT INTO desc VALUES(9, 'Runs hot')");
        db.close();

        IKAppCPUCloudQuery query = KCleanCloudFactroy.createAppCPUCloudQuery();
        query.initialize();
        Map<AppCPUQueryParam, AppCPUQueryResult> sync = query.queryAppCPUShowInfoSync(Arrays.asList(new AppCPUQueryParam("com.local.app", 3, (byte) 0)));
        // The description is taken from desc row 9.
        assertEquals("Runs hot", sync.values().iterator().next().mShowInfo.mExceptionDesc);
        query.unInitialize();
    }

    @Test
    public void aWriterAfterAReaderGetsAWritableCacheDatabase() {
        KAppCPUCacheDB.CacheDbOpenHelper helper = new KAppCPUCacheDB.CacheDbOpenHelper(RuntimeEnvironment.getApplication(), KAppCPUQueryTaskDef.getCacheDbname());
        // Open for writing, close, then open for reading; the writable database requested last
        // must not be read-only.
        helper.myGetWritableDatabase();
        helper.myClose();
        helper.myGetReadableDatabase();
        assertFalse(helper.myGetWritableDatabase().isReadOnly());
    }
}
