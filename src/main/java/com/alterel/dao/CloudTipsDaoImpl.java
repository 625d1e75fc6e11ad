package com.alterel.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Table of the cloud tips per package: the advice shown for its process and for its APK files.
 */
public class CloudTipsDaoImpl extends BaseDAONull {
	public static final String TABLE_NAME = "cloud_tips";

	public CloudTipsDaoImpl(Context context) {
		super(context, TABLE_NAME);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, pkgname TEXT UNIQUE, process_tips TEXT, apk_tips TEXT)");
	}

	@Override
	public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
