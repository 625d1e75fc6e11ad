package com.huawei.android.hms.agent.common;

/**
 * Stand-in for the HMS agent's log, which can't be had here: it keeps the callback it is given.
 */
public class HMSAgentLog {
    private static IHMSAgentLogCallback callback;

    public interface IHMSAgentLogCallback {
        void logD(String tag, String msg);

        void logV(String tag, String msg);

        void logI(String tag, String msg);

        void logW(String tag, String msg);

        void logE(String tag, String msg);
    }

    public static void setHMSAgentLogCallback(IHMSAgentLogCallback logCallback) {
        callback = logCallback;
    }
}
