/*
 * Answers CPU-usage lookups for app packages from two local SQLite databases, writing each hit
 * straight into the caller's query objects. query runs the high-frequency database first:
 * queryHFNoData marks and removes packages listed as having no data, queryMD5IDs maps the
 * remaining md5 halves to short ids and builds row keys, and queryHFBaseInfos reads the CPU rows
 * and, through getLangNameDescArray and extractDescInfo, their description texts. The cache
 * database runs second, for entries still unresolved or flagged with a version mismatch by the
 * first pass. setLanguage must be called before query, since both row readers dereference
 * mLanguage to build their language preference list.
 */
package com.alterel.cleancloud.core.appcpu;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import android.util.ArrayMap;

import com.alterel.cleancloud.IKAppCPUCloudQuery;
import com.alterel.cleancloud.KCleanCloudGlue;
import com.alterel.cleancloud.core.base.CleanCloudReadOnlyHighFreqDB;
import com.alterel.cleancloud.core.base.MySQLiteDB;
import com.alterel.cleancloud.core.util.KDBUtils;
import com.alterel.cleancloud.core.util.KMiscUtils;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Holds one reference-counted handle on each database; every query acquires a reference to both
 * and releases both when it finishes.
 */
public class KAppCPULocalQuery {
    /**
     * Cache lifetime in milliseconds for results with status 1, 3 × ONE_DAY_TIMEMILLIS;
     * isResultExpired compares it with the age of a cached row.
     */
    private long mCacheLifeTime = 259200000L;
    /**
     * Lifetime in milliseconds for status-2 results, 2 × ONE_DAY_TIMEMILLIS, so these entries
     * expire sooner than full results.
     */
    private long mNotFoundCacheLifeTime = 172800000L;

    public static final long ONE_DAY_TIMEMILLIS = 86400L * 1000L; // 一天的毫秒数

    // 高频库查询，首先在高频库查询，支持 md5half 匹配
    private final CleanCloudReadOnlyHighFreqDB mHFDb;
    // 全量云查询结果的缓存库
    private final KAppCPUCacheDB mCacheDb;

    /**
     * Writes fresh results back into mCacheDb; it receives the same cache instance this class
     * reads from.
     */
    private final KAppCPUProviderUpdate mProviderUpdate;
    /**
     * Normalised language code taken from setLanguage; it stays null until that method receives a
     * non-empty value.
     */
    private String mLanguage;

    /**
     * Builds the high-frequency reader from the database name that KAppCPUQueryTaskDef supplies,
     * then builds the updater on the same cache object, so later reads see its writes.
     */
    public KAppCPULocalQuery(Context context, final KCleanCloudGlue glue) {
        mHFDb = new CleanCloudReadOnlyHighFreqDB(context, glue, KAppCPUQueryTaskDef.getHighFreqDbname());
        mCacheDb = new KAppCPUCacheDB(context, glue);
        mProviderUpdate = new KAppCPUProviderUpdate(context, glue, mCacheDb);
        mHFDb.AutoFreeSwitch(true);
        mCacheDb.AutoFreeSwitch(true);
    }

    /**
     * Releases both databases; the caller must not query afterwards unless the databases are set
     * up again.
     */
    public void unInitialize() {
        mHFDb.unInitDb();
        mCacheDb.unInitDb();
    }

    /**
     * 本地查询：先查询本地高频库，再查询本地缓存库。查询结果直接写入传入的查询数据中，
     * 结果来源记录在 {@link IKAppCPUCloudQuery.AppCPUQueryData#mResultSource} 中。
     *
     * @param querydatas 此次查询的数据列表
     * @param callback 查询完成回调
     * @return 从本地库中查询到数据时返回 true。
     */
    public boolean query(final Collection<IKAppCPUCloudQuery.AppCPUQueryData> querydatas, IKAppCPUCloudQuery.IAppCPUQueryCallback callback) {

        // sub holds the count from each stage and allcount adds them up, so the result is true
        // when either stage fills in at least one entry.
        int allcount = 0, sub = 0;
        MySQLiteDB.MyDBData myHFDBData = mHFDb.getDatabaseAndAcquireReference();
        MySQLiteDB.MyDBData myCacheDBData = mCacheDb.getDatabaseAndAcquireReference();
        // The two lookups share one try block, so a SQLiteException from the high-frequency stage
        // also skips the cache stage; the finally block still returns both references.
        try {
            sub = queryPkgByHFDb(myHFDBData, querydatas);
            allcount += sub;
            sub = queryPkgByCacheDb(myCacheDBData, querydatas);
            allcount += sub;
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            mHFDb.releaseReference(myHFDBData);
            mCacheDb.releaseReference(myCacheDBData);
        }
        // The callback parameter is not used here; results reach the caller only through the
        // mutated query objects.
        return allcount > 0;
    }


