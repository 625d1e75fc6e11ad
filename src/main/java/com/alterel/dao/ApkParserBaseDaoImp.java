package com.alterel.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Table of parsed APK files, keyed by path and file modify time, so an unchanged file need not be
 * parsed again.
 */
public class ApkParserBaseDaoImp extends BaseDAONull {
	public static final String TABLE_NAME = "apk_parser_cache";

	public ApkParserBaseDaoImp(Context context) {
		super(context, TABLE_NAME);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
				+ "(filepath TEXT PRIMARY KEY, modify_time INTEGER, pkgname TEXT, version_code INTEGER, version_name TEXT, title TEXT)");
	}

	@Override
	public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
