/*
 * Stores one static Context for other classes to read; it returns null until set.
 */
package com.alterel.cleancloud.core;

import android.content.Context;

public class AppGlobalData {
    private static Context sContext;


    public static Context getApplicationContext()
    {
        return sContext;
    }

    public static void setApplicationContext(Context context)
    {
        sContext = context;
    }
    

}
