package com.alterel.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * One open helper per database path. Creating or upgrading the database builds every table class
 * of the config with its (Context) constructor and hands the database to its onCreate or onUpdate.
 */
public class SQLiteManager extends SQLiteOpenHelper {

	public interface SQLiteTable {
		void onCreate(SQLiteDatabase db);

		void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private static final Map<String, SQLiteManager> sInstances = new HashMap<String, SQLiteManager>();

	private final Context mContext;
	private final DatabaseConfig mConfig;

	private SQLiteManager(Context context, DatabaseConfig config, String name) {
		super(context, name, null, config.getDatabaseVersion());
		mContext = context;
		mConfig = config;
	}

	public static synchronized SQLiteManager getInstance(Context context, DatabaseConfig config, String absPath) {
		String name = config.getDatabaseName(context, absPath);
		SQLiteManager manager = sInstances.get(name);
		if (manager == null) {
			File parent = new File(name).getParentFile();
			if (name.startsWith(File.separator) && parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			manager = new SQLiteManager(context.getApplicationContext(), config, name);
			sInstances.put(name, manager);
		}
		return manager;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<? extends SQLiteTable> cls : mConfig.getTables()) {
			newTable(cls).onCreate(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<? extends SQLiteTable> cls : mConfig.getTables()) {
			newTable(cls).onUpdate(db, oldVersion, newVersion);
		}
	}

	/**
	 * A version lower than the file's is handled like an upgrade, so every table is re-checked
	 * instead of the open failing.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(db, oldVersion, newVersion);
	}

	private SQLiteTable newTable(Class<? extends SQLiteTable> cls) {
		try {
			return cls.getConstructor(Context.class).newInstance(mContext);
		} catch (Exception e) {
			throw new IllegalStateException("cannot build table " + cls.getName(), e);
		}
	}
}