    /**
     * 从本地缓存库中查询云端接口数据，结果中会标记是否过期。
     *
     * @param myCacheDBData 本地云数据库
     * @param querydatas 此次查询的数据列表
     * @return 从缓存数据库中查询到的数据的个数。
     */
    private int queryPkgByCacheDb(MySQLiteDB.MyDBData myCacheDBData, Collection<IKAppCPUCloudQuery.AppCPUQueryData> querydatas) {
        // With no usable cache database, every entry is flagged mForceNoNetQuery, so a missing
        // cache blocks the network stage for the whole batch.
        if (querydatas == null || querydatas.isEmpty() || myCacheDBData == null || myCacheDBData.mDb == null) {
            if (querydatas != null && !querydatas.isEmpty()) {
                // 对于失败的查询都标记成不用触发网络查询的类型。
                for (IKAppCPUCloudQuery.AppCPUQueryData querydata : querydatas) {
                    ((KAppCPUCommonData.PkgQueryInnerData) querydata.mInnerData).mForceNoNetQuery = true;
                }
            }
            return 0;
        }
        // Keyed by the string cache key; two entries that produce the same key collapse to the
        // last one put, and only that one is updated.
        HashMap<String, IKAppCPUCloudQuery.AppCPUQueryData> primaryKeyDataMap = new HashMap<String, IKAppCPUCloudQuery.AppCPUQueryData>(querydatas.size());
        // 过滤出需要去查询本地缓存数据库的数据
        for (IKAppCPUCloudQuery.AppCPUQueryData querydata : querydatas) {
            // Selects entries that failed, that still have status 0 or 3, or whose high-frequency
            // hit carried another version; complete exact hits from the first stage are skipped.
            if ((0 != querydata.mErrorCode) || ((querydata.mResult != null) && (querydata.mResult.mQueryStatus == 3))
                    || (querydata.mResult != null) && (querydata.mResult.mQueryStatus == 0)
                    || querydata.mResult.mResultVerionMissmatch) {
                String md5 = ((KAppCPUCommonData.PkgQueryInnerData) querydata.mInnerData).mPkgMd5HexString;
                // The cache key combines the full md5 hex string, the environment id and the
                // version code, so the same package in another environment or version gets a
                // separate cache row.
                String primaryKey = KAppCPUUtils.getCachePrimaryKey(md5, querydata.mQueryParam.getEnvId(), querydata.mQueryParam.getPkgVersionCode());
                ((KAppCPUCommonData.PkgQueryInnerData) querydata.mInnerData).mCachePrimaryKey = primaryKey;
                primaryKeyDataMap.put(primaryKey, querydata);
            }
        }

        // The count only covers cache rows; the high-frequency count is added by query.
        int ret = 0;
        if (!primaryKeyDataMap.isEmpty()) {
            ret += queryCacheBaseInfos(myCacheDBData.mDb, primaryKeyDataMap);
        }

        return ret;
    }

    /**
     * 从本地高频库中查询云端接口数据，按 md5half 匹配。
     *
     * @param myHFDBData 本地高频数据库
     * @param querydatas 此次查询的数据列表
     * @return 从高频库中查询到的数据的个数。
     */
    private int queryPkgByHFDb(MySQLiteDB.MyDBData myHFDBData, Collection<IKAppCPUCloudQuery.AppCPUQueryData> querydatas) {
        // Returns 0 without touching any entry when the database or the input is missing, which
        // leaves the cache stage to handle everything.
        if (myHFDBData == null || myHFDBData.mDb == null || querydatas == null || querydatas.isEmpty()) {
            return 0;
        }

        // 同一个 md5half 可能对应多个查询数据。
        HashMap<Long, LinkedList<IKAppCPUCloudQuery.AppCPUQueryData>> keyPkgNameMap = new HashMap<Long, LinkedList<IKAppCPUCloudQuery.AppCPUQueryData>>(querydatas.size());
        // 过滤出需要去查询本地高频数据的数据
        for (IKAppCPUCloudQuery.AppCPUQueryData querydata : querydatas) {
            // Unlike the cache filter, the version-mismatch flag is not checked here, because this
            // stage is the one that sets it.
            if ((0 != querydata.mErrorCode) || ((querydata.mResult != null) && (querydata.mResult.mQueryStatus == 3))
                    || ((querydata.mResult != null) && (querydata.mResult.mQueryStatus == 0))) {
                // Entries are grouped by md5 half, so several queries for one package (for example
                // different versions) share a single database lookup.
                long key = ((KAppCPUCommonData.PkgQueryInnerData) querydata.mInnerData).mPkgMd5Half;
                LinkedList<IKAppCPUCloudQuery.AppCPUQueryData> keyPkgNameList = keyPkgNameMap.get(key);
                if (keyPkgNameList == null) {
                    keyPkgNameList = new LinkedList<IKAppCPUCloudQuery.AppCPUQueryData>();
                    keyPkgNameMap.put(key, keyPkgNameList);
                }
                keyPkgNameList.add(querydata);
            }
        }

        int ret = 0;
        if (!keyPkgNameMap.isEmpty()) {
            // Removes the no-data packages from keyPkgNameMap before the id lookup, so they are
            // not looked up again; ret starts from their count.
            ret = queryHFNoData(myHFDBData.mDb, keyPkgNameMap, ret);

            int subcnt = 0;
            if (!keyPkgNameMap.isEmpty()) {
                // 分批进行 id 的查询。
                LongSparseArray<IKAppCPUCloudQuery.AppCPUQueryData> primaryKeyDataMap = queryMD5IDs(myHFDBData.mDb, keyPkgNameMap);
                // The grouping is no longer needed once each entry has been reached through its
                // primary keys in primaryKeyDataMap.
                keyPkgNameMap.clear();

                // 查询结果。
                subcnt = queryHFBaseInfos(myHFDBData.mDb, primaryKeyDataMap);
                // ret now counts no-data rows plus matched CPU rows, the total that query checks
                // against zero.
                ret += subcnt;
            }
        }
        return ret;
    }

