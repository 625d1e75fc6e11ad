package com.alterel.cleancloud;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Content provider calls that the clean cloud may take over. Each result says whether the call was
 * handled; a null result or handled == false leaves the call to the provider itself.
 */
public interface IContentProviderBridge {
	class QueryResult {
		public Cursor result;
		public boolean handled;
	}

	class GetTypeResult {
		public String result;
		public boolean handled;
	}

	class InsertResult {
		public Uri result;
		public boolean handled;
	}

	class DeleteResult {
		public int result;
		public boolean handled;
	}

	class UpdateResult {
		public int result;
		public boolean handled;
	}

	class BulkInsertResult {
		public int result;
		public boolean handled;
	}

	boolean isMyUri(Uri uri);

	QueryResult query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

	GetTypeResult getType(Uri uri);

	InsertResult insert(Uri uri, ContentValues values);

	DeleteResult delete(Uri uri, String where, String[] selectionArgs);

	UpdateResult update(Uri uri, ContentValues values, String selection, String[] selectionArgs);

	BulkInsertResult bulkInsert(Uri uri, ContentValues[] values);
}
