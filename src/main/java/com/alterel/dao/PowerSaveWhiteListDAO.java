/*
 * Reuses TaskWhiteListDAO unchanged and only points it at the power_white_list table by default,
 * or at a table name the caller gives.
 */
package com.alterel.dao;

import android.content.Context;

public class PowerSaveWhiteListDAO extends TaskWhiteListDAO{
    public final static String TABLE_NAME = "power_white_list";
    
    public PowerSaveWhiteListDAO(Context context) {
        this(TABLE_NAME, context);
    }
    
    public PowerSaveWhiteListDAO(String tabelName, Context context) {
        super(tabelName, context);
    }
}