    /**
     * 分批次查询高频本地数据库中的 md5 到 md5_id 的映射关系。
     *
     * @param db 本地高频库。
     * @param keyPkgNameMap 所有待查询的包的 MD5、包名列表
     * @return key : 带查询关联信息的 primaryKey，value： 包
     */
    private LongSparseArray<IKAppCPUCloudQuery.AppCPUQueryData> queryMD5IDs(SQLiteDatabase db, final HashMap<Long, LinkedList<IKAppCPUCloudQuery.AppCPUQueryData>> keyPkgNameMap) {
        // Maps each numeric primary key to its query entry; one entry is stored under two keys,
        // the exact-version key and the version-0 key.
        LongSparseArray<IKAppCPUCloudQuery.AppCPUQueryData> primaryKeyDataMap = new LongSparseArray<IKAppCPUCloudQuery.AppCPUQueryData>();
        int i = 0;
        Cursor c = null;
        // Keys are sent in batches of up to 96 values per IN list, which keeps each SQL statement
        // to a bounded size.
        final int step = 96;
        String sql = "select _id, lower(pkg) from pkg where pkg in ";
        // Copies the map keys into an array because the batching helper takes a long array plus a
        // batch index.
        long[] md5High64Bit = new long[keyPkgNameMap.size()];
        Iterator<Long> iter = keyPkgNameMap.keySet().iterator();
        i = 0;
        while (iter.hasNext()) {
            long high64Bit = iter.next();
            md5High64Bit[i++] = high64Bit;
        }

        // 分批进行 id 的查询，某一批失败时继续查询下一批。
        i = 0;
        // Each pass asks KDBUtils for batch i; the loop ends when it returns null, and a failing
        // batch is logged while the next one still runs.
        do {
            String sqlin = KDBUtils.arrayLongToSQLInStringIncreasing(md5High64Bit, step, i);
            if (sqlin == null) {
                break;
            }
            try {
                c = db.rawQuery(sql + sqlin + " ;", null);
                // 将 md5_id 对应的主键和查询数据的映射缓存到数据集合中。
                LinkedList<IKAppCPUCloudQuery.AppCPUQueryData> querydataarray = null;
                if (c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {
                        // Column 1 is read as a long and used as the md5-half key into
                        // keyPkgNameMap, so it must match the value stored in mPkgMd5Half.
                        long md5long = c.getLong(1);
                        querydataarray = keyPkgNameMap.get(md5long);
                        // 查询到的数据，在待查询的数据集合中。
                        short md5id = (short) c.getInt(0);
                        // Rows whose key is not in the request map are ignored; every entry
                        // grouped under a matching key gets the same short id.
                        if ((querydataarray != null) && (!querydataarray.isEmpty())) {
                            for (IKAppCPUCloudQuery.AppCPUQueryData querydata : querydataarray) {
                                ((KAppCPUCommonData.PkgQueryInnerData) querydata.mInnerData).mPkgMD5HalfID = md5id;
                                // 主键由 md5 id、环境 id 和版本号组成。
                                long pkid = KAppCPUUtils.getPrimaryKey(md5id, querydata.mQueryParam.getEnvId(), querydata.mQueryParam.getPkgVersionCode());
                                ((KAppCPUCommonData.PkgQueryInnerData) querydata.mInnerData).mPrimaryKey = pkid;
                                // 同时登记不带版本号的主键。
                                long pkidnover = KAppCPUUtils.getPrimaryKey(md5id, querydata.mQueryParam.getEnvId(), 0);
                                // Registering the version-0 key lets a generic CPU row match when
                                // no row exists for the exact version. If the version code is 0,
                                // both puts use the same key.
                                primaryKeyDataMap.put(pkid, querydata);
                                primaryKeyDataMap.put(pkidnover, querydata);
                            }
                        }
                    }
                }
            } catch (SQLiteException e) {
                // An IllegalStateException from the cursor is caught like a SQL error, so only the
                // current batch is lost.
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                    c = null;
                }
            }
            // Moves to the next batch; the cursor has already been closed and cleared in the
            // finally block.
            ++i;
        } while (true);
        return primaryKeyDataMap;
    }

    /**
     * 分批查询高频本地数据库，获取包的 CPU 信息和描述信息。
     *
     * @param db 本地的高频库。
     * @param primaryKeyDataMap key : {@link KAppCPUCommonData.PkgQueryInnerData#mPrimaryKey}，value： 包。
     * @return 从高频库中查询到的数据的个数。
     */
    private int queryHFBaseInfos(SQLiteDatabase db, LongSparseArray<IKAppCPUCloudQuery.AppCPUQueryData> primaryKeyDataMap) {
        // A null or empty map returns 0, which keeps the batching loop from running on an empty
        // key array.
        if (db == null || primaryKeyDataMap == null) {
            return 0;
        }

        final int primaryKeysize = primaryKeyDataMap.size();
        if (primaryKeysize == 0) {
            return 0;
        }

        int all = 0;
        int i = 0;
        Cursor c = null;
        final int step = 96;
        long[] primaryKeys = new long[primaryKeysize];

        // keyAt returns the keys in ascending order, and the whole sorted array is handed to the
        // batching helper.
        for (i = 0; i < primaryKeysize; i++) {
            primaryKeys[i] = primaryKeyDataMap.keyAt(i);
        }

        // 语言列表
        String[] langArray = null;
        // The left join leaves the replace column null when a CPU row has no replacement package,
        // and the code stores that null as mReplacePkgName.
        final String sql = "SELECT cpu._id, cpu.cpuInfo, cpu.descInfo, replace.replace FROM cpu left join replace on cpu.replace = replace._id where cpu._id in ";
        // 构造语言数组
        if (mLanguage.equalsIgnoreCase("en")) {
            // The language list gives the preferred language first and a fallback second: "tw"
            // falls back to "cn", and any other language except "en" falls back to "en". For
            // example, "de" gives {"de","en"}.
            langArray = new String[]{"en"};
        } else if (mLanguage.equalsIgnoreCase("tw")) {
            langArray = new String[]{"tw", "cn"};
        } else {
            langArray = new String[]{mLanguage, "en"};
        }

        // 将待查询的数据分批查询，某一批失败时继续查询下一批。
        i = 0;
        // Same batching scheme as queryMD5IDs, with up to 96 primary keys per IN list; a failing
        // batch is logged and skipped.
        do {
            String sqlin = KDBUtils.arrayLongToSQLInStringIncreasing(primaryKeys, step, i);
            if (sqlin == null) {
                // 没有查询的数据了
                break;
            }
            try {
                c = db.rawQuery(sql + sqlin + " ;", null);
                if (c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {
                        // Rows with no id or no cpuInfo blob are skipped and not counted.
                        if (c.isNull(0) || c.isNull(1)) {
                            continue;
                        }
                        // 查询到的对应的查询数据的 id.
                        long pk = c.getLong(0);
                        IKAppCPUCloudQuery.AppCPUQueryData data = null;
                        data = primaryKeyDataMap.get(pk);
                        // Keeps an exact-version result from being overwritten. If the exact row
                        // has already set status 1 with mPrimaryKey equal to pk, a later version-0
                        // row (pk differs) is skipped. If the version-0 row comes first, the exact
                        // row still passes and replaces it.
                        if ((data.mResult.mQueryStatus == 1) && (((KAppCPUCommonData.PkgQueryInnerData) data.mInnerData).mPrimaryKey != pk)) {
                            continue;
                        }
                        ++all;

                        //替换包名
                        String replacePkg = c.getString(3);
                        // The replacement package name is written even when null, clearing any
                        // earlier value.
                        data.mResult.mReplacePkgName = replacePkg;

                        // 高频库结果的扩展信息，此处需要固定设置。
                        data.mResult.mResultExpired = false;
                        // A high-frequency hit is always treated as fresh and complete with source
                        // 2, which sets this stage's results apart from the cache stage's source
                        // 3.
                        data.mResult.mSignId = 1;
                        data.mResult.mQueryStatus = 1;
                        data.mErrorCode = 0;
                        data.mResultSource = 2;
                        // True when the row came from the version-0 key; that flag later sends the
                        // entry on to the cache stage for a version-specific result.
                        data.mResult.mResultVerionMissmatch = ((KAppCPUCommonData.PkgQueryInnerData) data.mInnerData).mPrimaryKey != pk;

                        /***********************************************************
                         * cpuInfo
                         * maxCpu[1byte], avgCpu[1byte],
                         * flags[1byte]: bit0 canUpgrade, bit1 showUninstall, bit2 shouldReplace
                         *********************************************************/
                        byte[] cpuInfo = c.getBlob(1);
                        // Reads the three bytes laid out above: max CPU, average CPU, then flag
                        // bits 0x01 upgrade, 0x02 uninstall tip and 0x04 replace.
                        ByteBuffer bf = ByteBuffer.wrap(cpuInfo);

                        data.mResult.mMaxCPUUsage = bf.get();
                        data.mResult.mAvgCPUUsage = bf.get();
                        byte flagByte = bf.get();
                        // Example: a flag byte of 0x05 sets mCanUpgrade and mShouldReplaceApp and
                        // clears mShowUninstallTips.
                        data.mResult.mCanUpgrade = (flagByte & 0x01) != 0;
                        data.mResult.mShowUninstallTips = (flagByte & 0x02) != 0;
                        data.mResult.mShouldReplaceApp = (flagByte & 0x04) != 0;

                        // 描述信息 id 串
                        String langString = c.getString(2);

                        ((KAppCPUCommonData.PkgQueryInnerData) data.mInnerData).mResultLangMissmatchInner = false;
                        // Set before parsing the descriptions, so these values hold even when the
                        // description string is empty and no ShowInfo is built.
                        data.mResult.mShowInfoResultSource = 2;
                        data.mResult.mShowInfoResultType = 3; // 高频库中的语言信息默认都是文本类型。

                        // Description ids are used only when exactly three are found. Null slots
                        // left by a short parse become "0", so all three bind parameters in
                        // extractDescInfo have a value.
                        if (!TextUtils.isEmpty(langString)) {
                            String[] showInfo = getLangNameDescArray(langString, langArray, data.mResult);
                            if (showInfo != null && showInfo.length == 3) { // 取到三个描述信息 id。
                                for (int n = 0; n < showInfo.length; n++) {
                                    if (showInfo[n] == null) {
                                        showInfo[n] = "0";
                                    }
                                }
                                // A new ShowInfo replaces any earlier one; extractDescInfo fills
                                // in only the descriptions whose ids match a row.
                                data.mResult.mShowInfo = new IKAppCPUCloudQuery.ShowInfo();
                                extractDescInfo(db, data.mResult, showInfo);
                            }
                        }
                    }
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                    c = null;
                }
            }
            ++i;
        } while (true);
        return all;
    }

    /**
     * Looks up the three description ids in one query on the same high-frequency database and
     * stores the texts as exception, replace and upgrade descriptions, in that order of the id
     * array.
     */
    private void extractDescInfo(SQLiteDatabase db, IKAppCPUCloudQuery.AppCPUQueryResult queryResult, String[] showInfoids) {
        if (showInfoids == null) {
            return;
        }

        // The query has three placeholders, so showInfoids must have exactly three elements; the
        // caller ensures this before calling.
        final String sql = "SELECT _id, desc from desc where _id in (?,?,?);";
        Cursor descDataCursor = null;
        // Rows can come back in any order, so texts are first collected by id and then assigned by
        // position.
        ArrayMap<Integer, String> descMap = new ArrayMap<Integer, String>();
        try {
            // If no row matches, the ShowInfo the caller created stays empty.
            descDataCursor = db.rawQuery(sql, showInfoids);
            if ((descDataCursor != null) && (descDataCursor.getCount() > 0)) {
                while (descDataCursor.moveToNext()) {
                    int id = descDataCursor.getInt(0);
                    String desc = descDataCursor.getString(1);
                    descMap.put(id, desc);
                }

                // Each position is parsed back to an Integer to find its text in descMap; an id
                // with no row, such as the "0" placeholder when no row has id 0, leaves that field
                // null.
                int arrayIndex = 0;
                if (showInfoids.length > arrayIndex && !TextUtils.isEmpty(showInfoids[arrayIndex])) {
                    queryResult.mShowInfo.mExceptionDesc = descMap.get(Integer.valueOf(showInfoids[arrayIndex]));
                }

                arrayIndex = 1;
                if (showInfoids.length > arrayIndex && !TextUtils.isEmpty(showInfoids[arrayIndex])) {
                    queryResult.mShowInfo.mReplaceDesc = descMap.get(Integer.valueOf(showInfoids[arrayIndex]));
                }

                arrayIndex = 2;
                if (showInfoids.length > arrayIndex && !TextUtils.isEmpty(showInfoids[arrayIndex])) {
                    queryResult.mShowInfo.mUpgradeDesc = descMap.get(Integer.valueOf(showInfoids[arrayIndex]));
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (descDataCursor!=null) {
                descDataCursor.close();
            }
        }
    }

    // 从语言描述串中取出与语言列表匹配的三个描述信息 id：<lang>:<except_id>,<replace_id>,<upgrade_id>
    private String[] getLangNameDescArray(String langID, String[] langArray, IKAppCPUCloudQuery.AppCPUQueryResult queryResult) {
        // Returns null when no language applies; the caller then builds no ShowInfo.
        String[] ret = null;
        if ((langArray == null) || (langArray.length == 0) || (TextUtils.isEmpty(langID))) {
            return ret;
        }

        int i = 0;
        int j = 0;
        int k = 0;
        // A string that contains none of "cn", "en" or "tw" is read as a single comma-separated id
        // list, for example "7,8,9" gives {"7","8","9"}. A list of another length fails the
        // caller's three-id check.
        if (isOnlySimpleChinese(langID)) {
            ret = langID.split(",");
        } else {
            // Tries languages in preference order; because parseShowInfoContent always returns an
            // array, the first language found with a colon after it decides the result.
            for (i = 0; i < langArray.length; i++) {
                final String lang = langArray[i];
                if (TextUtils.isEmpty(lang)) {
                    continue;
                }
                // This is a substring search, so a language code is matched wherever it appears in
                // the string, not only at the start of a segment.
                k = langID.indexOf(lang);
                if (k != -1) {
                    // 命中了语言描述词条
                    queryResult.mResultLangMissmatch = i > 0;
                    // Finds the colon after the matched code; parsing starts just past it.
                    j = langID.indexOf(':', k); // 在这个字符串里找到 :
                    if (j != -1) {
                        // Example: langID "cn:1,2,3|en:4,,6" with langArray {"de","en"} skips
                        // "de", matches "en" at index 1 of the list, sets mResultLangMissmatch,
                        // and returns {"4","0","6"}.
                        ret = parseShowInfoContent(langID, j + 1, 3);
                        if (ret != null) {
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 从 start 开始按逗号解析至多 fieldcnt 个字段，遇到 | 时结束；空字段记为 "0"。
     *
     * @param content 待解析的字符串
     * @param start 起始位置
     * @param fieldcnt 字段个数
     * @return 解析出的字段数组
     */
    private static String[] parseShowInfoContent(String content, int start, int fieldcnt) {
        // Slots that are never reached stay null, for example when the string ends early.
        String[] result = new String[fieldcnt];

        final char PATH_SEP = '|';
        final char FIELD_SEP = ',';

        boolean isStop = false;
        char t;
        int i = start;
        int len = content.length();

        int fieldindex = 0;

        StringBuilder sb = new StringBuilder(10);

        // Stops once fieldcnt fields are filled or after a '|' has been handled, so text belonging
        // to the next language segment is never read.
        for (; i < len; ++i) {
            if (fieldindex >= fieldcnt) {
                break;
            }
            if (isStop) {
                break;
            }
            t = content.charAt(i);
            switch (t) {
                // The '|' closes the current field, storing "0" if it is empty, and then ends the
                // parse.
                case PATH_SEP:
                    // 结束符
                    isStop = true;
                    if (sb.length() == 0) {
                        result[fieldindex++] = "0";
                    } else {
                        result[fieldindex++] = sb.toString();
                        sb.delete(0, sb.length());
                    }
                    break;
                case FIELD_SEP:
                    if (sb.length() == 0) {
                        result[fieldindex++] = "0";
                    } else {
                        result[fieldindex++] = sb.toString();
                        sb.delete(0, sb.length());
                    }
                    break;
                default:
                    sb.append(t);
                    break;
            }
        }

        // When the string ends without a '|', the last buffered text becomes the final field.
        // Example: "5" from start 0 gives {"5", null, null}.
        if ((!isStop) && (fieldindex < fieldcnt)) {
            // 结束了，但是都没有解析完成。
            if (sb.length() == 0) {
                result[fieldindex++] = "0";
            } else {
                result[fieldindex++] = sb.toString();
            }
        }
        sb.delete(0, sb.length());
        return result;
    }

    /**
     * 分批查询高频库中无数据的包，命中的包标记为无信息，并从 keyPkgNameMap 中移除。
     *
     * @param db 本地数据库
     * @param keyPkgNameMap 待查询的 md5half 与查询数据列表
     * @param count 计数初始值
     * @return 加上命中个数后的计数
     */
    private int queryHFNoData(SQLiteDatabase db, final HashMap<Long, LinkedList<IKAppCPUCloudQuery.AppCPUQueryData>> keyPkgNameMap, int count) {
        // Must run before queryMD5IDs: the keys it removes from keyPkgNameMap are the packages the
        // id lookup no longer needs.
        int i = 0;
        Cursor c = null;
        final int step = 96;
        String sql = "select lower(pkg) from cpu_no_data where pkg in ";
        // Keys are collected during the scan and removed afterwards, so the map is not changed
        // while the loop is still using it.
        LinkedList<Long> removeKeys = new LinkedList<Long>();
        // 将所有需要查询的包的 md5half 抽离出来。
        long[] md5High64Bit = new long[keyPkgNameMap.size()];
        Iterator<Long> iter = keyPkgNameMap.keySet().iterator();
        i = 0;
        while (iter.hasNext()) {
            long high64Bit = iter.next();
            md5High64Bit[i++] = high64Bit;
        }

        i = 0;
        do {
            String sqlin = KDBUtils.arrayLongToSQLInStringIncreasing(md5High64Bit, step, i);
            if (sqlin == null) {
                // 查询完毕
                break;
            }
            try {
                c = db.rawQuery(sql + sqlin + " ;", null);
                if (c != null && c.getCount() > 0) {
                    LinkedList<IKAppCPUCloudQuery.AppCPUQueryData> querydataarray = null;
                    while (c.moveToNext()) {
                        // count goes up once per returned row, not per query entry, so a package
                        // requested for several versions still counts once.
                        ++count;
                        long pkgmd5half = c.getLong(0);
                        // 查询到的数据
                        querydataarray = keyPkgNameMap.get(pkgmd5half);
                        if (querydataarray != null && !querydataarray.isEmpty()) {
                            for (IKAppCPUCloudQuery.AppCPUQueryData data : querydataarray) {
                                data.mResult.mSignId = 0;
                                data.mResult.mQueryStatus = 2;
                                data.mErrorCode = 0;
                                data.mResultSource = 2;
                                data.mResult.mResultExpired = false;
                            }
                        }
                        // The key is queued for removal even if no entry matched it; removing a
                        // missing key from a HashMap does nothing.
                        removeKeys.add(pkgmd5half);
                    }
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                    c = null;
                }
            }
            ++i;
        } while (true);
        // After removal, queryPkgByHFDb skips the id lookup when nothing remains.
        if (!removeKeys.isEmpty()) {
            for (Long removepkg : removeKeys) {
                keyPkgNameMap.remove(removepkg);
            }
        }
        return count;
    }

    /**
     * 从缓存库中查询结果。
     *
     * @param db 本地缓存数据库
     * @param primaryKeyDataMap key : {@link KAppCPUCommonData.PkgQueryInnerData#mCachePrimaryKey}，value :  包
     * @return 缓存子库中查询到的符合要求的数据的个数。
     */
    private int queryCacheBaseInfos(SQLiteDatabase db, HashMap<String, IKAppCPUCloudQuery.AppCPUQueryData> primaryKeyDataMap) {
        // Returns 0 for a missing database or an empty map; otherwise rows are read in batches of
        // up to 96 string keys.
        if (db == null || primaryKeyDataMap == null || primaryKeyDataMap.size() == 0) {
            return 0;
        }

        int all = 0;
        int i = 0;
        Cursor c = null;
        final int step = 96;
        String sql = "SELECT _id, cpuInfo, replace, cause, upgrade, replaceTo, lang, time, langmm FROM cpu where _id in ";
        // 语言列表
        String[] langArray = null;
        String lang = null; // 数据库查询到的语言
        String primaryKey = null;
        long time = 0L; // 结果保存的时间
        // 是否是服务器返回的语言信息不匹配
        boolean cloudLangMissmatch;

        // 构造语言数组
        if (mLanguage.equalsIgnoreCase("en")) {
            // Same preference list as queryHFBaseInfos: first choice, then fallback.
            langArray = new String[]{"en"};
        } else if (mLanguage.equalsIgnoreCase("tw")) {
            langArray = new String[]{"tw", "cn"};
        } else {
            langArray = new String[]{mLanguage, "en"};
        }

        i = 0;
        do {
            // The key set is fetched again on each pass, and the helper selects batch i from it;
            // the map is not changed inside the loop.
            Set<String> ids = primaryKeyDataMap.keySet();
            String sqlin = KDBUtils.collectionToSQLInStringIncreasing(ids, step, i);
            if (sqlin == null) {
                // 查询结束
                break;
            }
            try {
                // Unlike the high-frequency queries, no ";" is appended to the statement.
                c = db.rawQuery(sql + sqlin, null);
                if (c != null && c.getCount() > 0) {
                    IKAppCPUCloudQuery.AppCPUQueryData data = null;
                    while (c.moveToNext()) {
                        if (c.isNull(0) || c.isNull(1)) {
                            continue;
                        }
                        // all counts every row that has an id and cpuInfo, including rows later
                        // marked no-data or skipped by the language rule.
                        ++all;
                        lang = c.getString(6);
                        primaryKey = c.getString(0);
                        time = c.getLong(7);
                        data = primaryKeyDataMap.get(primaryKey);
                        // A cached row with an empty language is a stored no-data answer; its
                        // expiry uses status 2 and so the shorter not-found lifetime.
                        if (TextUtils.isEmpty(lang)) {
                            // 没有语言信息，按无数据处理
                            data.mResult.mSignId = 0;
                            data.mResult.mQueryStatus = 2;
                            data.mErrorCode = 0;
                            data.mResultSource = 3;
                            data.mResult.mResultExpired = isResultExpired(System.currentTimeMillis(), time, data.mResult.mQueryStatus);
                            continue;
                        }
                        KAppCPUCommonData.PkgQueryInnerData innerData = (KAppCPUCommonData.PkgQueryInnerData) data.mInnerData;
                        // 已有完整结果且缓存语言不是首选语言时，只有此前是二级语言匹配且缓存为二级语言才覆盖。
                        if ((!lang.equalsIgnoreCase(langArray[0])) && (data.mResult.mQueryStatus == 1)) {
                            // With langArray {"de","en"} and an entry already at status 1: a
                            // cached "de" row always replaces it, an "en" row replaces it only if
                            // the inner mismatch flag is already true, and an "fr" row never does.
                            if (!(innerData.mResultLangMissmatchInner && (langArray.length == 2 && (lang.equalsIgnoreCase(langArray[1]))))) {
                                continue;
                            }
                        }
                        String replace = null;
                        if (!c.isNull(2)) {
                            replace = c.getString(2);
                        }

                        // The cache stores description texts directly, so no id lookup like
                        // extractDescInfo is needed.
                        data.mResult.mShowInfo = new IKAppCPUCloudQuery.ShowInfo();
                        data.mResult.mShowInfo.mReplaceDesc = replace;
                        String cause = null;
                        if (!c.isNull(3)) {
                            cause = c.getString(3);
                        }
                        data.mResult.mShowInfo.mExceptionDesc = cause;
                        String upgrade = null;
                        if (!c.isNull(4)) {
                            upgrade = c.getString(4);
                        }
                        data.mResult.mShowInfo.mUpgradeDesc = upgrade;

                        data.mResult.mReplacePkgName = c.getString(5);

                        // Same three-byte cpuInfo layout and flag bits as in the high-frequency
                        // stage.
                        byte[] cpuInfo = c.getBlob(1);
                        ByteBuffer bf = ByteBuffer.wrap(cpuInfo);

                        data.mResult.mSignId = 1;
                        data.mResult.mQueryStatus = 1;
                        data.mErrorCode = 0;
                        data.mResultSource = 3;

                        data.mResult.mMaxCPUUsage = bf.get();
                        data.mResult.mAvgCPUUsage = bf.get();
                        byte flagByte = bf.get();
                        data.mResult.mCanUpgrade = (flagByte & 0x01) != 0;
                        data.mResult.mShowUninstallTips = (flagByte & 0x02) != 0;
                        data.mResult.mShouldReplaceApp = (flagByte & 0x04) != 0;

                        int langmm = 0;
                        if (!c.isNull(8)) {
                            langmm = c.getInt(8);
                        }
                        // The stored langmm column is 1 when the language mismatch was recorded
                        // along with the row; null or any other value counts as no mismatch.
                        cloudLangMissmatch = langmm == 1 ? true : false;

                        // Records whether this cached row is in the fallback language, the flag
                        // the language rule above checks for later rows.
                        innerData.mResultLangMissmatchInner = !lang.equalsIgnoreCase(langArray[0]);
                        // 是否结果发生变化
                        data.mResult.mResultVerionMissmatch = false;
                        // 是否结果语言不匹配
                        data.mResult.mResultLangMissmatch = ((cloudLangMissmatch) || (!lang.equalsIgnoreCase(langArray[0])) || (cloudLangMissmatch)) ? true : false;
                        // 是否结果过期
                        data.mResult.mResultExpired = isResultExpired(System.currentTimeMillis(), time, 1);
                        // Source 3 marks cache hits, against 2 for the high-frequency stage, for
                        // both the result and its ShowInfo.
                        data.mResult.mShowInfoResultSource = 3;
                        data.mResult.mShowInfoResultType = 3; // 缓存库中的语言信息默认都是文本类型。
                    }
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                    c = null;
                }
            }
            ++i;
        } while (true);
        return all;
    }

    /**
     * Returns false when either time is 0. Example: a status-1 row saved 4 days ago gives
     * 345600000 ≥ 259200000, so it is expired; a status-2 row saved 1 day ago gives 86400000 <
     * 172800000, so it is not.
     */
    private boolean isResultExpired(long currentTime, long savetime, int mQueryStatus) {
        boolean ret = false;
        // 时间为零的异常情况，直接忽略。
        if (0 != currentTime && 0 != savetime) {
            // Only a save time strictly before now uses the lifetime check.
            if (currentTime > savetime) {
                final long subTime = currentTime - savetime;
                // Status 2 uses mNotFoundCacheLifeTime; every other status uses mCacheLifeTime.
                if (2 == mQueryStatus) {
                    ret = subTime >= mNotFoundCacheLifeTime;
                } else {
                    ret = subTime >= mCacheLifeTime;
                }
            } else {
                // 保存时间不早于当前时间时，统一视为过期。
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 设置包的查询语言，转换为支持的语言。
     *
     * @param language 调用方指定的语言。
     */
    public void setLanguage(String language) {
        // An empty or null argument keeps the previous language, which stays null if no value has
        // ever been set.
        if (!TextUtils.isEmpty(language)) {
            mLanguage = KMiscUtils.toSupportedLanguage(language);
        }
    }

    /**
     * 将查询结果更新到云查询缓存库。
     *
     * @param updateCacheResults 需要更新到缓存的数据列表。
     */
    public void updateCache(final LinkedList<IKAppCPUCloudQuery.AppCPUQueryData> updateCacheResults) {
        // Passes the list straight to the updater, which writes into the same cache database that
        // queryCacheBaseInfos reads.
        mProviderUpdate.updateCache(updateCacheResults);
    }

    /**
     * 同步从本地库查询指定集合中的包。
     *
     * @param queryDatas 待查询的数据
     * @return null : 没有查询到。Map : 查询的结果集合，包含查询的 Param 和 Result。
     */
    public Map<IKAppCPUCloudQuery.AppCPUQueryParam, IKAppCPUCloudQuery.AppCPUQueryResult> queryAppCPUShowInfoSync(final Collection<IKAppCPUCloudQuery.AppCPUQueryData> queryDatas) {

        // Stays null when the input is empty or neither database returned anything.
        Map<IKAppCPUCloudQuery.AppCPUQueryParam, IKAppCPUCloudQuery.AppCPUQueryResult> ret = null;
        // Runs the same two-stage local lookup as query, without a callback.
        if ((queryDatas != null) && (!queryDatas.isEmpty()) && (query(queryDatas, null))) {
            ret = new HashMap<IKAppCPUCloudQuery.AppCPUQueryParam, IKAppCPUCloudQuery.AppCPUQueryResult>();
            // Once anything was found, every entry goes into the map and is flagged to skip the
            // network, including entries that matched nothing.
            for (IKAppCPUCloudQuery.AppCPUQueryData data : queryDatas) {
                // 标记为不触发网络查询。
                ((KAppCPUCommonData.PkgQueryInnerData) data.mInnerData).mForceNoNetQuery = true;
                ret.put(data.mQueryParam, data.mResult);
            }
        }
        return ret;
    }

    /**
     * Returns true only for a non-empty string that contains none of "cn", "en" or "tw";
     * getLangNameDescArray then reads the whole string as a bare id list.
     */
    private boolean isOnlySimpleChinese(String namealert) {
        boolean ret = false;
        if (!TextUtils.isEmpty(namealert)) {
            if ((namealert.indexOf("cn") < 0) && (namealert.indexOf("en") < 0) && (namealert.indexOf("tw") < 0)) {
                ret = true;
            }
        }
        return ret;
    }
}
