package com.alterel.dao;

import android.content.Context;

import java.util.List;

/**
 * Describes one database for SQLiteManager: its file name, its version and the table classes that
 * create and upgrade it.
 */
public interface DatabaseConfig {
	String getDatabaseName(Context context, String strDBName);

	int getDatabaseVersion();

	List<Class<? extends SQLiteManager.SQLiteTable>> getTables();
}
