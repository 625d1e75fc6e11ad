/*
 * Stores the cache white list, one row per process name with a title and a checked flag, in the
 * shared process-list database. Table creation runs both on create and on update. addProcess
 * queries through the wrapper database before deciding to insert. buildContentValues and
 * findByCursor map a ProcessModel to and from a row: the model's type goes to the checked column
 * and back.
 */
package com.alterel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alterel.func.process.ProcessModel;

public class CacheWhiteListDAO extends ProcessModelBaseDAO {

    private static final String TABLE_NAME = "CacheWhiteList" ;
	public CacheWhiteListDAO(Context context) {
		super(context, TABLE_NAME);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
    	createCacheWhiteListTable(db) ;
    }
	
	/**
	 * The id column is autoincrement, so inserted rows get their key from SQLite and
	 * buildContentValues does not supply one. IF NOT EXISTS makes repeated calls harmless.
	 */
	public void createCacheWhiteListTable(SQLiteDatabase db) {
    	StringBuffer buffer = new StringBuffer() ;
    	buffer.append( "CREATE TABLE IF NOT EXISTS" ).append( " " ).append( TABLE_NAME ).append( "(" )
    	.append( "id" ).append( " " ).append( "INTEGER PRIMARY KEY AUTOINCREMENT,") 
    	.append( "title" ).append( " " ).append( "TEXT," ).append( "process_name" ).append( " " ).append( "TEXT," )
    	.append( "checked" ).append( " " ).append( "INTEGER" ).append( ")" ) ;
    	db.execSQL(buffer.toString()) ;
    }

	/**
	 * On upgrade only a missing table is created; an existing table keeps its rows and columns
	 * unchanged.
	 */
	@Override
	public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
		createCacheWhiteListTable(db) ;
	}
	
	 /**
	  * Returns false for a null model, a null database, or an insert returning -1. Adding the same
	  * package name twice returns true without writing a second row.
	  */
	 public boolean addProcess(ProcessModel model) {
        boolean result = false;
        if (model != null) {
            WrapperDatabase database = getDatabase();
            
            if (database != null) {
                Cursor cursor = null;
                try {
                    cursor = database.query(TABLE_NAME, new String[] {"id", "process_name", "title", "checked"},
                            "process_name" + "=?", new String[]{model.getPkgName() + ""}, null, null, "id" + " DESC");
                    // An existing entry counts as success; otherwise insert a new one
                    if(cursor == null || cursor.getCount() == 0) {
	                    result = -1 != database.insert(TABLE_NAME, null, buildContentValues(model));
                    } else {
                        result = true;
                    }
                } catch (Exception e) {
                    // reportDBException rethrows as a RuntimeException, so a query or insert
                    // failure leaves this method by exception after the finally block closes the
                    // cursor.
                    reportDBException(e);
                } finally {
                    if (cursor != null) {
                        // Close failures, including Errors, are only printed so that they cannot
                        // replace the result or a pending exception.
                        try {
                            cursor.close();
                        } catch (Exception e) {
                        	e.printStackTrace();
                        } catch (Error e) {
                        	e.printStackTrace();
                        }
                    }
                }
            }
        }

        return result;
    }
	
	@Override
    public ContentValues buildContentValues(ProcessModel model) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("process_name", model.getPkgName());
        contentValues.put("title", model.getTitle());
        contentValues.put("checked", Integer.valueOf(model.type));
        return contentValues;
    }
	
	@Override
    protected ProcessModel findByCursor(Cursor cursor) {
        ProcessModel model = null;
        if (cursor != null && cursor.getCount() > 0) {
            model = new ProcessModel();
            int col = cursor.getColumnIndex("id");
            if (col > -1) {
            	model.setId(cursor.getInt(col));
            }
            
            col = cursor.getColumnIndex("process_name");
            if (col > -1) {
            	model.setPkgName(cursor.getString(col));
            }

            col = cursor.getColumnIndex("title");
            if (col > -1) {
            	model.setTitle(cursor.getString(col));
            }
            
            col = cursor.getColumnIndex("checked");
            if (col > -1) {
            	model.type = cursor.getInt(col);
            }
        }

        return model;
    }
}
