/*
 * Static helpers that tag a log line with a category and pass it to OpLog.x. boostFuncLog also
 * writes it through Logg.e with a "[PhoneBoost] " prefix.
 */
package com.alterel.common;

import com.alterel.security.utils.Logg;
import com.alterel.util.OpLog;

public class CMLogWrapper {

    public static void boostFuncLog(String log) {
        Logg.e("[PhoneBoost] " + log);
        OpLog.x("PhoneBoost", log);
    }

    public static void cloudCfgLog(String log) {
        OpLog.x("CloudCfgLog", log);
    }

    public static void mainEngineLog(String log) {
        try {
            OpLog.x("MainEngine", log);
        } catch (IncompatibleClassChangeError incompatibleHack) {
            incompatibleHack.printStackTrace();
        }
    }

    public static void publicLog(String log) {
        OpLog.x("Public", log);
    }
}
