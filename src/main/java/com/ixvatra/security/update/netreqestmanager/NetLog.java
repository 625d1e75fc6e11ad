/*
 * Lazily created singleton logger whose log method does nothing; the constructor only records the
 * creation time in seconds.
 */
package com.ixvatra.security.update.netreqestmanager;

public class NetLog {

    private static NetLog instance = null;
    long time = 0;

    private NetLog() {
        time = System.currentTimeMillis();
        time /= 1000;
    }

    public static NetLog getLogInstance() {

        if (instance == null) {
            instance = new NetLog();
        }

        return instance;
    }

    public  void log(String sLog) {
    }
}
