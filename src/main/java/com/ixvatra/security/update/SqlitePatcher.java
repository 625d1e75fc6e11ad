package com.ixvatra.security.update;

import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Applies a database delta: UTF-8 text with one SQL statement a line (blank lines and lines
 * starting with "--" are skipped), run against the target database in one transaction, so a
 * failing statement leaves the target as it was.
 */
public class SqlitePatcher {

	public static boolean patch(String deltaPath, String targetPath) {
		if (Miscellaneous.isEmpty(deltaPath) || Miscellaneous.isEmpty(targetPath)
				|| !new File(deltaPath).isFile() || !new File(targetPath).isFile()) {
			return false;
		}
		SQLiteDatabase db = null;
		BufferedReader reader = null;
		try {
			db = SQLiteDatabase.openDatabase(targetPath, null, SQLiteDatabase.OPEN_READWRITE);
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(deltaPath), "UTF-8"));
			db.beginTransaction();
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0 || line.startsWith("--")) {
						continue;
					}
					db.execSQL(line);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return true;
		} catch (Exception e) {
			UpdateLog.getLogInstance().log("sqlite patch failed: " + e.getMessage());
			return false;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
			}
			if (db != null) {
				db.close();
			}
		}
	}
}
