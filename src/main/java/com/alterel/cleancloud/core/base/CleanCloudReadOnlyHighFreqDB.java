/*
 * Read-only high-frequency database whose file sits at the path that CleanCloudDataPathUtil gives
 * for the stored name. The constructor sets up the shared static helper holder, and getOpenHelper
 * then returns the holder's helper for a given name.
 */
package com.alterel.cleancloud.core.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alterel.cleancloud.KCleanCloudGlue;

public class CleanCloudReadOnlyHighFreqDB extends CleanCloudHighFreqDB {
    private String mDbName;
    private KCleanCloudGlue mCleanCloudGlue;
    private Context mContext;
    public CleanCloudReadOnlyHighFreqDB(Context context, KCleanCloudGlue cloudGlue, String dbName) {
        super(false);
        mContext = context;
        mCleanCloudGlue = cloudGlue;
        mDbName = dbName;
        // Runs here so the static holder is initialized before getOpenHelper asks it for a helper.
        ReadOnlyDbOpenHelper.initialize(context);
    }

    @Override
    public com.alterel.cleancloud.core.base.IMyDBRefOpenHelper getOpenHelper(String name) {
        return ReadOnlyDbOpenHelper.getInstance(name);
    }

    @Override
    public String getDefaultDbName() {
        // The full file path serves as the database name, so helpers are looked up by path.
        return getDefaultDbFilePath();
    }

    @Override
    public String getDefaultDbFilePath() {
        return CleanCloudDataPathUtil.getOwnDataFile(mCleanCloudGlue, mContext, mDbName);
    }

    public static class ReadOnlyDbOpenHelper extends CleanCloudDbOpenHelper {
        private static final int DATABASE_VERSION = 1;
        private static final SQLiteOpenHelperHolder<ReadOnlyDbOpenHelper> sInstancesHolder =
                new SQLiteOpenHelperHolder<ReadOnlyDbOpenHelper>(ReadOnlyDbOpenHelper.class);

        public ReadOnlyDbOpenHelper(Context ctx, String dbName) {
            super(ctx, dbName, DATABASE_VERSION);
        }

        /**
         * Left empty because this helper defines no schema of its own; the parent only opens a
         * file that already exists.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        public static boolean initialize(Context context) {
            // Passes the application context rather than the caller's context.
            return sInstancesHolder.initialize(context.getApplicationContext());
        }

        public static ReadOnlyDbOpenHelper getInstance(String name) {
            return sInstancesHolder.getSQLiteOpenHelper(name);
        }

    }
}
