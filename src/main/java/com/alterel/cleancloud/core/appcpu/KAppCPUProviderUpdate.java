/*
 * Takes the entries of one finished network query, keeps only the ones the cloud answered, and
 * turns each into a row of the cpu table. The rows go out in one batch: first as a bulk insert on
 * the provider's cpu table URI, built by KAppCPUProviderBridge.getBaseUri. When there is no
 * provider, the insert throws, or it stores fewer rows than it was given, all the rows are written
 * straight into the cache database in one transaction.
 */
package com.alterel.cleancloud.core.appcpu;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.alterel.cleancloud.IKAppCPUCloudQuery;
import com.alterel.cleancloud.KCleanCloudGlue;
import com.alterel.cleancloud.core.base.MySQLiteDB;

import java.util.LinkedList;

/**
 * Stores network answers in the cache database: through the glue's provider when there is one
 * (the database belongs to the provider's process), else directly.
 */
public class KAppCPUProviderUpdate {
	private final Context mContext;
	private final KCleanCloudGlue mGlue;
	private final KAppCPUCacheDB mCacheDb;

	public KAppCPUProviderUpdate(Context context, KCleanCloudGlue glue, KAppCPUCacheDB cacheDb) {
		mContext = context;
		mGlue = glue;
		mCacheDb = cacheDb;
	}

	/** Takes the answered entries (error 0, from the cloud); returns how many rows were written. */
	public int updateCache(LinkedList<IKAppCPUCloudQuery.AppCPUQueryData> results) {
		if (results == null || results.isEmpty()) {
			return 0;
		}
		LinkedList<ContentValues> rows = new LinkedList<ContentValues>();
		long now = System.currentTimeMillis();
		for (IKAppCPUCloudQuery.AppCPUQueryData data : results) {
			// The instanceof test also drops entries whose inner data is not the package data that
			// toRow casts to. Stored answers must have no error, a result, and CLOUD as their
			// source.
			if (data.mErrorCode == 0 && data.mResult != null && data.mResultSource == IKAppCPUCloudQuery.ResultSourceType.CLOUD
					&& data.mInnerData instanceof KAppCPUCommonData.PkgQueryInnerData) {
				rows.add(toRow(data, now));
			}
		}
		if (rows.isEmpty()) {
			return 0;
		}
		ContentValues[] values = rows.toArray(new ContentValues[0]);
		Uri base = KAppCPUProviderBridge.getBaseUri(mGlue);
		if (base != null) {
			try {
				int n = mContext.getContentResolver().bulkInsert(
						Uri.withAppendedPath(base, KAppCPUCacheDB.TABLE_CPU), values);
				// A short count counts as failure, and then every row is written again directly.
				// Because the direct write uses replace on the _id key, rows the provider already
				// stored are overwritten, not duplicated.
				if (n == values.length) {
					return n;
				}
			} catch (Exception e) {
				// no provider in this run: write the database directly
			}
		}
		return writeDirectly(values);
	}

	private int writeDirectly(ContentValues[] values) {
		// This reference is always released in the finally below, even when the write throws.
		MySQLiteDB.MyDBData data = mCacheDb.getDatabaseAndAcquireReference();
		if (data == null) {
			return 0;
		}
		int n = 0;
		try {
			SQLiteDatabase db = data.mDb;
			// A row that replace fails on (returns -1) is only left out of the count and does not
			// stop the batch. An exception skips setTransactionSuccessful, so the whole batch
			// rolls back, and n is set to 0 to match.
			db.beginTransaction();
			try {
				for (ContentValues v : values) {
					if (db.replace(KAppCPUCacheDB.TABLE_CPU, null, v) >= 0) {
						n++;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
			n = 0;
		} finally {
			mCacheDb.releaseReference(data);
		}
		return n;
	}

	private static ContentValues toRow(IKAppCPUCloudQuery.AppCPUQueryData data, long now) {
		KAppCPUCommonData.PkgQueryInnerData inner = (KAppCPUCommonData.PkgQueryInnerData) data.mInnerData;
		// The key is filled in here when the local lookup did not set it. For example, env 3 and
		// version 120 give "<md5 hex>_3_120".
		if (inner.mCachePrimaryKey == null) {
			inner.mCachePrimaryKey = KAppCPUUtils.getCachePrimaryKey(inner.mPkgMd5HexString,
					data.mQueryParam.getEnvId(), data.mQueryParam.getPkgVersionCode());
		}
		IKAppCPUCloudQuery.AppCPUQueryResult r = data.mResult;
		boolean found = r.mQueryStatus == IKAppCPUCloudQuery.QueryStatusType.FOUND;
		// Bit 0 is upgrade, bit 1 is uninstall tips and bit 2 is replace; an app to upgrade and
		// replace gets 1|4 = 5.
		byte flags = (byte) ((r.mCanUpgrade ? 1 : 0) | (r.mShowUninstallTips ? 2 : 0) | (r.mShouldReplaceApp ? 4 : 0));
		ContentValues v = new ContentValues();
		v.put("_id", inner.mCachePrimaryKey);
		// Any status other than FOUND stores three zero bytes and leaves lang null. The texts, the
		// replacing package and the time are still written.
		v.put("cpuInfo", found ? new byte[] {r.mMaxCPUUsage, r.mAvgCPUUsage, flags} : new byte[3]);
		IKAppCPUCloudQuery.ShowInfo info = r.mShowInfo;
		v.put("replace", info == null ? null : info.mReplaceDesc);
		v.put("cause", info == null ? null : info.mExceptionDesc);
		v.put("upgrade", info == null ? null : info.mUpgradeDesc);
		v.put("replaceTo", r.mReplacePkgName);
		v.put("lang", found ? data.mLanguage : null);
		v.put("time", now);
		v.put("langmm", r.mResultLangMissmatch ? 1 : 0);
		return v;
	}
}
