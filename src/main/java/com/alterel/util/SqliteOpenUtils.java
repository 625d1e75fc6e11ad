/*
 * Opens a SQLite file read-only without localized collators. If that throws SQLException, it flags
 * the configuration for a full database update and retries read-write without that flag. Any other
 * exception on either attempt returns the current value, null on the first, and null comes back
 * when both attempts fail. The caller owns closing the database.
 */
package com.alterel.util;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.alterel.configmanager.ServiceConfigManager;
import com.ixvatra.security.MoSecurityApplication;

public class SqliteOpenUtils {
	public static SQLiteDatabase OpenDatebaseProperly(String dbPath) {
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = SQLiteDatabase.openDatabase(dbPath, null,SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
		} catch(SQLException e) {
			
		} catch(Exception e) {
			return sqLiteDatabase;
		}
		if(sqLiteDatabase == null) {	
			try{
				ServiceConfigManager config = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance().getApplicationContext());
				config.setDbUpdaetIsNeedFull(true);
				sqLiteDatabase = SQLiteDatabase.openDatabase(dbPath, null,SQLiteDatabase.OPEN_READWRITE);
			} catch(SQLException e) {
			} catch(Exception e) {
				return sqLiteDatabase;
			}
		}
		return sqLiteDatabase;
	}
}
