/*
 * Caches SQLiteOpenHelper instances by database name and creates missing ones by reflection
 * through the helper class's (Context, String) constructor. initialize must run before the first
 * lookup of an uncached name. Lookups and creation run under a lock on this holder, so two threads
 * asking for the same name get the same instance.
 */
package com.alterel.cleancloud.core.base;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class SQLiteOpenHelperHolder<T extends SQLiteOpenHelper> {
    private HashMap<String,T> mDbHelpers = new HashMap<String,T>();
	private Constructor<T> mConstructor = null;
    private Context mContext;
    public SQLiteOpenHelperHolder(Class<T> clazz){
        try {
			// Needs a public constructor with exactly these parameters; if none exists the error
			// is printed and mConstructor stays null.
			mConstructor = clazz.getConstructor(Context.class , String.class);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
    }
    public boolean initialize(Context context){
        synchronized(this)   {
            //keeps the application context, not the caller's context
            if (mContext == null){
                // The first context given wins; later initialize calls keep the application
                // context already stored.
                mContext = context.getApplicationContext();
            }
        }
        return true;
    }
    public T getSQLiteOpenHelper(String name){
        T helper = null;
        synchronized(this){
            if (name == null)  {
                return null;
            }
            helper = mDbHelpers.get(name);
            if (helper != null) {
                return helper;
            }
            
            if(mContext == null) {
                throw new IllegalStateException("SQLiteOpenHelperHolder.initialize() needs to be called" +
                        "before SQLiteOpenHelperHolder.getSQLiteOpenHelper()");
            }
			try {
				// Creation failures are printed, nothing is cached, and null is returned, so the
				// next call with that name tries again.
				helper = mConstructor.newInstance(mContext , name);
				mDbHelpers.put(name, helper);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
        }
        return helper;
    }
}
