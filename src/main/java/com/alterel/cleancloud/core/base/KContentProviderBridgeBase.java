/*
 * Routes content-provider calls to one of several registered databases, picking the one whose
 * registered base Uri matches the request Uri. Two parallel lists hold each wrapper and its Uri at
 * the same index: registration appends to both, and lookup walks the Uri list and takes the
 * wrapper at the matching position. Each operation returns null when no Uri matches, so the caller
 * can treat the call as not handled; otherwise it returns a result object with handled set to
 * true.
 */
package com.alterel.cleancloud.core.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.alterel.cleancloud.IContentProviderBridge;

import java.util.ArrayList;

public class KContentProviderBridgeBase implements IContentProviderBridge {
	/**
	 * Adapts a MySQLiteDB to ProviderDBWrapper, asking it for the database on every call and
	 * switching inserts to replace mode.
	 */
	public static class ProviderDB extends ProviderDBWrapper {
		private MySQLiteDB mMyDb;

		public ProviderDB(Context context, MySQLiteDB myDb) {
			super(context);
			super.setInsertUseReplaceMode(true);
			mMyDb = myDb;
		}

		@Override
		public SQLiteDatabase getDatabase() {
			return mMyDb.getDatabase();
		}
	};

	/**
	 * Kept in step with mUriList: entry i here serves requests matching Uri i there, so the two
	 * lists must only ever be added to together.
	 */
	protected ArrayList<ProviderDBWrapper> mProviderDBList = new ArrayList<ProviderDBWrapper>(1);
	protected ArrayList<Uri> mUriList = new ArrayList<Uri>(1);

	/**
	 * Creates a list only if it is null; both fields start non-null, so the capacity argument only
	 * applies after a list has been set to null.
	 */
	public void initialize(int dbCount) {
		if (mProviderDBList == null) {
			mProviderDBList = new ArrayList<ProviderDBWrapper>(dbCount);
		}
		if (mUriList == null) {
			mUriList = new ArrayList<Uri>(dbCount);
		}
	}

	public boolean registerProviderDB(ProviderDBWrapper db, Uri baseUri) {
		boolean ret = false;
		if (db != null && baseUri != null) {
			// Makes sure both lists exist before the paired add below.
			initialize(1);
			mProviderDBList.add(db);
			mUriList.add(baseUri);
			ret = true;
		}
		return ret;
	}

	public boolean registerProviderDB(MySQLiteDB myDb, Uri baseUri, Context context) {
		boolean ret = false;
		if (myDb != null && baseUri != null) {
			ProviderDB providerDB = new ProviderDB(context, myDb);
			ret = registerProviderDB(providerDB, baseUri);
		}
		return ret;
	}

	/**
	 * Returns the first match in registration order, or null when nothing is registered or nothing
	 * matches; the counter i keeps the two lists aligned.
	 */
	public ProviderDBWrapper getProvider(Uri uri) {
		ProviderDBWrapper ret = null;
		int i = 0;
		for (Uri myUri : mUriList) {
			if (KDBUriUtils.isMyUri(myUri, uri)) {
				ret = mProviderDBList.get(i);
				break;
			}
			i++;
		}
		return ret;
	}

	@Override
	public boolean isMyUri(Uri uri) {
		boolean ret= false;
		for (Uri myUri : mUriList) {
			if (KDBUriUtils.isMyUri(myUri, uri)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	@Override
	public QueryResult query(Uri uri,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
		// A null return means the Uri was not ours; the delegated result may itself be null even
		// when handled is true.
		QueryResult ret = null;
		ProviderDBWrapper providerDB = getProvider(uri);
		if (providerDB != null) {
			ret = new QueryResult();
			ret.result = providerDB.query(uri, projection, selection, selectionArgs, sortOrder);
			ret.handled = true;
		}

		return ret;
	}

	@Override
	public GetTypeResult getType(Uri uri) {
		GetTypeResult ret = null;
		ProviderDBWrapper providerDB = getProvider(uri);
		if (providerDB != null) {
			ret = new GetTypeResult();
			ret.result = providerDB.getType(uri);
			ret.handled = true;
		}
		return ret;
	}

	@Override
	public InsertResult insert(Uri uri, ContentValues values) {
		InsertResult ret = null;
		ProviderDBWrapper providerDB = getProvider(uri);
		if (providerDB != null) {
			ret = new InsertResult();
			ret.result = providerDB.insert(uri, values);
			ret.handled = true;
		}
		return ret;
	}

	@Override
	public DeleteResult delete(Uri uri, String where, String[] whereArgs) {
		DeleteResult ret = null;
		ProviderDBWrapper providerDB = getProvider(uri);
		if (providerDB != null) {
			ret = new DeleteResult();
			ret.result = providerDB.delete(uri, where, whereArgs);
			ret.handled = true;
		}
		return ret;
	}

	@Override
	public UpdateResult update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		UpdateResult ret = null;
		ProviderDBWrapper providerDB = getProvider(uri);
		if (providerDB != null) {
			ret = new UpdateResult();
			ret.result = providerDB.update(uri, values, where, whereArgs);
			ret.handled = true;
		}
		return ret;
	}

	@Override
	public BulkInsertResult bulkInsert(Uri uri, ContentValues[] values) {
		BulkInsertResult ret = null;
		ProviderDBWrapper providerDB = getProvider(uri);
		if (providerDB != null) {
			ret = new BulkInsertResult();
			ret.result = providerDB.bulkInsert(uri, values);
			ret.handled = true;
		}
		return ret;
	}

}
