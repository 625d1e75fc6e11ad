/*
 * Opens a high-frequency database only when its file already exists, taking the name and path from
 * the subclass and keeping the resulting open helper.
 */
package com.alterel.cleancloud.core.base;

import android.text.TextUtils;

import java.io.File;

public abstract class CleanCloudHighFreqDB extends CleanCloudDBBase {
    public CleanCloudHighFreqDB(boolean bIsWritable) {
        super(bIsWritable);
    }

    @Override
    protected void initDbProcess() {
        String defaultDbName = getDefaultDbName();
        String defaultFilePath = getDefaultDbFilePath();
        MySQLiteDB.MyDBData data = realInitDb(defaultDbName, defaultFilePath);
        // With an empty name or path, a missing file, or no opened database, mDbOpenHelper is left
        // as it was.
        if (data != null && data.mDb != null) {
            mDbOpenHelper = data.mDbOpenHelper;
        }
    }

    private MySQLiteDB.MyDBData realInitDb(String dbname, String filepath) {
        MySQLiteDB.MyDBData data = null;
        if (!TextUtils.isEmpty(dbname) && !TextUtils.isEmpty(filepath)) {
            File file = new File(filepath);
            if (file.exists()) {    // only open a database whose file already exists
                data = initWritableOrReadableDb(dbname, mIsWritable);
            }
        }
        return data;
    }

}
