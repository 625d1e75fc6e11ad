package com.alterel.common;

import com.alterel.security.utils.Logg;

/**
 * Sends log lines to OpLog under a fixed tag per area. Boost lines also go to Logg with a
 * "[PhoneBoost] " prefix.
 */
public class CMLogWrapper {

    public static void boostFuncLog(String log) {
        Logg.e("[PhoneBoost] " + log);
        
    }

    public static void cloudCfgLog(String log) {
        
    }

    public static void mainEngineLog(String log) {
        try {
            
        } catch (IncompatibleClassChangeError incompatibleHack) {
            incompatibleHack.printStackTrace();
        }
    }

    public static void publicLog(String log) {
        
    }
}
