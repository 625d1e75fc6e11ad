package com.alterel.cloudconfig.cloudmsg;

import android.database.sqlite.SQLiteDatabase;

/**
 * Table of diskcache.db counting how often each cloud message (by its index) was shown.
 */
public class CloudMsgShowCountCache {
	public static final String TABLE_NAME = "cloudmsg_count";

	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
				+ "(cloudmsg_index TEXT PRIMARY KEY, count INTEGER DEFAULT 0)");
	}

	/**
	 * The counts outlive an upgrade of the database, so messages already shown enough stay hidden.
	 */
	public static void onUpgrade(SQLiteDatabase db) {
		createTable(db);
	}
}
