/*
 * Wraps SQLiteOpenHelper so that opening a database for writing also builds its indexes, and so
 * that every version change goes through one path. Upgrade and downgrade both land in
 * onVersionChange, which wipes and recreates the schema on an upgrade and by default does nothing
 * on a downgrade. Subclasses supply onCreate and may override myBuildIndex. Reference-counted
 * opening and closing is handed to a SQLiteDBRefHolder created for each database name.
 */
package com.alterel.cleancloud.core.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.alterel.cleancloud.core.util.KDBUtils;

public abstract class CleanCloudDbOpenHelper extends SQLiteOpenHelper implements IMyDBRefOpenHelper {

    /**
     * Guards both index-building paths; while it is false, each writable open runs myBuildIndex
     * again.
     */
    private boolean bIndexBuild = false;

    /**
     * Holds the shared database reference for this name; each IMyDBRefOpenHelper method below
     * forwards to it, passing this helper.
     */
    protected SQLiteDBRefHolder mDbRefHolder;

    public CleanCloudDbOpenHelper(Context ctx, String db_name, int version) {
        super(ctx, db_name, null, version);

        mDbRefHolder = new SQLiteDBRefHolder(ctx, db_name);
    }

    protected void myBuildIndex(SQLiteDatabase db) {

    }

    /**
     * Runs the index hook directly on the given database, without the transaction that buildIndex
     * adds.
     */
    protected void onCreateBuildIndex(SQLiteDatabase db) {
        if (!bIndexBuild) {
            myBuildIndex(db);
        }
    }

    // Builds the indexes inside a transaction; any failure is only logged.
    protected void buildIndex(SQLiteDatabase db) {
        if (!bIndexBuild) {
            if (db != null) {
                try {
                    db.beginTransaction();
                    myBuildIndex(db);
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } catch (Error error) {
                    error.printStackTrace();
                } finally {
                    try {
                        db.endTransaction();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } catch (Error error) {
                        error.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Equal versions do nothing; for example old 1 and new 2 goes to realUpgrade, and old 3 and
     * new 2 goes to realDowngrade.
     */
    protected void onVersionChange(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion > newVersion) {
            realDowngrade(db, oldVersion, newVersion);
        } else if (oldVersion < newVersion) {
            realUpgrade(db, oldVersion, newVersion);
        }
    }

    /**
     * Drops everything through KDBUtils.clearDatabase and rebuilds from onCreate, so existing rows
     * are not carried over.
     */
    protected void realUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        KDBUtils.clearDatabase(db);
        onCreate(db);
    }

    protected void realDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onVersionChange(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onVersionChange(db, oldVersion, newVersion);
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = null;
        try {
            // If opening throws SQLiteException, null is returned and no index build is tried, so
            // callers must check for null.
            db = super.getWritableDatabase();
            buildIndex(db);
        } catch (SQLiteException ex) {
        }

        return db;
    }

    @Override
    public SQLiteDatabase myGetWritableDatabase() {
        return mDbRefHolder.myGetWritableDatabase(this);
    }

    @Override
    public SQLiteDatabase myGetReadableDatabase() {
        return mDbRefHolder.myGetReadableDatabase(this);
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return mDbRefHolder.getDatabase();
    }

    @Override
    public void myClose() {
        mDbRefHolder.myClose(this);
    }

    @Override
    public void acquireReference() {
        mDbRefHolder.acquireReference(this);
    }

    @Override
    public void releaseReference() {
        mDbRefHolder.releaseReference(this);
    }

}
