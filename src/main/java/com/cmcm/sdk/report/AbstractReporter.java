/*
 * Base state shared by reporters: the target URL, the last error message and result code, and the
 * four-argument callback interface that reporters use to announce progress and results.
 */
package com.cmcm.sdk.report;

public abstract class AbstractReporter {
    protected String url = null;
    protected String pendingParams = null;


    protected volatile boolean running = false;
    protected String errorMessage;
    protected int resultCode = 0;
    protected ReportCallback
            callback;
    static boolean enabled = false;

    public interface ReportCallback {
        void onUpdate(int event, int arg1, int arg2, Object obj);
    }
}
